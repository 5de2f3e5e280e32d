/*
 * Runs tc commands through LinuxRuntime, either one by one or fed to a single "tc -b -" batch.
 * Between lockBatchExecution and its matching unlockBatchExecution, runTcBatchCommand only appends
 * lines to a per-thread buffer. The outermost unlock then sends that buffer as one batch between
 * startTcBatch and closeTcBatch. Lock calls nest through a per-thread counter, and when
 * debugModeTC is set, batching is skipped and each line runs as its own tc command.
 */
package com.braritro.powerpro.gateway.tc;

import com.braritro.powerpro.monitorserver.util.BatchException;
import com.braritro.powerpro.gateway.util.LinuxRuntime;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

public class TCUtil
{
	public static final int INGRESS = 1;
	public static final int EGRESS = 2;
	private final static Logger LOGGER = Logger.getLogger(TCUtil.class.getName());
	private static final String TC_BATCH = "tc -b -";
	@Inject protected LinuxRuntime runtime;
	protected boolean debugModeTC=false;

	private ThreadLocal<StringBuilder> lockedBatches = new ThreadLocal<StringBuilder>()
	{
		@Override
		public StringBuilder initialValue()
		{
			return new StringBuilder();
		}
	};

	/**
	 * Counts how deeply lock calls are nested on the current thread; 0 means commands run at once.
	 */
	private ThreadLocal<Integer> batchLock = new ThreadLocal<Integer>()
	{
		@Override
		protected Integer initialValue()
		{
			return 0;
		}
	};

	/**
	 * Set when a thread's outermost lock is taken, and used only for the elapsed-time log line.
	 */
	private long lockTime;

	protected TCUtil()
	{
	}

	protected void lockBatchExecution()
	{
		if (!debugModeTC)
		{
			synchronized (this)
			{
				if (batchLock.get() == 0)
				{
					lockTime = System.currentTimeMillis();
				}
				batchLock.set(batchLock.get()+1);
			}
		}
	}

	protected void unlockBatchExecution() throws IOException, BatchException
	{
		if (!debugModeTC)
		{
			synchronized (this)
			{
				batchLock.set(batchLock.get()-1);
				if (batchLock.get() == 0)
				{
					// An unlock with nothing queued returns without starting a batch.
					if (lockedBatches.get().length() == 0)
					{
						return;
					}
					LOGGER.info(String.format("Time to complete batch generation %1$d sec.", (System.currentTimeMillis()-lockTime)/1000));
					String queued = lockedBatches.get().toString();
					// The queue is cleared before it runs, so a failed batch is not sent again.
					lockedBatches.remove();
					// The counter is already 0 here, so startTcBatch and closeTcBatch go ahead
					// instead of returning early as they would inside a lock.
					startTcBatch();
					try
					{
						runTcBatchCommand(queued);
					}
					finally
					{
						closeTcBatch();
					}
				}
			}
		}
	}

	protected void closeTcBatch() throws IOException
	{
		if (LOGGER.isLoggable(Level.FINER))
		{
			LOGGER.finer("Close TC batch");
		}
		if (!debugModeTC)
		{
			synchronized (this)
			{
				// Inside a lock the batch stays open, because queued lines are only sent at the
				// outermost unlock.
				if (batchLock.get() > 0)
				{
					return;
				}
			}
		}
		runtime.closeBatch(TC_BATCH);
	}

	public List<String> executeTc(String commandOptions, long timeOut) throws IOException
	{
		if (LOGGER.isLoggable(Level.FINER))
		{
			LOGGER.finer(commandOptions);
		}
		return runtime.executeCommand("tc " + commandOptions,null,timeOut,false);
	}
	

	protected void executeTc(String commandOptions) throws IOException
	{
		if (LOGGER.isLoggable(Level.FINER))
		{
			LOGGER.finer(commandOptions);
		}
		runtime.executeCommand("tc " + commandOptions);
	}

	protected void runTcBatchCommand(String commandLine) throws IOException
	{
		if (LOGGER.isLoggable(Level.FINER) && !debugModeTC)
		{
			LOGGER.finer(commandLine);
		}
		
		if (!debugModeTC)
		{
			synchronized (this)
			{
				if (batchLock.get() > 0)
				{
					if (lockedBatches.get().length() > 0)
					{
						lockedBatches.get().append(System.getProperty("line.separator"));
					}
					lockedBatches.get().append(commandLine);
					return;
				}
			}

			// If the runtime does not accept the line as a batch command, it is run as a
			// standalone tc command instead.
			if(!runtime.runBatchCommand(TC_BATCH,commandLine))
			{
				executeTc(commandLine);
			}
		}		
		else
		{
			executeTc(commandLine);
		}
	}

	protected void startTcBatch() throws IOException, BatchException
	{
		if (!debugModeTC)
		{
			if (LOGGER.isLoggable(Level.FINER))
			{
				LOGGER.finer("Start TC batch");
			}
			synchronized (this)
			{
				if (batchLock.get() > 0)
				{
					return;
				}
			}
			runtime.startBatch(TC_BATCH);
		}
	}

	protected List<String> executeIpTables(String commandOptions) throws IOException
	{
		return runtime.executeCommand("/sbin/iptables " + commandOptions,null,0,true);
	}
}
