package com.braritro.powerpro.agent.pool;

/**
 * A unit of work for ThreadPool; its thread id keys both the queue dedupe set and the running-task
 * map.
 */
public interface PoolTask extends Runnable
{

    /**
     * Return the task id
     */
    String getThreadId();

    /**
     * Stop the running task
     */
    void stopThread();

    /**
     * Lets a task extend its own expiry by the given amount; the pool's own ten second timer does
     * not consult it.
     */
    void incrementThreadExpiring(long increment);
}
