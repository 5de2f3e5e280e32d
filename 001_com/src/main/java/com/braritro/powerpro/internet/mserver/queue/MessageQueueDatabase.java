/*
 * Stores queued messages in a MESSAGES_QUEUE table over one JDBC connection, which is committed on
 * a timer rather than after each statement. initializeQueue restores the id counter and the
 * unexpired rows, leaving their payloads for LoadJob, then opens the queue. Insert, load and
 * delete jobs share DatabaseJob's retry loop and keep one lazily prepared statement each. Each
 * successful job schedules a CommitTask. lockConnection and unlockConnection allow one holder at a
 * time, and lockConnection calls the subclass's checkConnection to reopen the connection after
 * closeConnection.
 */
package com.braritro.powerpro.internet.mserver.queue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MessageQueueDatabase extends MessageQueue
{
    private static final Logger logger = Logger.getLogger(MessageQueueDatabase.class.getName());
    
    /**
     * Null after closeConnection until checkConnection sets a new one.
     */
    private Connection connection;
    
    protected Connection getConnection()
    {
        return this.connection;
    }

    protected void setConnection(Connection connection)
    {
        this.connection = connection;
    }

    /**
     * Closes the queue first. Then, under the connection lock, it cancels the commit timer,
     * commits outstanding work and closes the connection; errors are only logged.
     */
    @Override
    public void close()
    {
        super.close();
        try
        {
            this.lockConnection();
            try
            {
                this.timer.cancel();
                this.connection.commit();
            }
            finally
            {
                this.closeConnection();
                this.unlockConnection();
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING, "Final commit failed", ex);
        }
    }
    
    @Override
    protected PersistenceTask getInsertJob(QueueObject queueObject)
    {
        return new InsertJob(queueObject);
    }
    
    /**
     * Runs one statement under the connection lock, with retry; runTask always runs while the lock
     * is held.
     */
    abstract class DatabaseJob implements MessageQueue.PersistenceTask
    {
        protected abstract void runTask() throws SQLException;
        
        @Override
        public void run() throws Exception
        {
            // Retries a failing statement up to 5 times, discarding and reopening the connection
            // after each SQLException. After the fifth failure the error goes to the caller.
            int e = 0;
            while(true)
            {
                MessageQueueDatabase.this.lockConnection();
                try
                {
                    try
                    {
                        this.runTask();
                    }
                    catch(SQLException ex)
                    {
                        // Keeps earlier changes that still wait for the timer commit.
                        try
                        {
                            MessageQueueDatabase.this.connection.commit();
                        }
                        catch(SQLException commitEx)
                        {
                        }
                        MessageQueueDatabase.this.closeConnection();
                        Thread.sleep(100);
                        // Reopens the connection while the lock is still held, so the retry
                        // prepares fresh statements.
                        MessageQueueDatabase.this.checkConnection();
                        if(++ e >= 5)
                            throw ex;
                        continue;
                    }
                    // The commit is deferred: the task fires 1050 ms later and commits if no newer
                    // CommitTask was created in the last second, or if the shared counter hits a
                    // multiple of 10000.
                    MessageQueueDatabase.this.timer.schedule(new CommitTask(10000), 1050);
                }
                finally
                {
                    MessageQueueDatabase.this.unlockConnection();
                }

                return;
            }
        }
    }
    
    /**
     * Non-daemon timer that runs CommitTasks; close cancels it.
     */
    private final Timer timer = new Timer(false);

    @Override
    protected PersistenceTask getLoadJob(QueueObject result)
    {
        return new LoadJob(result);
    }
    
    @Override
    protected PersistenceTask getDeleteJob(Long messageId)
    {
        return new DeleteJob(messageId);
    }
    
    /**
     * Deletes one row by id. It schedules its own CommitTask with divider 100, in addition to the
     * one DatabaseJob.run schedules after success.
     */
    class DeleteJob extends DatabaseJob
    {
        private Long messageId;
        
        DeleteJob(Long messageId)
        {
            this.messageId = messageId;
        }
        
        @Override
        public void runTask() throws SQLException
        {
            if(MessageQueueDatabase.this.deleteStatement == null)
                MessageQueueDatabase.this.deleteStatement = MessageQueueDatabase.this.connection.prepareStatement("delete from MESSAGES_QUEUE where id = ?");
            MessageQueueDatabase.this.deleteStatement.setLong(1, messageId);       
            MessageQueueDatabase.this.deleteStatement.execute();
            MessageQueueDatabase.this.timer.schedule(new CommitTask(100), 1050);
        }
    }
    
    /**
     * Fills the queue object's payload from its row; with no matching row the payload stays null.
     */
    class LoadJob extends DatabaseJob
    {
        private QueueObject queueObject;
    
        LoadJob(QueueObject queueObject)
        {
            this.queueObject = queueObject;
        }
        
        @Override
        public void runTask() throws SQLException
        {
            if(MessageQueueDatabase.this.selectStatement == null)
                MessageQueueDatabase.this.selectStatement = MessageQueueDatabase.this.connection.prepareStatement("select MESSAGE_BLOB from MESSAGES_QUEUE where ID = ?");

            MessageQueueDatabase.this.selectStatement.setLong(1, queueObject.getId());
            ResultSet rs = MessageQueueDatabase.this.selectStatement.executeQuery();
            try
            {
                while(rs.next())
                    this.queueObject.serializedObject = rs.getBytes(1);
            }
            finally
            {
                rs.close();
            }            
        }
    }
    
    /**
     * Writes the id, payload, expiry in epoch milliseconds, priority and receiver as one row.
     */
    class InsertJob extends DatabaseJob
    {
        private QueueObject queueObject;

        InsertJob(QueueObject queueObject)
        {
            this.queueObject = queueObject;
        }
        
        @Override
        public void runTask() throws SQLException
        {
            if(MessageQueueDatabase.this.insertStatement == null)
                MessageQueueDatabase.this.insertStatement = MessageQueueDatabase.this.connection.prepareStatement("insert into MESSAGES_QUEUE(ID, MESSAGE_BLOB, EXPIRES, PRIORITY, RECEIVER) values(?, ?, ?, ?, ?)");

            MessageQueueDatabase.this.insertStatement.setLong(1, queueObject.getId());
            MessageQueueDatabase.this.insertStatement.setBytes(2, queueObject.getSerializedObject());
            MessageQueueDatabase.this.insertStatement.setLong(3, queueObject.expires);
            MessageQueueDatabase.this.insertStatement.setInt(4, queueObject.getPriority());
            MessageQueueDatabase.this.insertStatement.setInt(5, queueObject.getReceiverId());       

            MessageQueueDatabase.this.insertStatement.execute();
        }
    }

    
    /**
     * Runs before the queue opens and uses the connection directly, not the persistence thread.
     * The next id is max(id)+1, or 0 for an empty table. For a non-empty table, unexpired rows are
     * queued without payload, expired rows are deleted, and both steps are committed. The id
     * counter is set before super.initializeQueue opens the queue.
     */
    @Override
    protected void initializeQueue() throws Exception
    {
        this.lockConnection();
        Long id = null;
        try
        {
            PreparedStatement ps = this.connection.prepareStatement("select max(id) from MESSAGES_QUEUE");
            try
            {
                ResultSet rs = ps.executeQuery();
                try
                {
                    while(rs.next())
                    {
                        // max over an empty table yields one NULL row, which getLong reads as 0;
                        // wasNull then turns the result back into null after the increment.
                        id = rs.getLong(1);
                        ++id;
                        if(rs.wasNull())
                            id = null;
                    }

                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                ps.close();
            }
            if(id == null)
                id = 0L;
            else
            {
                logger.log(Level.FINE, "Loading persisted messages");
                ps = this.connection.prepareStatement("select ID, EXPIRES, PRIORITY, RECEIVER from MESSAGES_QUEUE where expires > ?");
                try
                {
                    ps.setLong(1, System.currentTimeMillis());
                    ResultSet rs = ps.executeQuery();
                    try
                    {
                        while(rs.next())
                        {
                            Long messageId = rs.getLong(1);
                            // Column 3 is priority, 4 is receiver and 2 is expiry; the null
                            // payload means LoadJob fetches the bytes when the message is popped.
                            this.appendMessage(messageId, null, rs.getInt(3), rs.getInt(4), rs.getLong(2), true);
                        }
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    ps.close();
                }
                logger.log(Level.FINE, "Removing expired messages");
                ps = this.connection.prepareStatement("delete from MESSAGES_QUEUE where expires < ?");
                try
                {
                    ps.setLong(1, System.currentTimeMillis());
                    ps.execute();
                }
                finally
                {
                    ps.close();
                }
                this.connection.commit();
            }
        }
        finally
        {
            this.unlockConnection();
        }
        QueueObject.idGenerator = id;
        super.initializeQueue();
    }
    
    protected abstract void checkConnection() throws Exception;

    /**
     * Creation time of the newest CommitTask; each task reads it to detect a quiet second.
     */
    private long lastChange = System.currentTimeMillis();
    /**
     * Shared by all instances and incremented on every CommitTask run.
     */
    private static int counter = 0;
    
    /**
     * Batches commits. Example: a single insert at time T schedules one task, which runs at
     * T+1050, sees lastChange 1050 ms old and commits. With a job every 500 ms, each run sees
     * lastChange far less than 1000 ms old, so commits happen only when counter reaches a multiple
     * of the divider.
     */
    class CommitTask extends TimerTask
    {
        private int counterDivider;
        
        CommitTask(int counterDivider)
        {
            MessageQueueDatabase.this.lastChange = System.currentTimeMillis();
            this.counterDivider = counterDivider;
        }
        
        @Override
        public void run()
        {
            MessageQueueDatabase.counter++;

            if(System.currentTimeMillis() - MessageQueueDatabase.this.lastChange > 1000 || MessageQueueDatabase.counter % this.counterDivider == 0)
            {
                try
                {
                    MessageQueueDatabase.this.lockConnection();
                    try
                    {
                        MessageQueueDatabase.this.connection.commit();
                    }
                    finally
                    {
                        MessageQueueDatabase.this.unlockConnection();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        
    }

    /**
     * Admits one holder at a time and is not reentrant: a second call from the holder waits until
     * someone unlocks. checkConnection runs after the slot is taken, so a connection closed
     * earlier is reopened before use.
     */
    protected void lockConnection() throws Exception
    {
        synchronized(connectionLock)
        {
            while(this.lock > 0)
                this.connectionLock.wait();

            this.lock ++;
        }
        try
        {
            this.checkConnection();
        }
        catch(Exception ex)
        {
            // Releases the slot and wakes a waiter before rethrowing.
            this.unlockConnection();
            throw ex;
        }
    }
    
    /**
     * Number of holders, at most 1, guarded by connectionLock.
     */
    private int lock = 0;
    private final Object connectionLock = new Object();
    /**
     * Prepared on first use for each connection and cleared by closeConnection.
     */
    private PreparedStatement deleteStatement;
    private PreparedStatement insertStatement;
    private PreparedStatement selectStatement;
    
    /**
     * Wakes one thread waiting in lockConnection.
     */
    protected void unlockConnection()
    {
        synchronized(connectionLock)
        {
            this.lock --;
            this.connectionLock.notify();
        }
    }

    /**
     * Closes each cached statement and then the connection, ignoring errors. It nulls them all so
     * the next lock reopens the connection and prepares the statements again. Callers hold the
     * connection lock.
     */
    protected void closeConnection()
    {
        try
        {
            if(this.deleteStatement != null)
            {
                this.deleteStatement.close();
            }
        }
        catch(SQLException e)
        {
        }
        this.deleteStatement = null;
        try
        {
            if(this.insertStatement != null)
            {
                this.insertStatement.close();
            }
        }
        catch(SQLException e)
        {
        }
        this.insertStatement = null;
        try
        {
            if(this.selectStatement != null)
            {
                this.selectStatement.close();
            }
        }
        catch(SQLException e)
        {
        }
        this.selectStatement = null;
        
        try
        {
            if(this.connection != null)
            {
                this.connection.close();
            }
        }
        catch(SQLException e)
        {
        }
        this.connection = null;
    }   
}
