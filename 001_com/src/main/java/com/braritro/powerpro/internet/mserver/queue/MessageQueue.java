/*
 * Holds in-memory message queues, one per receiver, and sends all storage work through one
 * background thread. postMessage serializes a message and, if asked, runs the subclass's insert
 * job and waits for it. It then appends the message to the receiver's queue. The pop methods
 * remove messages while holding the queueMap lock, queue delete jobs for invalid messages and load
 * missing bytes with a waited load job. Jobs come from the abstract get*Job factories and run in
 * FIFO order on PersistenceThread. The queue stays closed, ignoring posts and returning nothing,
 * until a subclass calls initializeQueue.
 */
package com.braritro.powerpro.internet.mserver.queue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.io.ObjectOutputStream;

abstract public class MessageQueue
{
    private static final Logger logger = Logger.getLogger(MessageQueue.class.getName());
    
    /**
     * Set by each constructor, so it refers to the most recently constructed queue.
     */
    private static MessageQueue messageQueue;
    
    public static MessageQueue getMessageQueue()
    {
        return MessageQueue.messageQueue;
    }
    
    /**
     * One unit of storage work, run on the persistence thread; for waited jobs its exception is
     * passed back to the caller.
     */
    public interface PersistenceTask
    {
        public void run() throws Exception;
    }
    
    /**
     * Starts the persistence thread at once but leaves the queue closed; a subclass calls
     * initializeQueue once its stored state is ready.
     */
    protected MessageQueue()
    {
        MessageQueue.messageQueue = this;
        this.closed = true;

        this.persistenceThread = new PersistenceThread();
        this.persistenceThread.start();        
    }
    
    /**
     * Messages for one receiver: priority 0 goes to a FIFO list and any other priority to a sorted
     * set ordered by QueueObject's natural ordering. The methods shown touch it only while holding
     * the queueMap lock.
     */
    class ReceiverQueue
    {
        List<QueueObject> normalQueue = new ArrayList<QueueObject>();
        /**
         * Running total of payload bytes held in memory for normalQueue, kept below _32MB.
         */
        long normalQueueLength = 0;
        TreeSet<QueueObject> priorityQueue = new TreeSet<QueueObject>();
        
        void putQueueObject(QueueObject queueObject)
        {
            if(queueObject.getPriority() == 0)
            {
                this.normalQueue.add(queueObject);
                // Bytes are counted while the total stays under 32 MB. Past that, a persisted
                // message drops its bytes and is reloaded by a load job when popped. Example: with
                // 31.9 MB counted, a 200 KB persisted message keeps only its id in memory, while
                // an unpersisted one keeps its bytes uncounted.
                if(queueObject.getSerializedObject() != null)
                    if(queueObject.getSerializedObject().length + normalQueueLength < MessageQueue._32MB)
                        normalQueueLength += queueObject.getSerializedObject().length;
                    else
                        if(queueObject.isPersisted())
                            queueObject.serializedObject = null;
            }
            else
                priorityQueue.add(queueObject);
        }
        
        public boolean isEmpty()
        {
            return normalQueue.isEmpty() && priorityQueue.isEmpty();
        }
        
        /**
         * Priority messages always come first; callers check isEmpty first, because an empty
         * normalQueue makes get(0) throw IndexOutOfBoundsException.
         */
        public QueueObject next()
        {
            if(!priorityQueue.isEmpty())
                return priorityQueue.first();
            return normalQueue.get(0);
        }
        
        /**
         * Subtracts the payload size only when the bytes are still held.
         */
        void removeFromQueue(QueueObject queueObject)
        {
            if(queueObject.getPriority() == 0)
            {
                normalQueue.remove(queueObject);
                if(queueObject.getSerializedObject() != null)
                    normalQueueLength -= queueObject.getSerializedObject().length;
            }
            else
                priorityQueue.remove(queueObject);
        }
    }
    
    /**
     * Maps receiver id to its queue; this map's monitor also guards every ReceiverQueue.
     */
    private final Map<Integer, ReceiverQueue> queueMap = new HashMap<Integer, ReceiverQueue>();
    
    /**
     * Returns the next valid message, or null in three cases: the queue is closed, it is empty, or
     * only high priority is asked and the next valid message has priority 0. In that last case the
     * message stays queued. Invalid messages found along the way are removed and their delete jobs
     * queued without waiting. A missing payload is loaded while the queueMap lock is held, so
     * other queue calls block until the load finishes.
     */
    QueueObject popMessage(Integer receiverId, boolean onlyHighPriority) throws InterruptedException
    {
        if(closed)
            return null;
        
        QueueObject result = null;
        // A null receiver means receiver 0, as in postMessage and the pop methods.
        if(receiverId == null)
            receiverId = 0;
        
        synchronized(this.queueMap)
        {
            for(;;)
            {
                ReceiverQueue queue = this.queueMap.get(receiverId);
                if(queue == null)
                    return result;

                if(queue.isEmpty())
                    return result;

                result = queue.next();
                if(onlyHighPriority && result.isValid() && result.getPriority() == 0)
                    return null;

                queue.removeFromQueue(result);

                if(result.isValid())
                    break;
                
                this.invoke(this.getDeleteJob(result.getId()));
                result = null;
            }
            if(result.getSerializedObject() == null)
                this.invokeAndWait(this.getLoadJob(result));

            return result;
        }
    }
    
