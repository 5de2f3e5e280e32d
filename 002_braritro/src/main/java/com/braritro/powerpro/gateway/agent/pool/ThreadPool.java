package com.braritro.powerpro.gateway.agent.pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.inject.Vetoed;
import javax.enterprise.inject.spi.CDI;
import javax.inject.Inject;

import lombok.NonNull;

@Vetoed
public class ThreadPool extends ThreadGroup {

    /**
     * Non-daemon timer thread runs the 10 second watchdogs for every task in this pool; close
     * and join cancel it.
     */
    private final Timer timer = new Timer(false);
    @Inject
    private Logger logger;
    private boolean threadPoolIsAlive;

    private final LinkedList<PoolTaskStageImpl> taskQueue = new LinkedList<>();

    private final Map<String, PoolTask> threadMap = new HashMap<>();

    private int threadID = 0;

    /**
     * Static counter shared by all pools so each thread group name gets a distinct suffix, e.g.
     * "io-0", "io-1".
     */
    private static int threadPoolID;

    ThreadPool() {
        super("");
    }

    /**
     * Creates a ThreadPool.
     *
     * @param numThreads The number of threads to be contained in the Thread Pool.
     * @param threadGroupname The threadgroup name identifier for the queue
     */
    protected ThreadPool(final int numThreads, final String threadGroupname) {
        // Threads are started from the constructor, so every field they read must already be set
        // before this loop.
        super(threadGroupname + "-" + threadPoolID++);
        setDaemon(true);
        threadPoolIsAlive = true;
        for (int i = 0; i < numThreads; i++) {
            new PooledThread().start();
        }
    }

    /*
     * Stop the thread pool
     */
    public synchronized void close() {
        if (threadPoolIsAlive) {
            threadPoolIsAlive = false;
            synchronized (taskQueue) {
                taskQueue.clear();
            }
            // Interrupts every pooled thread; an interrupted thread still replaces itself only
            // while the pool is alive, which is already false here.
            this.interrupt();
            timer.cancel();
        }
    }

    /**
     * Return the first ready task in the task queue. Will block while the queue
     * is empty, unless the pool is deactivated in which case a null object will
     * be returned.
     */
    protected PoolTaskStageImpl getTask() throws InterruptedException {
        // Wait until a task is available
        synchronized (taskQueue) {
            // Not-ready stages are taken off and put back at the head in their original order, so
            // a ready stage further back can run first without reordering the rest.
            while (true) {
                if (taskQueue.isEmpty()) {
                    if (threadPoolIsAlive) {
                        // If every queued stage is not ready the loop spins without waiting, since
                        // only an empty queue blocks.
                        taskQueue.wait();
                    } else {
                        return null;
                    }
                } else {
                    final List<PoolTaskStageImpl> notReadyTaskStages = new ArrayList<>();
                    try {
                        while (!taskQueue.isEmpty()) {
                            PoolTaskStageImpl taskStage = taskQueue.removeFirst();
                            if (taskStage.isReady()) {
                                return taskStage;
                            } else {
                                notReadyTaskStages.add(taskStage);
                            }
                        }
                    }finally {
                        // Runs even when a ready stage is returned, so skipped stages are never
                        // lost.
                        taskQueue.addAll(0, notReadyTaskStages);
                    }
                }
            }
        }
    }

    public synchronized PoolTask getTaskById(final String id) {
        return threadMap.get(id);
    }

    /**
     * Wait for the threadpool to complete all tasks in the queue and then exit all threads
     */
    public void join() {
        synchronized (taskQueue) {
            // Cleared under the queue lock and followed by notifyAll so every waiting thread
            // wakes, finds an empty queue and exits; queued tasks are still run first.
            threadPoolIsAlive = false;
            taskQueue.notifyAll();
        }
        // The array is sized from an estimate; threads started after this point are not joined.
        final Thread[] threads = new Thread[this.activeCount()];
        final int count = this.enumerate(threads);
        for (int i = 0; i < count; i++) {
            try {
                threads[i].join();
            } catch (final InterruptedException ex) {
                // ignore
            }
        }
        timer.cancel();
    }

