package com.braritro.framework.cache.jboss;

/**
 * Cache jms notification listener
 */
public interface CacheNotificationListener {

    /**
     * DTO removed notification. This notification removes the object from server cache
     * @param pk    object primary key
     * @param typeName  name of the cache class for which the notification applies
     * @param version version of the object event notification
     */
	public void removeCacheNotification(Number pk, String typeName, Long version);

    /**
     * DTO modified notification. This notification updates the object from the server.
     * @param pk    object primary key
     * @param typeName  name of the cache class for which the notification applies
     * @param version version of the object event notification
     */
	public void modifyCacheNotification(Number pk, String typeName, Long version);

}
