package com.braritro.framework.client;

import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.logger.client.Logger;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NamingException;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

/**
 * Base class for message listener logic
 * Arranges reconnection when communication with JMS server broken
 */
public abstract class MessageListenerBase {
    /**
     * Only the shared reconnect state lives here; topicName doubles as the open/closed flag, null
     * meaning detached.
     */
    private static final Logger LOGGER = Logger.getLogger(MessageListenerBase.class);
    private String topicName;
    private Session session;
    private Connection connection;
    private MessageConsumer subscriber;
    private Context context;


    /**
     * Constructor
     * @param context specifies the context used to communicate with JMS server
     */
    public MessageListenerBase(Context context) {
        this.context = context;
    }

    /**
     * Open topic for listener
     * @param topicName topic name
     * @param listener message receiver
     * @param notifyApplication notify client application about connection state
     * @return true if the topic exists on the JMS server or false if it was created
     * @throws Exception if there's problem while connecting to the JMS server
     */
    protected boolean connect(String topicName, MessageListener listener, boolean notifyApplication) throws Exception {
        this.topicName = topicName;
        this.listener = listener;
        this.notifyApplication = notifyApplication;
        try {
            // Fields are stored before attaching so a later reconnect can reuse the same topic,
            // listener and notify flag.
            return attachToTopic(context, topicName, listener);
        } catch (Exception ex) {
            LogUtilClient.error(LOGGER, "Error while initializing topic connection", ex);
            throw ex;
        }
    }

    /**
     * Return topic prefix
     */
    protected abstract String getPrefix();

    /**
     * Reconnect Runnable and processing logic
     */
    private class ReconnectEventListener implements Runnable {
        private Context context;

        ReconnectEventListener(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Counted before the attempt, so a first failure leaves the counter at 1 and a success
            // resets it to 0.
            reconnect++;
            try {
                attachToTopic(context, topicName, listener);
                reconnect = 0;
                if (notifyApplication) {
                    ClientApplication.getSessionManager().connectionRestored();
                }
            } catch (Exception ex) {
                // Detaching returns the old name and nulls the field, and the name is written
                // straight back here; without that the next attempt would look up the prefix plus
                // null.
                topicName = detachFromTopic();
                // Up to five tries, 10 seconds apart; past that it keeps retrying only while
                // notifying is on and the session manager reports the connection as not closed.
                if (reconnect <= 4 || (notifyApplication && !ClientApplication.getSessionManager().connectionClosed())) {
                    reconnectService.schedule(new ReconnectEventListener(context), 10, TimeUnit.SECONDS);
                }
            }
        }
    }

    /**
     * Thread pool with only one thread
     * Reconnects with JMS server when connection is lost
     */
    private ScheduledExecutorService reconnectService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Counter of reconnect attempts
     */
    private int reconnect = 0;
    /**
     * Listener of messages
     */
    private MessageListener listener;
    /**
     * Flag specifies that client application should be notified on connection state
     */
    private boolean notifyApplication;