    public synchronized void removeTask(final String threadId) {
        final PoolTask thread = threadMap.get(threadId);
        if (thread != null) {
            thread.stopThread();
            threadMap.remove(threadId);
        }

    }

    /**
     * Run the task on the Thread Pool. This API returns a task stage, on which any parameters can be configured and finally sealed with a call to ready()
     * @param taskClass The {@link Class} of the {@link PoolTask} to run
     * @param priorityTask Build the current task stage with priority. This will mean, it will be placed at the head of the queue
     * @param <T> Type type extending {@link PoolTask}
     * @return The {@link PoolTaskStage} of which a few configurations can be made and is finally sealed with a call to ready()
     */
    public <T extends PoolTask> PoolTaskStage<T> runTask(final @NonNull Class<T> taskClass, final boolean priorityTask) {
        // Read without the queue lock; a close running at the same time can still let one stage be
        // queued.
        if (! threadPoolIsAlive)
            throw new IllegalStateException();

        PoolTaskStageImpl<T> taskStage = new PoolTaskStageImpl<>(taskClass);

        synchronized (taskQueue) {
            if (priorityTask) {
                taskQueue.addFirst(taskStage);
            } else {
                taskQueue.add(taskStage);
            }
            // Notify any threads waiting that a task is available.
            if (!taskQueue.isEmpty()) {
                // notify wakes a single waiter, which is enough for the one stage added.
                taskQueue.notify();
            }
        }
        return taskStage;
    }

    /**
     * Watchdog for one task run: if the task has not finished within 10 seconds it marks the
     * thread timed out and starts a replacement, so the pool keeps its size while a long task
     * blocks.
     */
    class ControlTimerTask extends TimerTask {

        PooledThread thread;

        private boolean completed;

        ControlTimerTask(PooledThread thread) {
            this.thread = thread;
            this.completed = false;
        }

        void complete() {
            // Synchronized with run so a task finishing at the deadline is either seen as
            // completed or counted as timed out, never half of each.
            synchronized (this) {
                this.completed = true;
            }
        }

        public void run() {
            synchronized (this) {
                if (!this.completed) {

                    this.thread.timedOut = true;
                    logger.fine(String.format("Thread %1$s did not complete in 10 seconds so creating new thread!", this.thread.thrId));

                    if (threadPoolIsAlive) {
                        new PooledThread().start();
                    }
                }
            }
        }
    }

    public class PooledThread extends Thread {

        String thrId;

        private boolean timedOut = false;

        public PooledThread() {
            // threadID is incremented without locking; threads started from watchdogs and the
            // constructor may race on it.
            super(ThreadPool.this, ThreadPool.this.getName() + ThreadPool.this.threadID++);
        }

        public void run() {

            doRun();
        }

