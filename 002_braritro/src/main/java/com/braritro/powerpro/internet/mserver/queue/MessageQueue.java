package com.braritro.powerpro.internet.mserver.queue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.serial.io.JBossObjectOutputStream;

/**
 * Per-receiver in-memory message queues; persisted messages are inserted, loaded and deleted
 * through tasks run one at a time on a single persistence thread.
 */
public abstract class MessageQueue {

	private static final Logger logger = Logger.getLogger(MessageQueue.class.getName());

	private static final long _32MB = 32 * 1024 * 1024;

	// keeps reference to the current message queue instance
	private static MessageQueue messageQueue;

	// keeps all queued messages ordered by receiverId
	private final Map<Integer, ReceiverQueue> queueMap = new HashMap<Integer, ReceiverQueue>();

	// list of active persistence tasks
	private final List<PersistenceTask> persistenceTasks = new java.util.ArrayList<PersistenceTask>();

	// tasks whose callers wait for them, with the failure of each, if any
	private final Map<PersistenceTask, Exception> waitingTasks = new HashMap<PersistenceTask, Exception>();

	// indicates whether the persistence thread has stopped taking tasks
	private boolean stopped;

	// indicates whether queue is closed
	private boolean closed = true;

	// reference to the persistence thread
	private Thread persistenceThread;

	/**
	 * Creates message queue
	 */
	protected MessageQueue() {
		// Each new instance replaces the static reference and starts its own persistence thread;
		// the queue stays closed until initializeQueue.
		messageQueue = this;
		closed = true;
		persistenceThread = new PersistenceThread();
		persistenceThread.start();
	}

	/**
	 * Returns reference to the current instance of message queue
	 *
	 * @return current instance of message queue
	 */
	public static MessageQueue getMessageQueue() {
		return messageQueue;
	}

	/**
	 * Pops message from receiver queue. If receiver id is null, pops message
	 * from the default receiver queue.
	 *
	 * @param receiverId	receiver id to pop message from, or null for default
	 * @param onlyHighPriority	pop only high priority messages
	 * @return pops next message from receiver queue
	 * @throws InterruptedException	in case waiting for persistence job is interrupted
	 */
	QueueObject popMessage(Integer receiverId, boolean onlyHighPriority) throws InterruptedException {
		if (closed)
			return null;

		if (receiverId == null)
			receiverId = 0;

		QueueObject result = null;

		synchronized (queueMap) {
			// Loops until a valid message is found or the queue empties; invalid ones are removed
			// and queued for deletion.
			for (ReceiverQueue receiverQueue; (receiverQueue = queueMap.get(receiverId)) != null && !receiverQueue.isEmpty();) {
				result = receiverQueue.next();
				// With onlyHighPriority, a valid normal message at the head returns null without
				// removing it.
				if (onlyHighPriority && result.isValid() && result.getPriority() == 0)
					return null;
				receiverQueue.removeFromQueue(result);
				if (result.isValid())
					break;

				// message is to be deleted as not valid
				invoke(getDeleteJob(result.getId()));
				result = null;
			}
		}

		// A message whose payload was dropped to save memory is reloaded, blocking until the load
		// job finishes.
		if (result != null && result.getSerializedObject() == null)
			invokeAndWait(getLoadJob(result));

		return result;
	}

	/**
	 * Returns load job of persisted queue object
	 * @param object	queue object instance to be loaded
	 *
	 * @return load job of persisted queue object
	 */
	protected abstract PersistenceTask getLoadJob(QueueObject object);

	/**
	 * Returns delete job of persisted queue object
	 * @param id queue object id to be deleted
	 *
	 * @return delete job of persisted queue object
	 */
	protected abstract PersistenceTask getDeleteJob(Long id);

	/**
	 * Returns whether there are queued high priority messages for receiver
	 *
	 * @param receiverId	receiver id
	 * @return true if there are queued high priority messages
	 */
	public boolean containsHigPriorityMessages(Integer receiverId) {
		if (receiverId == null)
			receiverId = 0;
		synchronized (queueMap) {
			ReceiverQueue receiverQueue = queueMap.get(receiverId);
			return receiverQueue != null && !receiverQueue.priorityQueue.isEmpty();
		}

	}