    abstract protected PersistenceTask getLoadJob(QueueObject result);
    abstract protected PersistenceTask getDeleteJob(Long id);
        
    /** high level interface */
    public boolean containsHigPriorityMessages(Integer receiverId)
    {
        if(receiverId == null)
            receiverId = 0;
        
        synchronized(this.queueMap)
        {
            ReceiverQueue queue = this.queueMap.get(receiverId);
            // Only the priority set is checked; priority-0 messages don't count.
            return (queue != null) && (!queue.priorityQueue.isEmpty());
        }
    }

    /**
     * Drains every leading non-zero-priority message; the limit of 0 has no effect because
     * onlyHighPriority keeps the loop running.
     */
    public Collection<QueueObject> popHighPriorityMessages(Integer receiverId) throws InterruptedException
    {
        return this.popMessages(receiverId, true, 0);
    }
    
    public Collection<QueueObject> popMessages(Integer receiverId, int maxMessagesToPop) throws InterruptedException
    {
        return this.popMessages(receiverId, false, maxMessagesToPop);
    }

    /**
     * Pops valid messages in next() order, up to maxMessagesToPop. A limit of 0 or less returns an
     * empty list unless onlyHighPriority is set; that mode instead stops at the first priority-0
     * message. Invalid messages are dropped with a queued delete and don't count toward the limit.
     */
    private Collection<QueueObject> popMessages(Integer receiverId, boolean onlyHighPriority, int maxMessagesToPop) throws InterruptedException
    {
        if(receiverId == null)
            receiverId = 0;
        
        Collection<QueueObject> result = new ArrayList<QueueObject>();
        if(closed)
            return result;

        synchronized(this.queueMap)
        {
            ReceiverQueue queue = this.queueMap.get(receiverId);
            if(queue == null)
                return result;
            
            while(!queue.isEmpty() && (result.size() < maxMessagesToPop || onlyHighPriority))
            {
                QueueObject queueObject = queue.next();
                if(onlyHighPriority && queueObject.getPriority() == 0)
                    break;

                queue.removeFromQueue(queueObject);

                if(!queueObject.isValid())
                {
                    this.invoke(this.getDeleteJob(queueObject.getId()));
                    continue;
                }
                
                // Bytes may have been dropped by the 32 MB cap or never loaded when stored
                // messages were restored.
                if(queueObject.getSerializedObject() == null)
                {
                    try
                    {
                        this.invokeAndWait(this.getLoadJob(queueObject));
                    }
                    catch(RuntimeException ex)
                    {
                        // Left out of the batch; its stored copy stays and is loaded at the next start.
                        logger.log(Level.WARNING, "Message " + queueObject.getId() + " could not be loaded", ex);
                        continue;
                    }
                }
                result.add(queueObject);
            }

            return result;
        }
    }
    
    /**
     * Waits until the stored copy is deleted; a storage failure comes back as a RuntimeException.
     */
    public void confirmMessage(Long messageId) throws Exception
    {
        this.invokeAndWait(this.getDeleteJob(messageId));
    }
    
    /**
     * Runs job on the persistence thread and blocks until it finishes. The caller holds
     * waitedJob's monitor from enqueueing until wait() releases it, so the thread's notify cannot
     * come before the wait. The wrapper records the job's exception, and this method rethrows it
     * wrapped in a RuntimeException.
     */
    private void invokeAndWait(final PersistenceTask job) throws InterruptedException
    {
        final Exception[] failure = new Exception[1];
        PersistenceTask waitedJob = new PersistenceTask()
        {
            public void run() throws Exception
            {
                try
                {
                    job.run();
                }
                catch(Exception ex)
                {
                    failure[0] = ex;
                    throw ex;
                }
            }
        };
        synchronized(waitedJob)
        {
            synchronized(this.persistenceTasks)
            {
                this.persistenceTasks.add(waitedJob);
                this.persistenceTasks.notify();
            }
            
            waitedJob.wait();
            if(failure[0] != null)
                throw new RuntimeException(failure[0]);
        }
    }
    
    /**
     * Queues job and returns without waiting; the persistence thread only prints any failure.
     */
    private void invoke(PersistenceTask job) throws InterruptedException
    {
        synchronized(job)
        {
            synchronized(this.persistenceTasks)
            {
                this.persistenceTasks.add(job);
                this.persistenceTasks.notify();
            }
        }
    }
    
