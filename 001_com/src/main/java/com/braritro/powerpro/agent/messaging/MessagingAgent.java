package com.braritro.powerpro.agent.messaging;

/**
 * Connection-side view used by the distributor to read incoming messages and control sending.
 */
public interface MessagingAgent {

	/**
	 * @param connectionListener Invoked when connection state changes 
	 */
	public void addConnectionListener(ConnectionListener connectionListener);

	/**
	 * @return Reader thread
	 */
	public ReaderThread getReaderThread();

	/**
	 * Pause the agent
	 */
	public void pause();

	/**
	 * Restore the agent
	 */
	public void resume();

}
