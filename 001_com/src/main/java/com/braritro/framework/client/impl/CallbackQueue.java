/*
 * Holds the connection, session and consumer of one callback queue so they can be closed together.
 */
package com.braritro.framework.client.impl;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

class CallbackQueue
{
    private Connection connQueue;
    private Session sessionQueue;
    private MessageConsumer messageConsumer;
    CallbackQueue(Connection connQueue, Session sessionQueue, MessageConsumer messageConsumer)
    {
        this.connQueue = connQueue;
        this.sessionQueue = sessionQueue;
        this.messageConsumer = messageConsumer;
    }

    /**
     * Closes the consumer, then the session, then the connection, each still attempted if an
     * earlier close throws.
     */
    public void close() throws JMSException
    {
        try
        {
            messageConsumer.close();
        } finally
        {
            try
            {
                sessionQueue.close();
            } finally
            {
                connQueue.close();
            }
        }
    }
}