    /**
     * Open topic for listener
     * @param context context
     * @param topicName topic name
     * @param listener message receiver
     * @return true if the topic exists on the JMS server or false if it was created
     * @throws Exception if there's problem while connecting to the JMS server
     */
    protected boolean attachToTopic(Context context, String topicName, MessageListener listener) throws Exception {
        // Every attach builds a fresh connection and session, so callers detach first; otherwise
        // the old ones would stay open with nothing pointing at them.
        ConnectionFactory tcf = (ConnectionFactory) context.lookup("ConnectionFactory");
        connection = tcf.createConnection();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        connection.start();
        Random r = new Random(System.nanoTime());
        // Random pause of 0 to 499 ms before the topic lookup.
        Thread.sleep(r.nextInt(500));
        boolean existing = true;
        Topic topic;
        // Loops until the lookup succeeds; the subclass hook decides whether to retry, and if it
        // always says yes with no topic ever appearing, this never ends.
        while (true) {
            try {
                topic = (Topic) context.lookup(getPrefix() + topicName);
            } catch (NamingException ne) {
                // Once any lookup fails, the result reports the topic as not pre-existing even if
                // a later retry finds it.
                existing = false;
                if (exceptionWhileConnecting()) {
                    continue;
                } else {
                    throw ne;
                }
            }
            break;
        }
        // The listener is set before the consumer exists, so a broken link during setup still
        // triggers detach and reconnect.
        connection.setExceptionListener(new ExceptionListener() {
            public void onException(JMSException exception) {
                // Only I/O-caused failures are handled; if recovering the session works, the link
                // is taken as still alive and nothing is rescheduled.
                if (exception.getCause() instanceof IOException) {
                    try {
                        session.recover();
                    } catch (JMSException ex) {
                        //topic is closed
                        if (notifyApplication) {
                            ClientApplication.getSessionManager().connectionLost();
                        }
                        // The first reconnect comes after 2 seconds, and later ones after 10.
                        MessageListenerBase.this.topicName = detachFromTopic();
                        reconnectService.schedule(new ReconnectEventListener(context), 2, TimeUnit.SECONDS);
                    }
                }
            }
        });
        subscriber = session.createConsumer(topic);
        subscriber.setMessageListener(listener);
        return existing;
    }

    /**
     * Checks whether the listener needs to try to reopen topic connection when exception is thrown
     */
    protected abstract boolean exceptionWhileConnecting() throws Exception;

    /**
     * Returns true if the listener has no connection with the topic
     */
    public boolean isClosed() {
        return topicName == null;
    }

    /**
     * Close opened topic and close all auxiliary objects connected with the JMS server
     */
    protected String detachFromTopic() {
        // The exception listener is removed first so closing the connection below cannot set off
        // another reconnect.
        try {
            if (connection != null) {
                connection.setExceptionListener(null);
            }
        } catch (JMSException ex) {
            LogUtilClient.error(LOGGER, "Error while detaching topic listener", ex);
        }
        try {
            // Each resource is closed in its own try, so one failure neither stops the rest nor
            // leaks them; a field is nulled only after its own close succeeds.
            if (subscriber != null) {
                subscriber.close();
                subscriber = null;
            }
        } catch (JMSException ex) {
            LogUtilClient.error(LOGGER, "Error while detaching topic listener", ex);
        }
        try {
            if (session != null) {
                session.close();
                session = null;
            }
        } catch (JMSException ex) {
            LogUtilClient.error(LOGGER, "Error while detaching topic listener", ex);
        }
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (JMSException ex) {
            LogUtilClient.error(LOGGER, "Error while detaching topic listener", ex);
        }
        // Hands the name back for reconnect while making isClosed true.
        String tmp = topicName;
        topicName = null;
        return tmp;
    }

    /**
     * Create topic on JMS server
     * @param jmsName JMS topic name
     */
    protected void createTopic(String jmsName) throws Exception {
        RMIAdaptor server = (RMIAdaptor) context.lookup("jmx/invoker/RMIAdaptor");
        ObjectName name = new ObjectName("jboss.mq:service=DestinationManager");
        try {
            // Any existing topic of that name is destroyed first and its errors ignored, so a
            // missing topic is fine but a stale one is replaced.
            server.invoke(name, "destroyTopic", new Object[]{jmsName}, new String[]{"java.lang.String"});
        } catch (Exception ex) {

        }
        server.invoke(name, "createTopic", new Object[]{jmsName}, new String[]{"java.lang.String"});
    }

    /**
     * Destroy topic on JMS server
     * @param queueName JMS topic name
     */
    protected void destroyTopic(String queueName) throws Exception {
        RMIAdaptor server = (RMIAdaptor) context.lookup("jmx/invoker/RMIAdaptor");
        ObjectName name = new ObjectName("jboss.mq:service=DestinationManager");
        try {
            // Errors are ignored, so destroying an absent topic is a no-op.
            server.invoke(name, "destroyTopic", new Object[]{queueName}, new String[]{"java.lang.String"});
        } catch (Exception ex) {

        }
    }

    /**
     * @return name of the opened topic
     */
    public String getTopicName() {
        return topicName;
    }
}
