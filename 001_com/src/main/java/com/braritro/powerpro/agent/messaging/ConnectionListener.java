package com.braritro.powerpro.agent.messaging;

/**
 * Receives connection state changes; each reestablished call follows an earlier lost call.
 */
public interface ConnectionListener {

	/**
	 * Method is called when agent lost connection. This usually happens when agent loses
	 * network connection to monitoring aggregator.
	 */
	void connectionLost();

	/**
	 * Method is called when agent lost connection and then successfully reconnected.
	 */
	void connectionReestablished();
}
