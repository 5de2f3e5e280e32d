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

/**
 * Esta classe é um receptor de eventos de cache que ocorrem no servidor. Essas informações são os eventos de modificação de objeto. A
 * classe funciona no modelo publish-subscriber, esta classe um dos subscribers. Baseada na informação do evento, isso que pode ser o
 * limpar um registro ou ate mesmo todo o cache.(e totalmente controlado internamente).
 * 
 * @see AbstractCacheValue
 * @see CacheMap
 * @see CacheEvent
 * @see BrariTroServerEvent
 */
public class CacheEventsProcessor extends MessageListenerBase implements MessageListener {

	/**
	 * Um Loggable padrão deste classe..
	 */
	private static final Logger LOGGER = Logger.getLogger(CacheEventsProcessor.class);
	/**
	 * Referência para o tópico ao qual a classe terá de subscrever-se.
	 */
	private static final String EVENT_TOPIC = "topic/EventProcessTopic";
	/**
	 * Referência para o mapa de cache.
	 */
	private final CacheMap cacheMap;

	/**
	 * O construtor padrão deste mesmo objeto.
	 * 
	 * @param cacheMap
	 *            a referencia do Mapa de Cache
	 * @param namingContext
	 *            o agrupador de uma sessão quando feito o login no servidor
	 */
	public CacheEventsProcessor(CacheMap cacheMap, Context namingContext) {
		super(namingContext);
		this.cacheMap = cacheMap;
	}

	/**
	 * Realiza a conexão com a fila de processamento de eventos. Obs. esta fila é uma fila de tópicos (publisher-subscriber)
	 * 
	 * @throws Exception
	 *             quando não for possível conectar ao tópico.
	 */
	public void open() throws Exception {
		this.connect(EVENT_TOPIC, this, true);
	}

	@Override
	protected String getPrefix() {
		return "";
	}

	@Override
	protected boolean exceptionWhileConnecting() {
		return false;
	}

	/**
	 * Elimina a conexão com o tópico de eventos.
	 */
	public void detachFromEventTopic() {
		this.detachFromResource();
	}

	/**
	 * Quando um evento é disparado no servidor é quando este método é chamado. Um evento sempre é associado a uma classe. se na classe
	 * ocorrer uma alteração no registro, exclusão, uma limpeza de cache, então este metodo se encarrega de orquestrar a
	 * atualização do cache..
	 * 
	 * @param message
	 *            uma mensagem que veio diretamente do servidor, relativo ao evento.
	 */
	@SuppressWarnings("null")
	public void onMessage(Message message) {
		// Only an ObjectMessage carries events; every other message type is ignored.
		if (!(message instanceof ObjectMessage)) {
			return;
		}
		final ObjectMessage objMsg = (ObjectMessage) message;
		// The payload is deserialized inside getObject. The event classes are resolved through
		// this class's loader for providers that use the context loader. The finally block always
		// restores the thread's own loader.
		final ClassLoader originalTCCL = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(CacheEventsProcessor.this.getClass().getClassLoader());
		try {
			final Set<Object> events;
			try {
				events = new HashSet<Object>();
				// A message holds either a HashSet of events or a single event, and both end up in
				// the same set. Any other payload gives no events.
				if (objMsg.getObject() instanceof HashSet<?>) {
					events.addAll(((HashSet<?>) objMsg.getObject()));
				} else if (objMsg.getObject() instanceof BrariTroServerEvent) {
					events.add(objMsg.getObject());
				}
			} catch (final MessageFormatException ex) {
				// A payload whose class cannot be found on this client is dropped. Other format
				// errors go on to the JMSException handler below.
				if (ex.getMessage().contains("ClassNotFoundException")) {
					return;
				}
				throw ex;
			}
			for (final Object event : events) {
				// Every element is cast to BrariTroServerEvent before the check. Events that are
				// not CacheEvent are skipped.
				final BrariTroServerEvent eventObj = (BrariTroServerEvent) event;
				if (!(eventObj instanceof CacheEvent)) {
					continue;
				}
				this.processCacheEvent(eventObj);
			}
		} catch (final JMSException jmsEx) {
			LogUtilClient.error(LOGGER, jmsEx);
			jmsEx.printStackTrace();
		} finally {
			Thread.currentThread().setContextClassLoader(originalTCCL);
		}

	}

	/**
	 * Entries may be stored under the names of the type and of each superclass, so the id is
	 * cleared in each of those caches. The loop stops before Object. For an interface type it does
	 * nothing.
	 */
	private void clearObjectFromCache(Class<?> type, Number id) {
		while (type.getSuperclass() != null) {
			cacheMap.replaceCacheValueIfNotNull(type.getName(), id, null);
			type = type.getSuperclass();
		}
	}

	private void processCacheEvent(BrariTroServerEvent eventObj) {
		final CacheEvent event = (CacheEvent) eventObj;

		// Remove and modify events carry a NumberIdDTO whose numeric id is the cache key.
		if (event.isRemoveBean() || event.isModifyBean()) {
			final NumberIdDTO<?> dto = (NumberIdDTO<?>) event.getEventObject();
			try {

				// getType may throw ClassNotFoundException when the class is not present on this
				// client; the event is then ignored.
				clearObjectFromCache(event.getType(), dto.getNumberId());
			} catch (final ClassNotFoundException e) {
			}
		}
		if (event.isResetCache()) {
			try {

			// A reset event without a type empties every cache.
			if (event.getType() == null) {
				this.cacheMap.clearAll();
			} else {
				Class<?> type = event.getType();
				final String originalClassName = type.getName();
				// Entries of the reset class can sit in the caches of its superclasses. Each
				// ancestor cache is scanned, and only values whose class name equals the reset
				// class are cleared, so entries of sibling subclasses stay.
				while (type.getSuperclass() != null) {
					final String className = type.getName();
					// type moves up before any continue, so a missing cache still advances the
					// loop.
					type = type.getSuperclass();

					final Map<Object, AbstractCacheValue<?>> valueMap = this.cacheMap.getValueMap(className);
					if (valueMap == null) {
						continue;
					}
					// iterate over a copy, the map is modified while clearing entries
					for (final Object key : new HashSet<Object>(valueMap.keySet())) {
						final AbstractCacheValue<?> item = valueMap.get(key);
						if (item == null || !item.getClassName().equals(originalClassName)) {
							continue;
						}
						this.cacheMap.replaceCacheValueIfNotNull(className, key, null);
					}
				}
			}
			} catch (final ClassNotFoundException e) {

			}
		}
	}
}