	/**
	 * Pops high priority messages from receiver queue. If receiver id is null,
	 * pops messages from the default receiver queue.
	 *
	 * @param receiverId	receiver id to pop message from, or null for default
	 * @return pops next high priority messages from receiver queue
	 * @throws InterruptedException	in case waiting for persistence job is interrupted
	 */
	public Collection<QueueObject> popHighPriorityMessages(Integer receiverId) throws InterruptedException {
		return popMessages(receiverId, true, 0);
	}

	/**
	 * Pops messages from receiver queue. If receiver id is null, pops messages
	 * from the default receiver queue.
	 *
	 * @param receiverId		receiver id to pop message from, or null for default
	 * @param maxMessagesToPop	maximum number of messages to pop if available
	 * @return pops next messages from receiver queue
	 * @throws InterruptedException		in case waiting for persistence job is interrupted
	 */
	public Collection<QueueObject> popMessages(Integer receiverId, int maxMessagesToPop) throws InterruptedException {
		return popMessages(receiverId, false, maxMessagesToPop);
	}

	/**
	 * Pops messages from receiver queue. If receiver id is null, pops messages
	 * from the default receiver queue. Might return empty list if messages
	 * are not found.
	 *
	 * @param receiverId		receiver id to pop message from, or null for default
	 * @param onlyHighPriority	pop only high priority messages
	 * @param maxMessagesToPop	maximum number of messages to pop if available
	 * @return pops next messages from receiver queue, might return empty list
	 * @throws InterruptedException 	in case waiting for persistence job is interrupted
	 */
	private Collection<QueueObject> popMessages(Integer receiverId, boolean onlyHighPriority, int maxMessagesToPop) throws InterruptedException {
		if (receiverId == null)
			receiverId = 0;

		Collection<QueueObject> result = new ArrayList<QueueObject>();

		if (closed)
			return result;

		synchronized (queueMap) {
			ReceiverQueue receiverQueue = queueMap.get(receiverId);
			// receiver queue has to exist
			if (receiverQueue == null)
				return result;

			for (;;) {
				if (receiverQueue.isEmpty())
					break;
				// Only the normal pop stops at the limit; the high-priority pop ignores it and
				// stops at the first normal message.
				if (result.size() >= maxMessagesToPop && !onlyHighPriority)
					break;
				QueueObject object = receiverQueue.next();
				if (onlyHighPriority && object.getPriority() == 0)
					break;
				receiverQueue.removeFromQueue(object);
				if (!object.isValid()) {
					// message is to be deleted as not valid
					invoke(getDeleteJob(object.getId()));
					continue;
				}
				result.add(object);
			}
		}

		// loads every persisted message; one that cannot be loaded stays stored and is left out
		for (Iterator<QueueObject> it = result.iterator(); it.hasNext();) {
			QueueObject object = it.next();
			if (object.getSerializedObject() == null) {
				try {
					invokeAndWait(getLoadJob(object));
				} catch (IllegalStateException ex) {
					logger.log(Level.WARNING, "Message " + object.getId() + " could not be loaded", ex);
					it.remove();
				}
			}
		}
		return result;
	}

	/**
	 * Removes message from persistent storage. Waits until message is deleted.
	 *
	 * @param messageId		id of message to be deleted
	 * @throws Exception	in case confirmation failed
	 */
	public void confirmMessage(Long messageId) throws Exception {
		invokeAndWait(getDeleteJob(messageId));
	}

	/**
	 * Runs persistence job and waits until job is done
	 *
	 * @param job	persistence job
	 * @throws InterruptedException 	in case job is interrupted
	 */
	private void invokeAndWait(PersistenceTask job) throws InterruptedException {
		// The caller locks the job before queuing it, so the persistence thread's notify cannot
		// come before this wait.
		synchronized (job) {
			synchronized (persistenceTasks) {
				if (stopped)
					throw new IllegalStateException("Persistence thread has stopped");
				waitingTasks.put(job, null);
				persistenceTasks.add(job);
				persistenceTasks.notify();
			}
			// The persistence thread notifies even when the task fails, so failed jobs also
			// release the caller.
			Exception failure;
			try {
				job.wait();
			} finally {
				synchronized (persistenceTasks) {
					failure = waitingTasks.remove(job);
				}
			}
			if (failure != null)
				throw new IllegalStateException("Persistence task failed", failure);
		}
	}

