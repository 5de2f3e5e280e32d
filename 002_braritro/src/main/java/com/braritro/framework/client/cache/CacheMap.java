package com.braritro.framework.client.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Esta classe representa a entidade que manipula as informações do cache relativas a objetos e respectivas classes que mantêm estes
 * objetos. Em fim esta classe é um mapa de objetos que representam os relacionamentos entre entidade e suas listas.
 * 
 * @see AbstractCacheValue
 */
public class CacheMap {

	/**
	 * Referência para um log padrão do lado cliente.
	 */
	private static final Logger logger = Logger.getLogger(CacheMap.class.getName());

	/**
	 * O mapa de cache é um Collection Map. A chave deste cache são os nomes das classes que possuem, enquanto o valor são os valores
	 * respectivos da chave. ou seja, para cada no mapa; no metodo um getCache retorna o Mapa alocado para ele;
	 */
	private final Map<String, Map<Object, AbstractCacheValue<?>>> cacheMap = Collections.synchronizedMap(new HashMap<String, Map<Object, AbstractCacheValue<?>>>());

	/**
	 * Este metodo simplesmente recupera para o nome de uma classe o metodo map a que ele pertence, ou seja; retorna o cacheMap
	 * relativo a uma classe cujo nome seja "cacheName"
	 * 
	 * @param cacheName
	 *            nome do mapa de cache referenciado
	 * @return o mapa de objetos do cacheName
	 */
	public Map<Object, AbstractCacheValue<?>> getValueMap(final String cacheName) {
		// Callers get a read-only view, but it still reflects later changes to the live map. All
		// writes must go through this class.
		final Map<Object, AbstractCacheValue<?>> valueMap = this.getValueMap(cacheName, false);
		return valueMap != null ? Collections.unmodifiableMap(valueMap) : null;
	}

	/**
	 * Versão privada do metodo de mesmo nome, que pode criar o mapa quando a chave ainda não foi alocada.
	 * 
	 * @param cacheName
	 *            nome do mapa dos objetos cachê
	 * @param createIfMissing
	 *            indica que o valor deve ser criado novamente se estiver ausente no cache.
	 * @return o mapa de cache dos objetos.
	 */
	private Map<Object, AbstractCacheValue<?>> getValueMap(final String cacheName, final boolean createIfMissing) {
		Map<Object, AbstractCacheValue<?>> valueMap = this.cacheMap.get(cacheName);
		if (valueMap == null && createIfMissing) {
			// Each per-name map is synchronized, so single get, put and remove calls need no extra
			// lock. Iteration must hold the map's monitor, as the methods below do.
			valueMap = Collections.synchronizedMap(new HashMap<Object, AbstractCacheValue<?>>());
			this.cacheMap.put(cacheName, valueMap);
		}
		return valueMap;
	}

	/**
	 * Recupera o objeto atrelado a uma chave e a uma entidade ou classe de cache.
	 * 
	 * @param cacheName
	 *            nome da classe ou entidade a ser recuperado.
	 * @param key
	 *            chave primaria do objeto a ser obtido.
	 * @return o objeto obtido do cache.
	 */
	public AbstractCacheValue<?> getCacheValue(final String cacheName, final Object key) {
		final Map<Object, AbstractCacheValue<?>> valueMap = this.getValueMap(cacheName, false);
		return valueMap != null ? valueMap.get(key) : null;
	}

	/**
	 * Aloca um cache relativo a um objeto em uma classe ou uma entidade.
	 * 
	 * @param cacheName
	 *            o nome da chave do cache.
	 * @param key
	 *            chave do valor cache.
	 * @param cacheValue
	 *            valor do cache.
	 */
	public void putCacheValue(final String cacheName, final Object key, final AbstractCacheValue<?> cacheValue) {
		final Map<Object, AbstractCacheValue<?>> valueMap = this.getValueMap(cacheName, true);
		valueMap.put(key, cacheValue);
	}

	/**
	 * Remove um objeto da cache com informações de uma chave e entidade.
	 * 
	 * @param cacheName
	 *            o nome da entidade de cache.
	 * @param key
	 *            chave primária do objeto.
	 * @return o cache removido.
	 */
	public AbstractCacheValue<?> removeCacheValue(final String cacheName, final Object key) {
		final Map<Object, AbstractCacheValue<?>> valueMap = this.getValueMap(cacheName, false);
		return valueMap != null ? valueMap.remove(key) : null;
	}

	/**
	 * Replace the AbstractCacheValue already registered by the object passed in method call, if the registered one is not null
	 */
	public void replaceCacheValueIfNotNull(final String cacheName, final Object key, final AbstractCacheValue<?> newCacheValue) {
		final Map<Object, AbstractCacheValue<?>> valueMap = this.getValueMap(cacheName, false);
		if (valueMap == null) {
			return;
		}
		// The key is always removed first. It is put back with newCacheValue only if the old value
		// existed and was not a null marker. With newCacheValue null, a live entry becomes a key
		// mapped to null, which getCacheValue reports as a miss. An absent entry or a null marker
		// simply disappears.
		final AbstractCacheValue<?> cacheValue = valueMap.remove(key);
		if (cacheValue != null && !cacheValue.isNull()) {
			valueMap.put(key, newCacheValue);
		}
	}

