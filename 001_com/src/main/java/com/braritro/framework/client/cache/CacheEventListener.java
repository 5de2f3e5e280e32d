/*
 * Listens on the event topic and evicts local cache entries as cache events arrive. A message
 * carries either one event or a HashSet of them, and each CacheEvent among them goes to
 * processCacheEvent. Modify and remove events drop one id from the caches of the class and its
 * superclasses. Reset events clear everything, or only the entries whose value class matches the
 * event's class.
 */
package com.braritro.framework.client.cache;

import com.braritro.framework.client.MessageListenerBase;
import com.braritro.framework.client.base.NumberIdDTO;
import com.braritro.framework.events.client.BrariTroServerEvent;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.logger.client.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.Context;

public class CacheEventListener extends MessageListenerBase implements MessageListener {
	private static final Logger LOGGER = Logger.getLogger(CacheEventListener.class);
	

	private static final String EVENT_TOPIC = "topic/EventProcessTopic";

	private final CacheMap cacheMap;

	public CacheEventListener(CacheMap cacheMap, Context context) {
		super(context);
		this.cacheMap = cacheMap;
	}

	public void open() throws Exception {
		connect(EVENT_TOPIC, this, true);
	}

	@Override
	protected String getPrefix() {
		return "";
	}
	@Override
	protected boolean exceptionWhileConnecting(){
		return false;
	}

	public void detachFromEventTopic() {
		detachFromTopic();
	}

	@Override
	public void onMessage(Message message) {
		if (!(message instanceof ObjectMessage)) {
			return;
		}
		
		ObjectMessage objMsg = (ObjectMessage) message; 
		BrariTroServerEvent event;
		try {
			Set<Object> events= new HashSet<Object>( );
			try{
				// A payload that is neither a HashSet nor an event leaves the set empty, so the
				// message is ignored.
				if (objMsg.getObject() instanceof HashSet ){
					events.addAll( (Set<Object>) objMsg.getObject() );
				} else if(objMsg.getObject() instanceof BrariTroServerEvent){
					events.add(objMsg.getObject());
				}
			} catch(MessageFormatException ex) {
				// events of classes unknown to this client are ignored
				if (ex.getMessage().contains("ClassNotFoundException")) {
					return;
				} else {
					throw ex;
				}
			}
			for (Object ev:events){
				 event = (BrariTroServerEvent) ev;
				if(!(event instanceof CacheEvent)) {
					continue;
				}
				processCacheEvent(event);
			}
			
		} catch (JMSException jmsEx) {
			LogUtilClient.error(LOGGER, jmsEx);
			jmsEx.printStackTrace();
		}

	}

	/**
	 * Walks up the superclass chain, stopping before Object, and drops the id from the cache named
	 * after each class; for a class B extending A it touches caches "B" and "A". Passing null
	 * turns a live entry into a key mapped to null and removes an entry whose value was empty.
	 */
	private void clearObjectFromCache( Class<?> type, Number id ) {
		while(type.getSuperclass()!=null){
			cacheMap.replaceCacheValueIfNotNull(type.getName(), id, null );
			type = type.getSuperclass();
		}
	}

	private void processCacheEvent(BrariTroServerEvent eventObj) {
		CacheEvent event = (CacheEvent) eventObj;
		if( event.isRemoveBean() || event.isModifyBean()){
			// Modify and remove events are expected to carry a NumberIdDTO, whose number id is the
			// cache key.
			NumberIdDTO<?> dto = (NumberIdDTO<?>) event.getEventObject();
			try {
				clearObjectFromCache(event.getType(), dto.getNumberId() );
			} catch (ClassNotFoundException  e) {
			}
		}
		 
		if( event.isResetCache()){
			try {
				if (event.getType()==null){
					cacheMap.clearAll();
				}
				else{
					Class<?> type = event.getType();
					String originalClassName = type.getName();
					// className is taken before type moves up, so each pass reads the current
					// class's cache while the loop test looks one level higher; Object is never
					// visited.
					while (type.getSuperclass()!=null) {
                        String className = type.getName();
						type = type.getSuperclass();
						Map<Object, AbstractCacheValue<?>> valueMap = cacheMap.getValueMap(className);
						if( valueMap==null ) {
							continue;
						}
						// Keys are copied first because getValueMap returns a live read-only view,
						// and entries change through cacheMap during the loop.
						for(Object key: new HashSet<Object>(valueMap.keySet()) ){
						    AbstractCacheValue<?> item =valueMap.get(key);
							if( item != null && originalClassName.equals( item.getClassName())){
						        cacheMap.replaceCacheValueIfNotNull(className, key, null);
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
			}
		}
	}

}
