/*
 * Gets its connection from a JNDI DataSource and closes it when idle. The constructor loads stored
 * messages through initializeQueue, then starts a timer task that closes the connection after
 * seven idle minutes. The next lockConnection reopens it.
 */
package com.braritro.powerpro.internet.mserver.queue;

import java.sql.Connection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class MessageQueueDatasource extends MessageQueueDatabase
{
    private String datasource;
    
    public MessageQueueDatasource(String datasource) throws Exception
    {
        this.datasource = datasource;
        this.initializeQueue();
        new ConnectionCloseTask();
    }
    
    /**
     * Time of the last checkConnection call, used as the idle mark.
     */
    private long lastCheck;
    
    @Override
    protected void checkConnection() throws Exception
    {
        if(this.getConnection() == null)
        {
            InitialContext context = new InitialContext();
            DataSource ds = (DataSource)context.lookup(this.datasource);
            Connection con = ds.getConnection();
            // Auto-commit is off because commits come from the CommitTask timer.
            con.setAutoCommit(false);
            this.setConnection(con);
        }
        this.lastCheck = System.currentTimeMillis();
    }

    private final Timer timer = new Timer(false);

    /**
     * Runs at once and then every 60 000 ms (the FIVE_MINUTES value). It closes the connection
     * once more than 420 000 ms have passed since checkConnection last ran.
     */
    class ConnectionCloseTask extends TimerTask
    {
        private final int SEVEN_MINUTES = 7 * 60 * 1000;
        private final int FIVE_MINUTES = 60 * 1000;
        
        ConnectionCloseTask()
        {
            MessageQueueDatasource.this.timer.schedule(this, new Date(), FIVE_MINUTES);
        }
        
        @Override
        public void run()
        {
            if(MessageQueueDatasource.this.getConnection() != null && System.currentTimeMillis() - MessageQueueDatasource.this.lastCheck > SEVEN_MINUTES)
            {
                try
                {
                    // lockConnection reopens a connection if one was closed meanwhile, and it is
                    // then closed at once. If lockConnection throws, it has released its slot.
                    MessageQueueDatasource.this.lockConnection();
                    try
                    {
                        MessageQueueDatasource.this.closeConnection();
                    }
                    finally
                    {
                        MessageQueueDatasource.this.unlockConnection();
                    }
                }
                catch(InterruptedException e)
                {
                    return;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }        
    }    
}
