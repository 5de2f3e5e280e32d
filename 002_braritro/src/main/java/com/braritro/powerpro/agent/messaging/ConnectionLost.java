package com.braritro.powerpro.agent.messaging;

/**
 * Event fired when the connection to the server is lost.
 */
public class ConnectionLost {
}