    /**
     * Uses Java serialization for the message. timeOut is in seconds, and a negative value means
     * the message never expires. Does nothing while the queue is closed.
     */
    public void postMessage(Object message, Integer priority, long timeOut, Integer receiverId, boolean persist) throws Exception
    {
        if(this.closed)
            return;
        
        // serialize the message
        final ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

        // Serializes under the instance lock, so only one serialization stream is active at
        // a time.
        synchronized(this)
        {
            ObjectOutputStream oos = new ObjectOutputStream(byteArrayStream);
            try
            {
                oos.writeObject(message);
                oos.flush();
            }
            finally
            {
                oos.close();
            }
        }
        
        byte[] serializedObject = byteArrayStream.toByteArray();
        if(receiverId == null)
            receiverId = 0;
        
        // Example: timeOut 30 at time T gives an expiry of T + 30000 ms.
        if(timeOut < 0)
            timeOut = Long.MAX_VALUE;
        else
            timeOut = System.currentTimeMillis() + timeOut * 1000;

        QueueObject queueObject = new QueueObject(serializedObject, priority, timeOut, receiverId, persist);
        
        // The insert finishes before pop calls can see the message; if it fails, the
        // RuntimeException leaves the message unqueued.
        if(persist)
            this.invokeAndWait(this.getInsertJob(queueObject));
        
        if(logger.isLoggable(Level.FINE))
            logger.fine(String.format("Posting message of type %1$s to queue for receiver %2$d", message.getClass().getSimpleName(), receiverId));
        
        queueObject = this.appendMessage(queueObject, receiverId);
    }
   
    abstract protected PersistenceTask getInsertJob(QueueObject queueObject);
    
    /**
     * FIFO of pending jobs; its own monitor guards it and wakes the persistence thread.
     */
    private final List<PersistenceTask> persistenceTasks = new ArrayList<PersistenceTask>();
    
    /**
     * Single worker that runs queued jobs one at a time, in order, until interrupted. An interrupt
     * while it waits ends the thread, and later jobs stay unrun.
     */
    class PersistenceThread extends Thread
    {
        PersistenceThread()
        {
            super(new ThreadGroup("Monitor messaging"), "Persistence thread");
        }
        
        @Override
        public void run()
        {
            while(!this.isInterrupted())
            {
                PersistenceTask task = null;
                try
                {
                    synchronized(persistenceTasks)
                    {
                        if(persistenceTasks.isEmpty())
                            persistenceTasks.wait();
                        task = persistenceTasks.remove(0);
                    }
                    
                    task.run();
                }
                catch(InterruptedException ex)
                {
                    return;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                // Notifies even when the task failed, and invokeAndWait then reports the failure to
                // its caller.
                if(task != null)
                    synchronized(task)
                    {
                        task.notify();
                    }
            }
        }
    }
    
    /**
     * Starts true. While set, posts are ignored and pops return nothing; initializeQueue clears it
     * and close sets it again.
     */
    private boolean closed = true;
    private Thread persistenceThread;
    /**
     * Per-receiver cap on payload bytes held in normalQueue.
     */
    private static final long _32MB = 32 * 1024 * 1024;
    
    private QueueObject appendMessage(QueueObject queueObject, Integer receiverId)
    {
        synchronized(this.queueMap)
        {
            ReceiverQueue queue = this.getReceiverQueue(receiverId);
            queue.putQueueObject(queueObject);
        }
        
        return queueObject;
    }
    
    /**
     * Lets subclasses restore stored messages; a null serializedObject makes the pop methods load
     * the bytes on demand.
     */
    protected void appendMessage(Long id, byte[] serializedObject, Integer priority, Integer receiverId, long expires, boolean persisted)
    {
        this.appendMessage(new QueueObject(id, serializedObject, priority, expires, receiverId, persisted), receiverId);
    }

    /**
     * receiverId is used as given; null is not mapped to 0 here.
     */
    public void returnBackToQueue(QueueObject queueObject, Integer receiverId)
    {
        synchronized(this.queueMap)
        {
            ReceiverQueue queue = this.getReceiverQueue(receiverId);
            queue.putQueueObject(queueObject);
        }
    }
    
    /**
     * Creates the receiver's queue on first use; callers must hold the queueMap lock.
     */
    private ReceiverQueue getReceiverQueue(Integer receiverId)
    {
        ReceiverQueue queue = this.queueMap.get(receiverId);
        if(queue == null)
        {
            queue = new ReceiverQueue();
            this.queueMap.put(receiverId, queue);
        }
        return queue;
    }
    
    /**
     * Marks the queue closed and interrupts the persistence thread so it stops taking jobs.
     */
    public void close()
    {
        this.closed = true;
        this.persistenceThread.interrupt();
    }
    
    protected void initializeQueue() throws Exception
    {
        this.closed = false;
    }
}
