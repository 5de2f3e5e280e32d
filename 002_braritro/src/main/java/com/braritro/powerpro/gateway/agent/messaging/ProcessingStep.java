/*
 * Two markers naming the start and end of processing.
 */
package com.braritro.powerpro.gateway.agent.messaging;

public enum ProcessingStep {
	BEGIN, END;
}
