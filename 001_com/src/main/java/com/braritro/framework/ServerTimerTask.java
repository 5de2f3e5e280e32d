package com.braritro.framework;

import java.util.TimerTask;

/**
 * Allows to encapsulate a timer method whose {@link #run()} delegates to
 * {@link #doRun()}, as it is done in {@link ServerThread}.
 * 
 */
public abstract class ServerTimerTask extends TimerTask {

	/**
	 * Calls the {@link #doRun()} abstract method to be redefined.
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public final void run() {
		// Final so TimerTask scheduling always reaches doRun; an exception thrown here also
		// cancels the owning Timer.
		doRun();
	}

	/**
	 * Method to be redefined with the code to run.
	 */
	protected abstract void doRun();
}
