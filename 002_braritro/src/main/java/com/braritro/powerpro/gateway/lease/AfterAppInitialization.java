/*
 * Empty class with no fields or methods of its own.
 */
package com.braritro.powerpro.gateway.lease;

public class AfterAppInitialization {
}
