/*
 * Subscribes to a JMS topic and applies cache events from it to a map of CacheObject keys to
 * CacheValue entries that the caller owns. The constructor stores the map and attaches at once,
 * after which the session calls onMessage with either one event or a HashSet of them. Remove and
 * modify events invalidate one entry by numeric id, a typed reset invalidates all entries of a
 * type, and an untyped reset clears the map. Invalidation keeps the key and puts a null value,
 * walking from the event type up through its superclasses. Every map change here locks the map
 * itself, so other users of the map should lock the same object; detachFromEventTopic releases the
 * JMS resources.
 */
package com.braritro.framework.client.cache;

import com.braritro.framework.cache.client.CacheEvent;
import com.braritro.framework.cache.client.CacheObject;
import com.braritro.framework.client.base.NumberIdDTO;
import com.braritro.framework.events.client.BrariTroServerEvent;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.Context;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class ServerEventListener implements MessageListener {

    final static Logger logger = Logger.getLogger(ServerEventListener.class);

    private Session eventSession;
    private Connection eventConnection;
    private MessageConsumer eventSubscriber;

    public static final String EVENT_TOPIC = "topic/EventProcessTopic";
    /**
     * Held by reference, so changes made here are seen by the code that passed the map in.
     */
    private Map<CacheObject, CacheValue> cacheMap = null;

    public ServerEventListener(Map<CacheObject, CacheValue> cacheMap,
            Context context) {
        this.cacheMap = cacheMap;
        // Attaching in the constructor means messages can arrive before the constructor returns;
        // attach failures are only logged.
        attachToEventTopic(context);
    }

    public void onMessage(Message message) {
        if (!(message instanceof ObjectMessage)) {
            return;
        }

        ObjectMessage objMsg = (ObjectMessage) message;
        try {
            HashSet<BrariTroServerEvent> events = new HashSet<BrariTroServerEvent>();
            // Any payload other than a HashSet or a single event leaves the set empty, so the
            // message is ignored.
            if (objMsg.getObject() instanceof HashSet) {
                events.addAll((HashSet) objMsg.getObject());
            } else if (objMsg.getObject() instanceof BrariTroServerEvent) {
                events.add((BrariTroServerEvent) objMsg.getObject());
            }
            for (Iterator<BrariTroServerEvent> it = events.iterator(); it
                    .hasNext();) {
                BrariTroServerEvent eventObj = it.next();
                if (!(eventObj instanceof CacheEvent)) {
                    continue;
                }
                CacheEvent event = (CacheEvent) eventObj;

                if (event.isRemoveBean() || event.isModifyBean()) {
                    NumberIdDTO dto = (NumberIdDTO) event.getEventObject();
                    // A ClassNotFoundException from getType is swallowed, so an unresolvable type
                    // just skips the invalidation.
                    try {
                        clearObjectFromCache(event.getType(), dto.getNumberId());
                    } catch (ClassNotFoundException ex) {
                    }
                }

                // A reset with no type empties the whole map; a typed reset replaces every entry
                // of that type and its superclasses.
                if (event.isResetCache()) {
                    if (hasNoType(event)) {
                        synchronized (cacheMap) {
                            cacheMap.clear();
                        }
                    } else {
                        try {
                            Class type = event.getType();
                            synchronized (cacheMap) {
                                // The walk stops once the type is Object, which has no superclass,
                                // so keys of type Object are not visited.
                                while (type.getSuperclass() != null) {
                                    // Iterating a copy of the key set lets the loop remove and put
                                    // entries without disturbing the iteration.
                                    for (Iterator it2 = new HashSet(cacheMap
                                            .keySet()).iterator(); it2.hasNext();) {
                                        CacheObject co = (CacheObject) it2
                                                .next();
                                        if (co.getType().equals(type)) {
                                            // Only keys that were present are re-added, under a
                                            // new CacheObject with the same key and the current
                                            // type and a null value.
                                            if (cacheMap.remove(co) != null) {
                                                cacheMap
                                                        .put(
                                                                new CacheObject(
                                                                        co
                                                                                .getKey(),
                                                                        type),
                                                                null);
                                            }
                                        }
                                    }
                                    type = type.getSuperclass();
                                }
                            }
                        } catch (ClassNotFoundException ex) {
                        }
                    }
                }
            }
        } catch (javax.jms.JMSException jmsEx) {
            logger.error(this, jmsEx);
            jmsEx.printStackTrace();
        }
    }

    /**
     * Returning false for an unresolvable type sends the event to the typed branch, where getType
     * throws again and nothing is changed.
     */
    private boolean hasNoType(CacheEvent event) {
        try {
            return event.getType() == null;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * For B extends A, this tries (id, B) and then (id, A), nulls the first one found and stops;
     * Object itself is never tried.
     */
    private void clearObjectFromCache(Class type, Number id) {
        synchronized (cacheMap) {
            while (type.getSuperclass() != null) {
                if (cacheMap.remove(new CacheObject(id, type)) != null) {
                    cacheMap.put(new CacheObject(id, type), null);
                    break;
                }
                type = type.getSuperclass();
            }
        }
    }

    /**
     * The connection is started before the consumer is created, and delivery to onMessage begins
     * once the listener is set. Any failure is logged, which can leave later fields unset.
     */
    protected void attachToEventTopic(Context context) {
        try {
            ConnectionFactory tcf = (ConnectionFactory) context
                    .lookup("ConnectionFactory");
            eventConnection = tcf.createConnection();
            eventConnection.setExceptionListener(new ExceptionListener() {
                @Override
                public void onException(JMSException exception) {
                    // Only connection errors caused by an IOException trigger session recovery; a
                    // failing recover is ignored.
                    if ((exception instanceof JMSException)
                            && ((JMSException) exception).getCause() instanceof IOException) {

                        try {
                            eventSession.recover();
                        } catch (JMSException ex) {
                        }
                    }
                }
            });
            eventSession = eventConnection.createSession(false,
                    Session.AUTO_ACKNOWLEDGE);
            Topic eventsTopic = (Topic) context.lookup(EVENT_TOPIC);
            eventConnection.start();
            eventSubscriber = eventSession.createConsumer(eventsTopic);
            eventSubscriber.setMessageListener(this);
        } catch (javax.naming.NamingException ex) {
            logger.error(this, ex);
        } catch (javax.jms.JMSException ex) {
            logger.error(this, ex);
        } catch (Exception ex) {
            logger.error(this, ex);
        }
    }

    /**
     * Closes run in reverse order of creation; a JMSException is logged and skips the closes after
     * it.
     */
    public void detachFromEventTopic() {
        try {
            eventSubscriber.close();
            eventSession.close();
            eventConnection.close();
        } catch (JMSException ex) {
            logger.error(this, ex);
        }
    }
}
