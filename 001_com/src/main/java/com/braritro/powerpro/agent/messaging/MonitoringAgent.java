/*
 * Keeps a socket connection to the monitoring server alive and rebuilds it whenever it breaks.
 * start reads the server address, port and agent identifier from the injected properties and then
 * launches run on its own thread. run connects, retrying every ten seconds, and each connection
 * gets a new ReaderThread and WriterThread. It then polls both threads until either dies, closes
 * the socket, tells the connection listeners, and reconnects. getReaderThread and pause/resume let
 * other components reach the current pair, which is null between connections.
 */
package com.braritro.powerpro.agent.messaging;

import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.agent.BaseServerProperties;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.internet.mserver.queue.QueueObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.net.SocketFactory;

import org.picocontainer.annotations.Inject;

/**
 * This class establishes and maintains connection to the monitoring
 * server. After connection of selected port on selected server it will 
 * start reader and writer threads to exchange messages. 
 *
 */
public class MonitoringAgent implements MessagingAgent, Runnable {
	private final static Logger logger = Logger.getLogger(MonitoringAgent.class.getName());
	//default delay to sleep between checks
	private final static int HUNDRED_MS = 100;
	//default ping time out
	private final static int TEN_SECONDS = 10 * 1000;
	// writer and reader threads
	private WriterThread writerThread;
	/**
	 * Both thread fields are replaced on every connection and are read and written under rwLock.
	 */
	private ReaderThread readerThread;
	@Inject
    private MessageQueue messageQueue;

	/**
	 * Guards readerThread and writerThread so getReaderThread never sees a half-built pair.
	 */
	private final Object rwLock = new Object();

	// The server IP or name
	private String serverAddress = "localhost";

	// The port number
	private int port = 29999;

	private String agentIdentifier = "default";

	private Socket socket;

	private Thread agentThread;

	/**
	 * Notified with connectionLost after each broken connection and with connectionReestablished
	 * after every successful connection but the first.
	 */
	private List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();

	@Inject
	private BaseServerProperties properties;

	@Inject
	private ThreadGroup threadGroup;
	
	public static void main(String args[]) throws Exception {
	    // Stand-alone test harness: the bytes of one serialized String become the loaded content
	    // of every queue object.
	    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try{
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject("TEST STRING OBJECT");
            oos.close();
            baos.close();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }
	    
	    
	    MonitoringAgent ma = new MonitoringAgent();
	    ma.threadGroup = new ThreadGroup("Monitoring agent thread group");
	    ma.properties = new BaseServerProperties() {
            @Override
            protected void displayProductName(){
            }
        };
        // Queue whose insert and delete jobs do nothing and whose load job always returns the
        // bytes prepared above.
        ma.messageQueue = new MessageQueue(){
            {
                initializeQueue();
            }
            @Override
            protected PersistenceTask getLoadJob(final QueueObject result) {
                return new PersistenceTask() {
                    @Override
                    public void run() throws Exception {
                        result.setSerializedObject(baos.toByteArray());
                    }
                };
            }
            
            @Override
            protected PersistenceTask getDeleteJob(final Long messageId) {
                return new PersistenceTask() {
                    @Override
                    public void run() throws Exception {
                    }
                };
            }
            
            @Override
            protected PersistenceTask getInsertJob(final QueueObject queueObject) {
                return new PersistenceTask() {
                    @Override
                    public void run() throws Exception {
                    }
                };
            }
        };
        	    
	    ma.start();
	    int i;
	    // Waits up to 3000 ms on the agent's monitor before posting, giving the connection time to
	    // come up.
	    synchronized (ma) {
	        ma.wait(3000);
	        i = 0;
	    }
	    // Posts 200000 messages, each text ending in its counter value; a failed post is printed
	    // and the loop goes on.
	    for(; i<2*100000; i++){
	        try{
	        ma.messageQueue.postMessage("TEST MESSAGE aasfas;dljf;asdlkf;asldkf';asdlkf';asdlkfas;dlfkas';dlkf'asd;lkfasd';lkfasd;lfkasd;'lkfas';lfk;a'slkfa's;dlkf;a'slkf;'lasdkf;'lasdkf;'alsdkf;'aslkf;'asldkf';alsdkf';alsdkf';asldkf';asldkf';alsdkf;'alsdkf;'lasdkf';alsdkf;'lasdkf;'adlskf;laskdf;'lasdkf;'lasdkf;lasdkf';asdlkf;'aslkdf;'alsdkf;'laskdf';laskdf;'lsadkf;lkasdfpoqwierpoiqwer[poiqwep[roiwqe[proiqwe[proiqwep[oriqwep[oriqwp[]eoi;odlkdfsjgl;ksdfjg;ldsfkjg;ldfskj;glkjwoeirt8uweroiutpowierutopiewrutoiwerutew[irout[erijhgs'kdjgsdkfjg;ldsfkjglsdfkjg;lsdfkjg;lksdfjioewurt[oiwerut[erut[pweroit[powerit[poweir[tpoewiutp[oweirt[poewrit[poeilkdsfjg;lskdfjgl;dkjgs;lkjsdf;lksdjg;lkjgsd'kjgds'lkfjg'sdfkljglkdsfjg;lkdsjfg;lsdkfjl;ksdgfjs;dlkjg;sldfkgjsld;fkgjsd;lkjgd;slkj"+i, 0, 1000*10L, 0, false);
	        }catch(Exception e){
	            e.printStackTrace();
	        }            
        }
	    System.out.println("All messages posted");
	}

