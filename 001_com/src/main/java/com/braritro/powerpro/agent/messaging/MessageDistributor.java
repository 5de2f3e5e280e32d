package com.braritro.powerpro.agent.messaging;

/**
 * Matching is an instance check, so a listener registered for a supertype also receives its
 * subtypes.
 */
public interface MessageDistributor {

	/**
	 * Methods adds new message listener. 
	 * @param messageClass - class with which messages are match with. If received message if instance of messageClass then it's sent to
	 * listener
	 * @param listener - listener to receive {@code MessageListener.processMessage(Object)}
	 */
	void addMessageListener(Class<?> messageClass, MessageListener listener);

}
