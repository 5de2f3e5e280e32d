package com.braritro.framework.client.cache;

public abstract class AbstractCacheValue<T> {

    public static final int CACHE_PERMANENT = 0;
    public static final int CACHE_REMOVE_AFTER_N_MINUTES = 1;
    public static final int CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED = 2;

	private static final int UNUSED_TIMEOUT = 30;
	private int policy;
	private int policyParam;
	/**
	 * Subclasses refresh this on read, and only under the if-not-used policy.
	 */
	protected long lastUsed = System.currentTimeMillis();
	private String className;

	/**
	 * Create object wrapper that holds some Java object in cache.
	 * @param policy Cache policy, see CACHE_* const
	 * @param policyParam Cache policy parameter. Specify cache time out in minutes, watch policy constants CACHE_***. Ignored if permanent cache is used.  
	 */
	public AbstractCacheValue(int policy, int policyParam, String className) {
		this.policy = policy;
		this.policyParam = policyParam;
		this.className = className;
	}

	/**
	 * By default an entry is removed after 30 idle minutes.
	 */
	public AbstractCacheValue(String className) {
		this(CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED, UNUSED_TIMEOUT, className);
	}

	abstract public boolean isNull();

	abstract public T getValue() throws CacheException;

	abstract public int getValueSize();

	/**
	 * Elapsed time is truncated to whole minutes and must exceed timeOut, so with timeOut 30 an
	 * entry idle for 30 min 59 s is still live. CACHE_PERMANENT never expires.
	 */
	public boolean isExpired(long timeOut) {
		long currentTime = System.currentTimeMillis();
		switch (policy) {
		case CACHE_REMOVE_AFTER_N_MINUTES:
		case CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED: {
			long millis = currentTime - lastUsed;
			millis /= 60000; // minutes
			if (millis > timeOut) {
				return true;
			}
			break;
		}
		}
		return false;
	}

	public boolean isExpired() {
		return isExpired(policyParam);
	}

	public long getLastUsed() {
		return lastUsed;
	}

	public int getPolicy() {
		return policy;
	}

    public String getClassName() {
        return className;
    }

    public int getPolicyParam() {
        return policyParam;
    }
}
