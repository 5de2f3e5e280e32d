/*
 * Extends the JMS base with a switch for application notification and with topic management
 * through the JBoss JMX adaptor. When notifyApplication is set at connect time, loss and
 * restoration of the connection are forwarded to the client application's session manager.
 * Reconnecting then continues past the retry limit while that manager reports the connection not
 * closed. createResource yields no destination, so topics are managed through createTopic and
 * destroyTopic.
 */
package com.braritro.framework.client;

import com.braritro.framework.client.base.ClientApplication;

import javax.jms.Destination;
import javax.jms.MessageListener;
import javax.management.ObjectName;
import javax.naming.Context;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

/**
 * Utility class for getting JMS Topic
 */
public abstract class MessageListenerBase extends JMSResourceBase {
	private boolean notifyApplication;

	public MessageListenerBase(Context context) {
		super(context);
	}

	protected boolean connect(String resourceName, MessageListener listener,
			boolean notifyApplication) throws Exception {
		// Set before super.connect, because the callbacks it guards can fire as soon as the
		// connection is up.
		this.notifyApplication = notifyApplication;
		return super.connect(resourceName, listener);
	}

	@Override
	protected void connectionRestored() {
		if (notifyApplication) {
			ClientApplication.sessionManager().connectionRestored();
		}
	}

	@Override
	protected void connectionLost() {
		if (notifyApplication) {
			ClientApplication.sessionManager().connectionLost();
		}
	}

	@Override
	protected boolean unableToReconnect() {
		// Returning true makes the base keep scheduling reattach attempts beyond maxReconnect.
		return notifyApplication && !ClientApplication.sessionManager().connectionClosed();
	}

	@Override
	protected Destination createResource() {
		return null;
	}

	protected void createTopic(String jmsName) throws Exception {
		RMIAdaptor server = (RMIAdaptor) getContext().lookup(
				"jmx/invoker/RMIAdaptor");
		ObjectName name = new ObjectName(
				"jboss.mq:service=DestinationManager");
		// An existing topic of that name is destroyed first, and any error there is ignored, so
		// the create starts from a fresh topic; a failure of createTopic itself propagates.
		try {
			server.invoke(
					name,
					"destroyTopic",
					new Object[] { jmsName },
					new String[] { "java.lang.String" }
					);
		} catch (Exception ex) {
			// ignore this one
		}
		server.invoke(
				name,
				"createTopic",
				new Object[] { jmsName },
				new String[] { "java.lang.String" }
				);
	}

	protected void destroyTopic(String queueName) throws Exception {
		RMIAdaptor server = (RMIAdaptor) getContext().lookup(
				"jmx/invoker/RMIAdaptor");
		ObjectName name = new ObjectName(
				"jboss.mq:service=DestinationManager");
		try {
			server.invoke(
					name,
					"destroyTopic",
					new Object[] { queueName },
					new String[] { "java.lang.String" }
					);
		} catch (Exception ex) {
			// ignore this one
		}
	}

}
