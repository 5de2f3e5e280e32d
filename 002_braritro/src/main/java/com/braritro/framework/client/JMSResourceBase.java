/*
 * Keeps one JMS consumer attached to a destination found through a JNDI context, and reattaches it
 * after the connection fails. connect stores the name and listener; attachToResource opens
 * connection and session, looks up the destination under getPrefix() plus the name (or asks the
 * subclass to create one for a null name), then installs an exception listener. When a failure
 * caused by an IOException cannot be recovered, the code detaches and schedules
 * ReconnectEventListener on a single-thread scheduler, which retries attachToResource and counts
 * attempts against maxReconnect. Subclasses supply the prefix, the destination creation and the
 * lost, restored and give-up callbacks.
 */
package com.braritro.framework.client;

import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.logger.client.Logger;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Utility class for getting JMS Topic
 */
public abstract class JMSResourceBase {
	private final static Logger LOGGER = Logger
			.getLogger(JMSResourceBase.class);

	/**
	 * Spacing between retries after a failed reattach; the first retry after a lost connection is
	 * scheduled at a fixed 2 seconds.
	 */
	private int delay = 10;
	private TimeUnit delayUnit = TimeUnit.SECONDS;
	private String resourceName;
	private Session session;
	private Connection connection;
	private MessageConsumer subscriber;
	private Context context;
	private ScheduledExecutorService reconnectService = Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * Consecutive failed attempts, reset to 0 once a reattach succeeds.
	 */
	private int reconnect = 0;
	private int maxReconnect = 4;
	private MessageListener listener;

	public JMSResourceBase(Context context) {
		this.context = context;
	}

	public JMSResourceBase(Context context, int maxReconnect, int delay,
			TimeUnit delayUnit) {
		this.context = context;
		this.maxReconnect = maxReconnect;
		this.delay = delay;
		this.delayUnit = delayUnit;
	}

	protected boolean connect(String resourceName, MessageListener listener)
			throws Exception {
		this.resourceName = resourceName;
		this.listener = listener;
		try {
			// The result is true when the first lookup found the destination.
			return attachToResource(context, resourceName, listener);
		} catch (Exception ex) {
			LogUtilClient.error(LOGGER,
					"Error while initializing JMS connection", ex);
			throw ex;
		}
	}

	protected abstract boolean unableToReconnect();

	protected abstract void connectionRestored();

	protected abstract String getPrefix();

	private boolean attachToResource(Context context, String resourceName,
			MessageListener listener) throws Exception {
		// The connection factory is always looked up under the fixed JNDI name
		// "ConnectionFactory".
		ConnectionFactory cf = (ConnectionFactory) context
				.lookup("ConnectionFactory");
		connection = cf.createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		connection.start();
		// Random delay of up to 500 ms before looking up the destination
		Random r = new Random(System.nanoTime());
		Thread.sleep(r.nextInt(500));
		Destination destination;
		// Stays true when the first lookup succeeds or when the subclass creates the destination.
		// It becomes false once a lookup fails and exceptionWhileConnecting asks for another try.
		boolean existing = true;
		if (resourceName != null) {
			while (true) {
				try {
					destination = (Destination) context.lookup(getPrefix()
							+ resourceName);
					break;
				} catch (NamingException ne) {
					existing = false;
					// The subclass decides: true loops straight into another lookup, while false
					// rethrows the NamingException.
					if (!exceptionWhileConnecting()) {
						throw ne;
					}
				}
			}
		} else {
			destination = createResource();
		}
		connection.setExceptionListener(new ExceptionListener() {
			@Override
			public void onException(JMSException exception) {
				// Only failures caused by IOException are handled. Session recovery is tried
				// first, and only if that fails is the connection treated as lost.
				if (exception.getCause() instanceof IOException) {
					try {
						session.recover();
					} catch (JMSException ex) {
						connectionLost();
						// detachFromResource nulls the name and returns the old one. Assigning it
						// back keeps the name for the scheduled reattach while everything else is
						// closed.
						JMSResourceBase.this.resourceName = detachFromResource();
						reconnectService.schedule(new ReconnectEventListener(
								context), 2, TimeUnit.SECONDS);
					}
				}
			}
		});
		subscriber = session.createConsumer(destination);
		subscriber.setMessageListener(listener);
		return existing;
	}

	protected abstract Destination createResource() throws Exception;

	protected abstract void connectionLost();

	protected abstract boolean exceptionWhileConnecting() throws Exception;

	public boolean isClosed() {
		// Looks only at the name, so a connection made with a null name also reads as closed.
		return resourceName == null;
	}

	/**
	 * The exception listener is removed before anything is closed. Each close sits in its own try,
	 * so one failure is logged and the rest still close.
	 */
	protected String detachFromResource() {
		try {
			if (connection != null) {
				connection.setExceptionListener(null);
			}
		} catch (JMSException ex) {
			LogUtilClient.error(LOGGER, "Error while clearing exception listener", ex);
		}
		try {
			if (subscriber != null) {
				subscriber.close();
				subscriber = null;
			}
		} catch (JMSException ex) {
			LogUtilClient.error(LOGGER,
					"Error while closing subscriber", ex);
		}
		try {
			if (session != null) {
				session.close();
				session = null;
			}
		} catch (JMSException ex) {
			LogUtilClient.error(LOGGER,
					"Error while closing session", ex);
		}
		try {
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (JMSException ex) {
			LogUtilClient.error(LOGGER,
					"Error while closing connection", ex);
		}
		// The previous name is handed back so callers can restore it for a reattach.
		String tmp = resourceName;
		resourceName = null;
		return tmp;
	}

	public String getResourceName() {
		return resourceName;
	}

	public Session getSession() {
		return session;
	}

	public Context getContext() {
		return context;
	}

	private class ReconnectEventListener implements Runnable {
		private Context context;

		ReconnectEventListener(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Counted before the attempt. With maxReconnect 4, attempts go on while the count
			// after a failure is at most 4, giving five attempts in all, unless unableToReconnect
			// keeps returning true.
			reconnect++;
			try {
				attachToResource(context, resourceName, listener);
				reconnect = 0;
				connectionRestored();
			} catch (Exception ex) {
				// Closes whatever the failed attempt had opened, while keeping the name for the
				// next try.
				resourceName = detachFromResource();
				if (reconnect <= maxReconnect || unableToReconnect()) {
					reconnectService.schedule(
							new ReconnectEventListener(context), delay,
							delayUnit);
				}
			}
		}
	}

}
