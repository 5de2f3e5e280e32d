package com.braritro.framework;

/**
 * A {@link Thread} whose {@link #run()} method delegates to the
 * {@link #doRun()} method implemented by subclasses.
 * 
 */
public abstract class ServerThread extends Thread {
	/**
	 * Initializes {@link ServerThread}.
	 */
	protected ServerThread() {
		// The thread gets the default name and thread group of the creating thread.
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#Thread(java.lang.String)
	 */
	protected ServerThread(String s) {
		super(s);
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#Thread(java.lang.ThreadGroup, java.lang.String)
	 */
	protected ServerThread(ThreadGroup tg, String s) {
		super(tg, s);
	}

	/**
	 * Calls the {@link #doRun()} method.
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		// Declared final so subclasses cannot bypass doRun; whatever doRun throws ends this
		// thread.
		doRun();
	}

	/**
	 * method to implement with the code running in this thread.
	 */
	protected abstract void doRun();
}
