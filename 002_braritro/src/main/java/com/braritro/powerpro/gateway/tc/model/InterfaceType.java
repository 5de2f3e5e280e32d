/*
 * Lets an InterfaceModel say which kind of interface it models.
 */
package com.braritro.powerpro.gateway.tc.model;

public enum InterfaceType {
	Virtual, Internal, External
}