	/**
	 * Records failure of a task whose caller waits for it
	 *
	 * @param task	failed task
	 * @param ex	failure cause
	 */
	private void recordFailure(PersistenceTask task, Exception ex) {
		synchronized (persistenceTasks) {
			if (waitingTasks.containsKey(task))
				waitingTasks.put(task, ex);
		}
	}

	/**
	 * Stops taking tasks and releases callers of tasks still queued
	 */
	private void releasePendingTasks() {
		List<PersistenceTask> pending;
		synchronized (persistenceTasks) {
			stopped = true;
			pending = new ArrayList<PersistenceTask>(persistenceTasks);
			persistenceTasks.clear();
		}
		for (PersistenceTask task : pending) {
			recordFailure(task, new IllegalStateException("Persistence thread has stopped"));
			synchronized (task) {
				task.notify();
			}
		}
	}

	/**
	 * Queues persistence job without waiting for it to be done
	 *
	 * @param job	persistence job
	 * @throws InterruptedException 	in case job is interrupted
	 */
	private void invoke(PersistenceTask job) throws InterruptedException {
		synchronized (job) {
			synchronized (persistenceTasks) {
				persistenceTasks.add(job);
				persistenceTasks.notify();
			}
		}
	}

	/**
	 * Adds message to receiver queue. If receiver id is null, message added to
	 * the default queue. Message can be persisted.
	 *
	 * @param message	message to be queued
	 * @param priority	priority of message
	 * @param timeOut	timeout of message in seconds, negative value means never timeout
	 * @param receiverId		receiver id, or null for default
	 * @param persist	whether message should be persisted
	 * @throws Exception	if posting message interrupted
	 */
	public void postMessage(Object message, Integer priority, long timeOut, Integer receiverId, boolean persist) throws Exception {
		if (closed)
			return;
		ByteArrayOutputStream baou = new ByteArrayOutputStream();
		// Serialization is done one message at a time, on a local buffer.
		synchronized (this) { // serialization is done one message at a time
			JBossObjectOutputStream oos = new JBossObjectOutputStream(baou);
			try {
				oos.writeObject(message);
				oos.flush();
			} finally {
				oos.close();
			}
		} //end sync block
		byte[] serializedObject = baou.toByteArray();

		if (receiverId == null)
			receiverId = 0;

		// A timeout in seconds becomes an absolute expiry, e.g. 30 becomes now + 30000 ms;
		// negative means it never expires.
		if (timeOut < 0)
			timeOut = Long.MAX_VALUE;
		else
			timeOut = System.currentTimeMillis() + timeOut * 1000;

		// only objects to be persisted are moved into persistence thread
		QueueObject queueObject = new QueueObject(serializedObject, priority, timeOut, receiverId, persist);
		// Persisted messages are stored before they enter the in-memory queue.
		if (persist)
			invokeAndWait(getInsertJob(queueObject));
		if (logger.isLoggable(Level.FINE))
			logger.fine(String.format("Posting message of type %1$s to queue for receiver %2$d", message.getClass().getSimpleName(), receiverId));
		queueObject = appendMessage(queueObject, receiverId);
	}

	/**
	 * Returns persistence job for new queue object
	 * @param object	new persistable queue object
	 *
	 * @return persistence job for new queue object
	 */
	protected abstract PersistenceTask getInsertJob(QueueObject object);

	/**
	 * Appends message to message queue
	 * @param queueObject	instance of queue object
	 * @param receiverId	receiver id
	 *
	 * @return appended queue object
	 */
	private QueueObject appendMessage(QueueObject queueObject, Integer receiverId) {
		synchronized (queueMap) {
			ReceiverQueue receiverQueue = getReceiverQueue(receiverId);
			receiverQueue.putQueueObject(queueObject);
		}
		return queueObject;
	}

	/**
	 * Appends already persistent message to message queue
	 * @param id	object id
	 * @param serializedObject	serialized object
	 * @param priority		priority
	 * @param receiverId	receiver id
	 * @param expires		timestamp of when object expires
	 * @param persisted	true if persisted
	 */
	protected void appendMessage(Long id, byte[] serializedObject, Integer priority, Integer receiverId, long expires, boolean persisted) {
		appendMessage(new QueueObject(id, serializedObject, priority, expires, receiverId, persisted), receiverId);
	}