	/**
	 * retorna a quantidade de objetos armazenados no mapa de cache
	 * 
	 * @return a quantidade de objetos
	 */
	public Integer getCacheObjects() {
		int size = 0;
		// Iterating a synchronizedMap view requires holding its lock. The count includes keys that
		// are mapped to null.
		synchronized (this.cacheMap) {
			for (final Map<Object, AbstractCacheValue<?>> valueMap : this.cacheMap.values()) {
				size += valueMap.size();
			}
		}
		return Integer.valueOf(size);
	}

	/**
	 * retorna o tamanho do cache somando o tamanho do seu conteudo
	 * 
	 * @return tamanho do mapa de objetos do cache
	 */
	public long getCacheSize() {
		long size = 0;
		synchronized (this.cacheMap) {
			for (final Map<Object, AbstractCacheValue<?>> valueMap : this.cacheMap.values()) {
				for (final AbstractCacheValue<?> val : valueMap.values()) {
					size += val.getValueSize();
				}
			}
		}
		return size;
	}

	/**
	 * controla a estatisticas sobre a manipulações no cache.
	 * 
	 * @param cacheName
	 *            o nome do cache
	 * @param className
	 *            o nome da classe trabalhada no cache
	 * @return a Map de estatisticas
	 */
	public Map<String, List<CacheStatistic>> buildCacheStatistics(final String cacheName, final String className) {

		final Map<String, List<CacheStatistic>> counterMap = new HashMap<String, List<CacheStatistic>>();
		Set<String> cacheNames = new HashSet<String>();
		// A null cacheName means all caches. The names are copied under the lock so the outer map
		// is not held during the scan.
		if (cacheName != null) {
			cacheNames.add(cacheName);
		} else {
			synchronized (this.cacheMap) {
				cacheNames.addAll(this.cacheMap.keySet());
			}
		}
		for (final String name : cacheNames) {
			// A cache may be removed between the copy and this lookup.
			final Map<Object, AbstractCacheValue<?>> valueMap = this.cacheMap.get(name);
			if (valueMap == null) {
				continue;
			}
			synchronized (valueMap) {
				for (final Object key : valueMap.keySet()) {
					final AbstractCacheValue<?> cv = valueMap.get(key);
					// Only live entries are counted: null values, null markers and expired values
					// are left out. Results are grouped by the value's class name, not the cache
					// name, so one class found in several caches collects into a single list.
					if (cv == null || cv.isNull() || cv.isExpired()) {
						continue;
					}
					if (className != null && !cv.getClassName().equals(className)) {
						continue;
					}
					List<CacheStatistic> items = counterMap.get(cv.getClassName());
					if (items == null) {
						items = new ArrayList<CacheStatistic>();
						counterMap.put(cv.getClassName(), items);
					}
					final CacheStatistic item = new CacheStatistic(cv.getValueSize(), key);
					items.add(item);
				}
			}
		}
		return counterMap;
	}

	/**
	 * Remove todos os itens do cache;
	 */
	public void clearAll() {
		// Drops every per-name map. Views obtained earlier from getValueMap keep pointing at the
		// detached maps.
		this.cacheMap.clear();
	}

	/**
	 * Remove o item do cache.
	 * 
	 * @param cacheName
	 *            nome do cache a ser removido.
	 */
	public void clearCache(final String cacheName) {
		this.cacheMap.remove(cacheName);
	}

	/**
	 * Executa uma limpeza do cache. É feito um percorrer em todas as chaves do cache e quando alguma está nula é removida do cache.
	 * Caso tenha um objeto expirado, a janela de tempo para retenção do objeto é excedida, está é removido do cache.
	 * 
	 * @param workTimeOut
	 *            tempo maximo para liberar o objeto para que não seja removido.
	 */
	int cleanupCache(final int workTimeOut) {
		// Removes null markers and values expired for workTimeOut, then returns the number of
		// entries left across all caches. Keys mapped to null are kept and counted.
		int totalSize = 0;
		Set<String> cacheNameSet;
		synchronized (this.cacheMap) {
			cacheNameSet = new HashSet<String>(this.cacheMap.keySet());
		}
		for (final String cacheName : cacheNameSet) {
			final Map<Object, AbstractCacheValue<?>> valueMap = this.cacheMap.get(cacheName);
			final int size = valueMap.size();
			synchronized (valueMap) {
				// The keys are copied because entries are removed inside the loop.
				for (final Object key : new HashSet<Object>(valueMap.keySet())) {
					final AbstractCacheValue<?> cv = valueMap.get(key);
					if (cv != null && (cv.isNull() || cv.isExpired(workTimeOut))) {
						valueMap.remove(key);
					}
				}
			}
			// Logs only when the sweep removed something. For example, 10 entries before and 7
			// after logs "7 remaining objects".
			if (valueMap.size() != size) {
				CacheMap.logger.log(Level.FINE, String.format("%1$d remaining objects in cache %2$s", valueMap.size(), cacheName));
			}
			totalSize += valueMap.size();
		}
		return totalSize;
	}

	/**
	 * Recupera as chaves do mapa de cache informado.
	 * 
	 * @param cacheName
	 *            o nome do cache
	 * @return o Set de chaves.
	 */
	@SuppressWarnings("unchecked")
	public <E> Set<E> getCacheKeys(final String cacheName) {
		final Map<Object, AbstractCacheValue<?>> valueMap = this.getValueMap(cacheName, false);

		// An unknown name gives an empty set rather than null. The result is always a new copy,
		// and its element type is not checked.
		if (valueMap == null) {
			return new HashSet<E>();
		} else {
			synchronized (valueMap) {
				return (Set<E>) new HashSet<Object>(valueMap.keySet());
			}
		}
	}
}
