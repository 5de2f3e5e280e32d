package com.braritro.framework.client.logger;

import java.io.Serializable;

/**
 * Class for grouped logs. Contain information about statement that has been written to log.
 */
public class LogObject implements Serializable {

	/**
	 * Fixed serial version keeps logs written by one build readable by another while the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = -3478114944383037133L;

	/**
	 * Log statement
	 */
	public final String messageString;
	
	/**
	 * Created log's exception throwable
	 */
	public final Throwable throwable;
	
	/**
	 * Account id for which log is added
	 */
	public final Integer accountId; 
	
	/**
	 * Name of thread, which adds the log
	 */
	public final String threadName;

	/**
	 * Class constructor.
	 * @param message log string
	 * @param accountId account id, which owns the log
	 * @param threadName name of the current thread
	 * @param throwable throwable object that can be passed to log (can be <code>null</code>)
	 */
	public LogObject(String message, Integer accountId, String threadName, Throwable throwable) {
		// All fields are final, so a log object never changes after it is built.
		this.accountId = accountId;
		this.messageString = message;
		this.throwable = throwable;
		this.threadName = threadName;
	}
	
	/**
	 * Gets string presentation of current log object
	 * @return string presentation of the log in format <code>Account: AccountId, Log message: LogString</code>
	 */
	@Override
	public String toString() {
		// %1$d prints "null" when accountId is null; the throwable's toString (class name and
		// message) is appended after the log string, with no stack trace.
		return String.format("Account: %1$d, Log message: %2$s", accountId,
				messageString + (throwable != null ? " Exception message: " + throwable.toString() : ""));
	}
}