	/**
	 * Puts queue object back into receiver queue
	 *
	 * @param object		queue object to be appended
	 * @param receiverId	receiver id
	 */
	public void returnBackToQueue(QueueObject object, Integer receiverId) {
		synchronized (queueMap) {
			ReceiverQueue receiverQueue = getReceiverQueue(receiverId);
			receiverQueue.putQueueObject(object);
		}
	}

	/**
	 * Gets receiver queue, creating it if missing
	 * @param receiverId	receiver id
	 *
	 * @return receiver queue
	 */
	private ReceiverQueue getReceiverQueue(Integer receiverId) {
		// Must be called while holding the queueMap lock.
		ReceiverQueue receiverQueue = queueMap.get(receiverId);
		if (receiverQueue == null) {
			receiverQueue = new ReceiverQueue();
			queueMap.put(receiverId, receiverQueue);
		}
		return receiverQueue;
	}

	/**
	 * Closes message queue
	 */
	public void close() {
		// The persistence thread is interrupted; queued jobs are dropped, and callers waiting in
		// invokeAndWait are woken with a failure.
		closed = true;
		persistenceThread.interrupt();
	}

	/**
	 * Initialization of message queue
	 * @throws Exception	if message queue cannot be initialized
	 */
	protected void initializeQueue() throws Exception {
		closed = false;
	}

	/**
	 * Describes message queue per receiver
	 *
	 */
	class ReceiverQueue {
		TreeSet<QueueObject> normalQueue = new TreeSet<QueueObject>();
		long normalQueueLength = 0;
		TreeSet<QueueObject> priorityQueue = new TreeSet<QueueObject>();

		/**
		 * Normal messages are capped at 32 MB of payload held in memory; past that, a persisted
		 * message keeps only its id and is reloaded when popped. Non-persisted ones are kept
		 * anyway and are not counted.
		 */
		void putQueueObject(QueueObject queueObject) {
			if (queueObject.getPriority() == 0) {
				normalQueue.add(queueObject);
				if (queueObject.getSerializedObject() != null) {
					if (queueObject.getSerializedObject().length + normalQueueLength < _32MB)
						normalQueueLength += queueObject.getSerializedObject().length;
					else if (queueObject.isPersisted())
						queueObject.serializedObject = null;
				}
			} else
				priorityQueue.add(queueObject);
		}

		public boolean isEmpty() {
			return normalQueue.isEmpty() && priorityQueue.isEmpty();
		}

		/**
		 * Priority messages are always served before any normal message.
		 */
		public QueueObject next() {
			if (!priorityQueue.isEmpty())
				return priorityQueue.first();
			else
				return normalQueue.first();
		}

		void removeFromQueue(QueueObject result) {
			if (result.getPriority() == 0) {
				normalQueue.remove(result);
				// Only held payloads are subtracted, matching what putQueueObject added, though a
				// payload kept beyond the cap was never counted.
				if (result.getSerializedObject() != null)
					normalQueueLength -= result.getSerializedObject().length;
			} else
				priorityQueue.remove(result);
		}
	}

	/**
	 * Runs queued persistence jobs one after another
	 *
	 */
	class PersistenceThread extends Thread {

		PersistenceThread() {
			super(new ThreadGroup("Monitor messaging"), "Persistence thread");
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				PersistenceTask task = null;
				try {
					synchronized (persistenceTasks) {
						// One wait per loop; a task added before this check is taken without
						// waiting.
						if (persistenceTasks.isEmpty())
							persistenceTasks.wait();
						task = persistenceTasks.remove(0); // retrieve next job for processing
					}
					task.run(); // runs retrieved job
				} catch (InterruptedException ex) {
					// thread interrupted exit
					recordFailure(task, ex);
					interrupt();
				} catch (Exception ex) {
					// failed job is abandoned
					ex.printStackTrace();
					recordFailure(task, ex);
				}
				// runner is notified to proceed
				if (task != null)
					synchronized (task) {
						task.notify();
					}
			}
			releasePendingTasks();
		}
	}

	public interface PersistenceTask {

		/**
		 * Runs specific task in context of persistence thread.
		 *
		 * @throws Exception if task cannot be done
		 */
		void run() throws Exception;
	}
}
