package com.braritro.powerpro.agent.messaging;

/**
 * Call order is beginProcessing, then any processMessage calls, then endProcessing, which releases
 * what beginProcessing set up.
 */
public interface MessageListener {

	/**
	 * Processes new message incoming into agent
	 * @param message
	 */
	void processMessage(Object message);

	/**
	 * Method is called before start of message distribution. 
	 * Should be used for any initializations
	 */
	void beginProcessing();

	/**
	 * Method is called after end of message distribution
	 * Should be used for releasing any resources 
	 */
	void endProcessing();
}
