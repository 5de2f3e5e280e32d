package com.braritro.powerpro.gateway.agent.pool;

import java.util.concurrent.Callable;

public interface PoolTaskStage<T> {
    /**
     * The initialization API can take a {@link PoolTaskVoid} object, which can be used to perform
     * tasks directly before the main task in the thread is performed.
     * @param initializer The {@link PoolTaskVoid} function to perform during initialization
     * @return This object, to continue and/or finish building the stage
     */
    PoolTaskStage<T> initialize(PoolTaskVoid<? super T> initializer);

    /**
     * The finalization API can take a {@link PoolTaskVoid} object, which can be used to perform
     * tasks directly after the main task in the thread is performed.
     * @param finalize The {@link PoolTaskVoid} function to perform during finalization
     * @return This object, to continue and/or finish building the stage
     */
    PoolTaskStage<T> finalize(PoolTaskVoid<? super T> finalize);

    /**
    *The threadId API can supply a thread_id for use in debugging and in the close-down process for threads.
     * @param threadId The thread_id of (this) particular operation
    *@return This object, to select any other possible fields for this stage and/or to finish off the task stage.
    */
    PoolTaskStage<T> threadId(Callable<String> threadId);

    /**
     * Seals the stage; until this is called the queued stage is skipped by pooled threads, though
     * it keeps its place in the queue.
     */
    void ready();
}
