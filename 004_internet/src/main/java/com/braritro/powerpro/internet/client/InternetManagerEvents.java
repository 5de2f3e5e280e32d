/*
 * Declares an interface with no members, so it adds no behaviour.
 */
package com.braritro.powerpro.internet.client;

public interface InternetManagerEvents {
}
