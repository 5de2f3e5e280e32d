/*
 * Class with no fields or methods; its instances are told apart only by type.
 */
package com.braritro.powerpro.gateway.agent.messaging;

public class ConnectionEstablished {
}