	@PostConstruct
	/**
	 * Start main agent thread 
	 */
	public void start() {
		try {
			agentThread = new Thread(threadGroup, this, "Monitoring Agent main thread");
			// Reads settings before the thread starts so run connects with them; on
			// UnknownHostException the thread is never started.
			initializeParameters(properties);
			agentThread.start();
		} catch (UnknownHostException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}		
	}

	/* (non-Javadoc)
	 * @see com.braritro.powerpro.agent.messaging.WriterThread#pause()
	 */
	public void pause() {
		// Does nothing while disconnected; the WriterThread of the next connection starts
		// unpaused.
		if (writerThread != null) {
			writerThread.pause();
		}
	}

	/* (non-Javadoc)
	 * @see com.braritro.powerpro.agent.messaging.WriterThread#restore()
	 */
	public void resume() {
		if (writerThread != null) {
			writerThread.restore();
		}
	}

	/* (non-Javadoc)
	 * @see com.braritro.powerpro.agent.messaging.MessagingAgent#addConnectionListener(com.braritro.powerpro.agent.messaging.ConnectionListener)
	 */
	public void addConnectionListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see com.braritro.powerpro.agent.messaging.MessagingAgent#getReaderThread()
	 */
	public ReaderThread getReaderThread() {
		// Returns null during reconnection and during the handshake, since the field is set only
		// after WriterThread's constructor returns.
		synchronized (rwLock) {
			return readerThread;
		}
	}

	private void initializeParameters(BaseServerProperties properties) throws UnknownHostException {
		String lagetnIdentifier = properties.getAgentIdentifier();
		String lserverAddress = properties.getServerAddress();
		// An empty identifier or address keeps the default, but the port is always taken from the
		// properties.
		if (!StringUtil.isEmpty(lagetnIdentifier))
			setAgentIdentifier(lagetnIdentifier);
		if (!StringUtil.isEmpty(lserverAddress))
			setServerAddress(lserverAddress);
		setPort(properties.getServerPort());
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@SuppressWarnings("SleepWhileInLoop")
	public void run() {
		// Counts successful connections, so listeners hear connectionReestablished from the second
		// connection on.
		int i = 0;
		//main agent loop
		while (! Thread.currentThread().isInterrupted()) {
			try {
				synchronized (rwLock) {
					// Clears the previous pair so callers see no reader or writer until the next
					// connection is ready.
					readerThread = null;
					writerThread = null;
				}
				//loop until connected
				while(! tryConnect()) {
					// Sleeping here throws InterruptedException when stop is called, which leads
					// to the clean-up branch.
					Thread.sleep(TEN_SECONDS);
				}
				Thread.sleep(HUNDRED_MS);
				//process only when it's reconnected
				if (i != 0) {
					for (ConnectionListener listener : listeners) {
						listener.connectionReestablished();
					}
				}
				i++;
				//monitoring loop
				while (writerThread.isAlive() && readerThread.isAlive()) {
					Thread.sleep(HUNDRED_MS);
				}
				//looks like one or both threads have failed, kill both
				if (readerThread.isAlive()) {
					readerThread.interrupt();
				}
				if (writerThread.isAlive()) {
					writerThread.interrupt();
				}
				//close the connection
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				//send connection lost notification to listeners
				for (ConnectionListener listener : listeners) {
					listener.connectionLost();
				}
			} catch (InterruptedException e) {
				//stopping: kill reader and writer threads and close the connection
				if (readerThread != null) {
					readerThread.interrupt();
				}
				if (writerThread != null) {
					writerThread.interrupt();
				}
				// Clean-up on stop: both threads are interrupted and the socket closed, and run
				// returns without notifying listeners.
				closeSocket();
				return;
			}
		}
	}

	private void setAgentIdentifier(String identifier) {
		agentIdentifier = identifier;
	}

	private void setPort(int portParam) {
		port = portParam;
	}

	private void setServerAddress(String address) {
		serverAddress = address;
	}

	@PreDestroy
	/**
	 * Stop main agent thread
	 */
	public void stop() {
		agentThread.interrupt();
	}

	/*
	 * Opens the socket and starts reader and writer threads on it
	 */
	@SuppressWarnings("SleepWhileInLoop")
	private boolean tryConnect() throws InterruptedException {
		try {
			// Any connection failure, such as refused or unreachable, returns false so run retries
			// after ten seconds.
			socket = SocketFactory.getDefault().createSocket(serverAddress, port);
		} catch (IOException ce) {
			return false;
		}
		try {
			// With a 10 s read timeout, ReaderThread wakes regularly to check for interruption.
			socket.setSoTimeout(10 * 1000);
			//create reader thread
			ReaderThread readerThread = new ReaderThread(socket.getInputStream());
			//create writer thread
			WriterThread writerThread = new WriterThread(socket.getOutputStream(), readerThread, agentIdentifier, messageQueue);
			synchronized (rwLock) {
				// Both threads are made visible together and only after the handshake, so the
				// distributor cannot take the server's reply meant for the writer.
				this.readerThread = readerThread;
				this.writerThread = writerThread;
			}
			return true;
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			// Closing the socket also ends a reader thread already started on it.
			closeSocket();
			return false;
		}
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ioe) {
				logger.log(Level.WARNING, ioe.getMessage(), ioe);
			}
		}
	}
}
