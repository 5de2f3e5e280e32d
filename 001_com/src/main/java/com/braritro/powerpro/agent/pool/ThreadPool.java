/*
 * Runs PoolTask jobs on worker threads that belong to this thread group and take jobs from one
 * shared queue, where a priority job jumps to the front and a job whose id is already queued is
 * dropped. While a job runs, its id maps to it so callers can look it up or stop it. Each run arms
 * a 10-second timer check, and a job still running then marks its worker to quit after the job and
 * starts a replacement worker. close or join end the pool, after which waiting workers get no task
 * and exit.
 */
package com.braritro.powerpro.agent.pool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadPool extends ThreadGroup {
    private final static Logger LOGGER = Logger.getLogger(ThreadPool.class.getName());
    private static int threadPoolID;
    private boolean threadPoolIsAlive;
    /**
     * Pending jobs, guarded by the pool's monitor, which getTask waits on and runTask notifies.
     */
    private LinkedList<PoolTask> taskQueue;
    /**
     * Ids of jobs now running, filled and emptied by the workers, read by getTaskById and
     * removeTask.
     */
    private Map<String, PoolTask> threadMap;
    /**
     * Ids of queued jobs, kept in step with taskQueue: added when queued and removed when taken,
     * so an id can be queued again once its job has started.
     */
    private Set<String> taskSet;

    public class PooledThread extends Thread {
        /**
         * Set by the timer check when a job overruns; the worker finishes its current job and then
         * leaves its loop.
         */
        private boolean timedOut = false;
        String thrId;

        public PooledThread() {
            // Name is the group name plus the per-pool counter, e.g. group "agent-0" and counter 3
            // give "agent-03".
            super(ThreadPool.this, ThreadPool.this.getName() + threadID++);
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted() && !timedOut) {
                    PoolTask task = null;

                    try {
                        task = getTask();
                    } catch (InterruptedException ex) {
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Error while waiting for task", ex);
                    }


                    // No task means the pool is shutting down or we were
                    // interrupted - so exit
                    if (task == null) {
                        return;
                    }

                    ControlTimerTask timerTask = new ControlTimerTask(this);

                    try {
                        thrId = task.getThreadId();


                        synchronized (ThreadPool.this) {
                            threadMap.put(thrId, task);
                        }
                        // Log and replace this thread if the task does not complete in time

                        timer.schedule(timerTask, 10000L);

                        // The job runs on this worker's own thread; the check was armed just
                        // before, so its 10 seconds cover only this job.
                        task.run();

                    } catch (Throwable t) {
                        LOGGER.log(Level.WARNING, "Error in pooled thread", t);
                        uncaughtException(this, t);
                    } finally {
                        // Marked complete even when the job throws, so a check firing later leaves
                        // the worker alone; complete and the check share one lock, so exactly one
                        // of them takes effect.
                        timerTask.complete();
                        synchronized (ThreadPool.this) {
                            threadMap.remove(thrId);
                        }
                    }
                }
            } finally {
                if (timedOut) {
                    LOGGER.fine("Thread timed out");
                }
                // A timed-out worker gets no replacement here, since the timer check already
                // started one.
                if (isInterrupted() && !timedOut) {
                    if (threadPoolIsAlive) {
                        LOGGER.fine("Creating replacement thread");
                        new PooledThread().start();
                    }
                    LOGGER.fine("Thread was interrupted");
                }

                LOGGER.fine("Exiting pooled thread");
            }
        }

    }

    /**
     * Field initializers, this counter and the timer included, run before the constructor body
     * starts any worker.
     */
    int threadID = 0;
    /**
     * Non-daemon timer; close and join cancel it, so its thread ends with the pool.
     */
    private final Timer timer = new Timer(false);


    /**
     * One-shot timeout check for a single job run by one worker.
     */
    class ControlTimerTask extends TimerTask {
        PooledThread thread;
        private boolean completed;

        public ControlTimerTask(PooledThread aThread) {
            thread = aThread;
            completed = false;
        }

        void complete() {
            synchronized (this) {
                completed = true;
            }
        }

        @Override
        public void run() {
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine("Check task thread for timeout");

            synchronized (this) {
                if (!completed) {
                    thread.timedOut = true;
                    LOGGER.fine(String.format("Thread %1$s did not complete in 10 seconds so creating new thread!", thread.thrId));
                    // If still alive - start another thread to replace that one
                    if (threadPoolIsAlive) {
                        new PooledThread().start();
                    }
                }
            }

        }
    }


    protected ThreadPool(int numThreads, String aName) {
        super(aName + "-" + threadPoolID++);
        // Marks the group, not its threads, as daemon; each worker's own daemon flag comes from
        // the thread that creates it.
        setDaemon(true);

        threadPoolIsAlive = true;

        taskQueue = new LinkedList<PoolTask>();
        threadMap = new HashMap<String, PoolTask>();
        taskSet = new HashSet<String>();

        for (int i = 0; i < numThreads; i++) {
            new PooledThread().start();
        }
    }

    public synchronized void close() {
        if (threadPoolIsAlive) {
            if (LOGGER.isLoggable(Level.FINE)) {
                // The fresh Exception is logged only to record the caller's stack.
                LOGGER.log(Level.FINE, "Close Thread Pool", new Exception());
            }
            threadPoolIsAlive = false;
            taskQueue.clear();
            // Interrupting the group wakes workers blocked in getTask; the queue was emptied first
            // so none takes more work.
            interrupt();
            timer.cancel();
        }
    }

    /**
     * Blocks while the queue is empty; returns null only when it is empty and the pool is no
     * longer alive, which tells the worker to exit, so jobs still queued after join are handed out
     * first.
     */
    protected synchronized PoolTask getTask() throws InterruptedException {
        while (taskQueue.size() == 0) {
            if (!threadPoolIsAlive) {
                return null;
            }
            wait();
        }

        PoolTask task = taskQueue.removeFirst();
        taskSet.remove(task.getThreadId());
        return task;
    }

    public synchronized PoolTask getTaskById(final String id) {
        return threadMap.get(id);
    }

    /**
     * Unlike close, leaves the queue intact: workers drain it, then get null from getTask and end.
     */
    public void join() {
        // Notify all threads to get them to exit
        synchronized (this) {
            threadPoolIsAlive = false;
            notifyAll();
        }

        // Wait for all threads to finish
        Thread[] threads = new Thread[activeCount()];
        // Only threads present now are joined; a replacement started later is not waited for.
        int count = enumerate(threads);
        for (int i = 0; i < count; i++) {
            try {
                threads[i].join();
            } catch (InterruptedException ex) {
            }
        }
        timer.cancel();
    }

    /**
     * Acts only on running jobs; a job still in the queue is not in threadMap and stays queued.
     */
    public synchronized void removeTask(final String threadId) {
        PoolTask thread = threadMap.get(threadId);
        if (thread != null ) {
            thread.stopThread();
            threadMap.remove(threadId);
        }

    }

    /**
     * Throws IllegalStateException once close or join has run; a null task is ignored.
     */
    public synchronized void runTask(final PoolTask task, final boolean priorityTask) {
        if (!threadPoolIsAlive)
            throw new IllegalStateException();

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("Add task to queue");
        }

        if (task != null) {
            // Check if there is already a task with the same id, if present then this is a duplicate which we don't need to store

            if (!taskSet.contains(task.getThreadId())) {
                if (priorityTask) {
                    // Priority jobs go to the head, so the latest priority job runs before earlier
                    // ones.
                    taskQueue.addFirst(task);
                } else {
                    taskQueue.add(task);
                }
                taskSet.add(task.getThreadId());
            }


            if (!taskQueue.isEmpty()) {
                // notify wakes one waiting worker, which is enough for one new job.
                notify();
            }
        }

    }


}
