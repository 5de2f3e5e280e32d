package com.braritro.powerpro.gateway.agent.pool;

/**
 * Each thread that needs to be run on the ThreadPool should implement this interface
 *
 */
public interface PoolTask extends Runnable {

    /**
     * Extends the time before the running task is treated as expiring by ttl.
     */
    public abstract void incrementThreadExpiring(long ttl);

    /**
     * needs to be called by another task to wrap up the thread.
     */
    public abstract void stopThread();

}