        public <T extends PoolTask> void doRun() {
            try {
                // A timed-out thread finishes its current task and then exits, since a replacement
                // already exists.
                while (!isInterrupted() && !timedOut) {

                    PoolTaskStageImpl<T> taskStage = null;
                    try {
                        // Get a task to run. Tasks are removed from the queue
                        // by the getTask method automatically.
                        taskStage = getTask();
                    } catch (final InterruptedException ex) {
                        // ignore
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "Error while waiting for task", ex);
                    }
                    // If getTask returned null or the thread was interrupted,
                    // exit the thread (and finally send notify to join thread).
                    if (taskStage == null) {
                        break;
                    }
                    //The control timer task starts a replacement thread in case this one doesn't complete after the timer has elapsed
                    //Send a notification to the timer task, when the thread completes so the job is cancelled.
                    ControlTimerTask timerTask = new ControlTimerTask(this);


                    // Run the task and catch any exceptions.
                    T task = null;
                    try {

                        task = taskStage.getPoolTask();
                        //first run the initializer
                        //noinspection unchecked
                        taskStage.init.call(task);
                        // The thread id is taken after the initializer, so an initializer may set
                        // what the id supplier returns.
                        thrId = taskStage.thId.call();
                        // Two tasks with the same id overwrite each other in the map; by default
                        // the id is the task class name.
                        synchronized (ThreadPool.this) {
                            threadMap.put(thrId, task);
                        }
                        //schedule the watchdog task to execute after 10 seconds
                        timer.schedule(timerTask, 1000 * 10L);
                        //Then run the actual task, finally followed by the finalize task
                        task.run();
                        //noinspection unchecked
                        taskStage.fin.call(task);
                    } catch (final Throwable t) {
                        logger.log(Level.WARNING, "Error in pooled thread", t);
                        // Hands the failure to the thread group handler but keeps the thread
                        // looping for more tasks.
                        uncaughtException(this, t);
                    } finally {
                        timerTask.complete();
                        // If the id supplier threw, thrId still holds the previous task's id and
                        // that entry is removed instead.
                        synchronized (ThreadPool.this) {
                            threadMap.remove(thrId);
                        }
                        if (task != null) {
                            // Releases this thread's ThreadPoolScope beans for the task.
                            ThreadPoolScopeContext.THREAD_SCOPE_CONTEXT.destroy(task);
                        }
                    }
                }
            } finally {
                if (timedOut) {
                    logger.finer("Thread timed out");
                } else if (isInterrupted()) {
                    // An interrupted thread replaces itself only while the pool is alive, so close
                    // shrinks the pool but stray interrupts do not.
                    if (threadPoolIsAlive) {
                        logger.finer("Creating replacement thread");
                        new PooledThread().start();
                    }
                    logger.finer("Thread was interrupted");
                }
                logger.fine("Exiting pooled thread");
            }
        }

    }

    /**
     * Builder for one queued task; configured by the caller and read by a pooled thread once
     * ready.
     */
    class PoolTaskStageImpl<T extends PoolTask> implements PoolTaskStage<T> {

        private final Class<? extends PoolTask> poolTaskClass;
        private PoolTaskVoid<? super T> init = new PoolTaskVoid<T>() {
            @Override
            public void call(T t) { }
        };

        private PoolTaskVoid<? super T> fin = new PoolTaskVoid<T>() {
            @Override
            public void call(T t) { }
        };

        private Callable<String> thId = new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Default id is the task class name.
                return poolTaskClass != null ? poolTaskClass.getName() : "NO_THREAD_ID";
            }
        };

        /**
         * Written by the caller and read by pooled threads; volatile, so their spin sees ready().
         */
        private volatile boolean ready = false;

        private PoolTaskStageImpl(Class<? extends PoolTask> poolTaskClass) {
            this.poolTaskClass = poolTaskClass;
        }

        @SuppressWarnings("unchecked")
        protected T getPoolTask() {
            // The task instance is resolved through CDI on the pooled thread, so thread-scoped
            // beans it injects belong to that thread.
            return (T)CDI.current().select(poolTaskClass).get();
        }

        /**
         * The initialization API can take a {@link PoolTaskVoid} object, which can be used to perform
         * tasks directly before the main task in the thread is performed.
         * @param initializer The {@link PoolTaskVoid} function to perform during initialization
         * @return This object, to continue and/or finish building the stage
         */
        @Override
        public PoolTaskStage<T> initialize(PoolTaskVoid<? super T> initializer) {
            this.init = initializer;

            return this;
        }

        /**
         * The finalization API can take a {@link PoolTaskVoid} object, which can be used to perform
         * tasks directly after the main task in the thread is performed.
         * @param finalizer The {@link PoolTaskVoid} function to perform during finalization
         * @return This object, to continue and/or finish building the stage
         */
        @Override
        public PoolTaskStage<T> finalize(PoolTaskVoid<? super T> finalizer) {
            this.fin = finalizer;

            return this;
        }

        /**
        *The threadId API can supply a thread_id for use in debugging and in the close-down process for threads.
         * @param threadIdSupplier The thread_id of (this) particular operation
        *@return This object, to select any other possible fields for this stage and/or to finish off the task stage.
        */
        @Override
        public PoolTaskStage<T> threadId(Callable<String> threadIdSupplier) {
            this.thId = threadIdSupplier;

            return this;
        }

        public boolean isReady() {
            return ready;
        }

        // Marks the stage as ready to be picked up by a pooled thread
        @Override
        public void ready() {
            this.ready = true;
        }
    }
}
