/*
 * Owns a temporary JMS queue for one callback listener: the constructor connects through the base
 * class, which calls createResource to make the queue on its session, and close detaches from it.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.JMSResourceBase;

import javax.jms.Destination;
import javax.jms.MessageListener;
import javax.jms.TemporaryQueue;
import javax.naming.Context;

class CallbackQueue extends JMSResourceBase {
	
	private TemporaryQueue queue;
	
	CallbackQueue(Context context, MessageListener listener) throws Exception {
		super(context);
		connect(null, listener);
	}

	@Override
	protected boolean unableToReconnect() {
		return false;
	}

	@Override
	protected void connectionRestored() {
		
	}

	@Override
	protected String getPrefix() {
		return null;
	}

	@Override
	protected Destination createResource() throws Exception {
		// Kept in a field so getQueue can return it after connect; it is null until createResource
		// runs.
		queue = getSession().createTemporaryQueue();
		return queue;
	}

	@Override
	protected void connectionLost() {
		
	}

	@Override
	protected boolean exceptionWhileConnecting() throws Exception {
		return false;
	}
	
	public void close() {
		super.detachFromResource();
    }

	public TemporaryQueue getQueue() {
		return queue;
	}

}
