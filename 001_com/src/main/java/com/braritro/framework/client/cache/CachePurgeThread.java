/*
 * Runs a background loop that wakes every waitTimeOut milliseconds, or when notified on the
 * CacheMap, and evicts old entries. The thread starts itself from the constructor. Interrupting it
 * ends the loop, and a failed cleanup is printed and tried again on the next wake.
 */
package com.braritro.framework.client.cache;

public class CachePurgeThread extends Thread {
    private final CacheMap cacheMap;
    private long waitTimeOut;

    public CachePurgeThread(CacheMap cacheMap, long waitTimeOut) {
        super("Cache purge thread");
        this.cacheMap = cacheMap;
        this.waitTimeOut = waitTimeOut;

        start();
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                synchronized (cacheMap) {
                    cacheMap.wait(waitTimeOut);
                    try {
                        clearTrashInCache();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private long maxCacheSize = 150000;
    private int timeOut = 1440;

    private void clearTrashInCache() {

        // Halves the age limit until fewer than maxCacheSize entries remain: from the default 1440
        // minutes the passes use 1440, 720, 360, 180, 90, 45, 22, 11, 5 and 2, then stop.
        for (int workTimeOut = timeOut; workTimeOut > 1; workTimeOut /= 2) {
            int sizeAfterCleanup = cacheMap.cleanupCache(workTimeOut);
            if (sizeAfterCleanup < maxCacheSize) {
                break;
            }
        }
    }

    public void setMaxCacheSize(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    public int getTimeOut() {
        return timeOut;
    }

}
