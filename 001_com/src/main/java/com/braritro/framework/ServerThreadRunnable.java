package com.braritro.framework;

/**
 * A {@link Runnable} whose {@link #run()} method delegates to the
 * {@link #doRun()} method implemented by subclasses.
 * 
 */
public abstract class ServerThreadRunnable implements Runnable {

	/**
	 * Calls the {@link #doRun()} method.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Final so every implementation's logic lives in doRun.
		doRun();
	}

	/**
	 * method to implement with the code to run.
	 */
	protected abstract void doRun();
}
