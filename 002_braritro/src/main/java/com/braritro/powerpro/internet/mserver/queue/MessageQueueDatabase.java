package com.braritro.powerpro.internet.mserver.queue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the base class for all MessageQueue flavors that uses a
 * database storage
 * 
 */
public abstract class MessageQueueDatabase extends MessageQueue {
    private static final Logger logger =
            Logger.getLogger(MessageQueueDatabase.class.getName());
    private Connection connection;

    protected Connection getConnection() {
        return connection;
    }

    protected void setConnection(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void close() {
        super.close();
        // Under the connection lock, with a final commit of what still waits for the timer.
        try {
            lockConnection();
            try {
                timer.cancel();
                connection.commit();
            } finally {
                closeConnection();
                unlockConnection();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Final commit failed", ex);
        }
    }

    @Override
    protected PersistenceTask getInsertJob(QueueObject queueObject) {
        return new InsertJob(queueObject);
    }

    /**
     * An implementation of {@link PersistenceTask} for workingWith the database
     */
    abstract class DatabaseJob implements PersistenceTask {
        /**
         * Get the actual work done here
         */
        protected abstract void runTask() throws SQLException;

        /**
         * Run the task, reopening the connection and retrying up to five
         * times on SQL errors
         */
        @Override
        public void run() throws Exception {
            int exceptions = 0;
            while (exceptions < 5) {
                lockConnection();
                try {
                    try {
                        runTask();
                    } catch (SQLException ex) {
                        // Keep earlier changes that still await the timer commit.
                        try {
                            connection.commit();
                        } catch (SQLException commitEx) {
                        }
                        closeConnection();
                        Thread.sleep(100);
                        // Reconnects before counting the failure, so the next attempt starts on a
                        // fresh connection and freshly prepared statements. After five failures
                        // the last error is thrown to the caller.
                        checkConnection();
                        exceptions++;
                        if (exceptions >= 5) {
                            throw ex;
                        }
                        continue;
                    }
                    // Commits are deferred to the timer: one second after the last change, or when
                    // the shared counter is a multiple of the divider. Inserts use a divider of
                    // 10000, so they are mostly committed by the idle rule.
                    timer.schedule(new CommitTask(10000), 1050);
                    return;
                } finally {
                    unlockConnection();
                }
            }
        }
    }

    /**
     * Timer is necessary to commit changes made to the database.
     */
    private final Timer timer = new Timer(false);

    /**
     * A class that retrieves dependent message from the database and
     * returns the object with the serialized data embedded
     * 
     */
    class LoadJob extends DatabaseJob {
        private QueueObject queueObject;

        LoadJob(QueueObject queueObject) {
            this.queueObject = queueObject;
        }

        /**
         * Reads the message blob into the queue object, preparing the
         * shared select statement on first use
         */
        @Override
        public void runTask() throws SQLException {
            // The statement is cached per queue and dropped by closeConnection, so it is prepared
            // again after every reconnect.
            if (selectStatement == null) {
                selectStatement =
                    connection
                            .prepareStatement("select MESSAGE_BLOB from MESSAGES_QUEUE where ID = ?");
            }
            selectStatement.setLong(1, queueObject.getId());
            ResultSet rs = selectStatement.executeQuery();
            try {
                // If no row matches the id, serializedObject is left unchanged; if several match,
                // the last one wins.
                while (rs.next()) {
                    queueObject.serializedObject = rs.getBytes(1);
                }
            } finally {
                rs.close();
            }
        }
    }

    /**
     * Obtain a persistence job for loading the serialized message out
     */
    @Override
    protected PersistenceTask getLoadJob(QueueObject result) {
        return new LoadJob(result);
    }

    /**
     * An implementation of {@link PersistenceTask} for workingWith the database
     */
    class DeleteJob extends DatabaseJob {
        private Long messageId;

        DeleteJob(Long messageId) {
            this.messageId = messageId;
        }

        /**
         * Deletes the message row, preparing the shared delete statement on
         * first use
         */
        @Override
        public void runTask() throws SQLException {
            if (deleteStatement == null) {
                deleteStatement =
                    connection
                            .prepareStatement("delete from MESSAGES_QUEUE where id = ?");
            }
            deleteStatement.setLong(1, messageId);
            deleteStatement.execute();
            // Deletes schedule their own commit with a divider of 100, on top of the one run()
            // schedules after success, so they are committed more often than inserts.
            timer.schedule(new CommitTask(100), 1050);
        }
    }

    /**
     * Obtain a persistence job for deleting objects from the database
     */
    @Override
    protected PersistenceTask getDeleteJob(Long messageId) {
        return new DeleteJob(messageId);
    }

    /**
     * Retrieve persisted messages from the database
     */
    @Override
    protected void initializeQueue() throws Exception {
        lockConnection();
        Long id = null;
        try {
            PreparedStatement ps =
                connection.prepareStatement("select max(id) from MESSAGES_QUEUE");
            try {
                ResultSet rs = ps.executeQuery();
                try {
                    while (rs.next()) {
                        // max(id) on an empty table yields SQL NULL, which getLong reads as 0.
                        // wasNull tells that case apart from a real maximum of 0, so an empty
                        // table starts ids at 0 and a maximum of 41 starts them at 42.
                        id = rs.getLong(1) + 1;
                        if (rs.wasNull()) {
                            id = null;
                        }
                    }
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }

            if (id == null) {
                id = 0L;
            } else {
                logger.log(Level.FINE, "Loading persisted messages");
                ps =
                    connection
                            .prepareStatement("select ID, EXPIRES, PRIORITY, RECEIVER from MESSAGES_QUEUE where expires > ?");
                try {
                    ps.setLong(1, System.currentTimeMillis());
                    ResultSet rs = ps.executeQuery();
                    try {
                        while (rs.next()) {
                            Long messageId = rs.getLong(1);
                            appendMessage(messageId, null, rs.getInt(3),
                                rs.getInt(4), rs.getLong(2), true);
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }

                logger.log(Level.FINE, "Removing expired messages");
                ps =
                    connection
                            .prepareStatement("delete from MESSAGES_QUEUE where expires < ?");
                try {
                    ps.setLong(1, System.currentTimeMillis());
                    ps.execute();
                } finally {
                    ps.close();
                }

                // The loading and purging happen inside the lock and are committed together before
                // the lock is released.
                connection.commit();
            }
        } finally {
            unlockConnection();
        }
        // Set after the lock is released and before the base initialization, so new ids start past
        // every stored id.
        QueueObject.idGenerator = id;
        super.initializeQueue();
    }

    /**
     * This method is responsible in implementing a mechanism to assure that
     * the connection is ready for use. This involves, but isn't limited to
     * reopening the connection if necessary.
     */
    protected abstract void checkConnection() throws Exception;

    /**
     * Updated by each CommitTask constructor, so it tracks the time of the latest scheduled
     * change, not the time the commit runs.
     */
    private long lastChange = System.currentTimeMillis();

    /**
     * Static, so every queue instance advances the same counter.
     */
    private static int counter = 0;

    class CommitTask extends TimerTask {
        private int counterDivider;

        CommitTask(int counterDivider) {
            lastChange = System.currentTimeMillis();
            this.counterDivider = counterDivider;
        }

        @Override
        public void run() {
            counter++;
            // Commits if more than one second has passed since the last change, or on every
            // counterDivider-th task run, e.g. every 100th run for delete tasks.
            if (System.currentTimeMillis() - lastChange > 1000
                    || counter % counterDivider == 0) {
                try {
                    lockConnection();
                    try {
                        connection.commit();
                    } finally {
                        unlockConnection();
                    }
                } catch (Exception ex) {
                    // Don't care much about this one..
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Since most databases allow for only one connection at a time to run
     * commands, make sure that they only run them one at a time
     */
    protected void lockConnection() throws Exception {
        synchronized (connectionLock) {
            // A counter guarded by a monitor instead of a reentrant lock: a thread that already
            // holds it and calls lockConnection again would block forever.
            while (lock > 0) {
                connectionLock.wait();
            }
            lock++;
        }
        try {
            // Runs outside the monitor, so other threads wait only on the counter while the
            // connection is checked or reopened.
            checkConnection();
        } catch (Exception ex) {
            // Releases the slot if the check fails and wakes a waiting thread.
            unlockConnection();
            throw ex;
        }
    }

    private int lock = 0;

    private final Object connectionLock = new Object();

    private PreparedStatement deleteStatement;

    private PreparedStatement insertStatement;

    private PreparedStatement selectStatement;

    /**
     * Unlock the connection
     */
    protected void unlockConnection() {
        synchronized (connectionLock) {
            lock--;
            // A single notify is enough because each waiter takes the only slot.
            connectionLock.notify();
        }
    }

    /**
     * Close the connection
     */
    protected void closeConnection() {
        // Each close is tried separately and errors are ignored, so one failing statement does not
        // keep the others or the connection open. The fields are cleared so that later jobs
        // prepare their statements again.
        try {
            if (deleteStatement != null) {
                deleteStatement.close();
            }
        } catch (SQLException e) {
        }
        deleteStatement = null;
        try {
            if (insertStatement != null) {
                insertStatement.close();
            }
        } catch (SQLException e) {
        }
        insertStatement = null;
        try {
            if (selectStatement != null) {
                selectStatement.close();
            }
        } catch (SQLException e) {
        }
        selectStatement = null;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
        }
        connection = null;
    }

    /**
     * An implementation of {@link PersistenceTask} that inserts messages
     * into the database
     */
    class InsertJob extends DatabaseJob {
        private QueueObject queueObject;

        InsertJob(QueueObject queueObject) {
            this.queueObject = queueObject;
        }

        /**
         * Persists the message into the data base
         */
        @Override
        public void runTask() throws SQLException {
            if (insertStatement == null) {
                insertStatement =
                    connection
                            .prepareStatement("INSERT INTO MESSAGES_QUEUE(ID, MESSAGE_BLOB, EXPIRES, PRIORITY, RECEIVER) VALUES(?, ?, ?, ?, ?)");
            }
            insertStatement.setLong(1, queueObject.getId());
            insertStatement.setBytes(2, queueObject.getSerializedObject());
            insertStatement.setLong(3, queueObject.expires);
            insertStatement.setInt(4, queueObject.getPriority());
            insertStatement.setInt(5, queueObject.getReceiverId());
            insertStatement.execute();
        }

    }
}
