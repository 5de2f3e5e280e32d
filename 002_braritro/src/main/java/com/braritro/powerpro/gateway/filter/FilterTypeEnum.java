/*
 * Names the two filter kinds, tc and ipset, used to select a Filter.
 */
package com.braritro.powerpro.gateway.filter;

public enum FilterTypeEnum {

    tc,
    ipset
}
