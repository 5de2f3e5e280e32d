package com.braritro.framework;

/**
 * {@link ServerThread} class created from a basic {@link Runnable}.
 * @see ServerThread
 * 
 */
public class ServerThreadRunner extends ServerThread {

	/**
	 * Stored as given; a null runnable is only noticed when doRun runs and throws a
	 * NullPointerException.
	 */
	private final Runnable runnable;
	
	/**
	 * Constructs a new ServerThreadRunner from a simple {@link Runnable}.
	 * All parameters for creating this {@link ServerThreadRunner} are
	 * those that are usual for a {@link Thread}.
	 * @param runnable the {@link Runnable} containing the code
	 *        running in this thread.
	 */
	public ServerThreadRunner(Runnable runnable) {
		super();
		this.runnable = runnable;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#Thread(java.lang.Runnable, java.lang.String)
	 */
	public ServerThreadRunner(Runnable runnable, String s) {
		super(s);
		this.runnable = runnable;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#Thread(java.lang.ThreadGroup, java.lang.Runnable, java.lang.String)
	 */
	public ServerThreadRunner(ThreadGroup tg, Runnable runnable, String s) {
		// The runnable is not passed to Thread, so Thread.run never calls it; run is final and
		// reaches it only through doRun.
		super(tg, s);
		this.runnable = runnable;
	}

	/**
	 * Call the {@link Runnable#run()} method from the initializer {@link Runnable}.
	 * @see com.braritro.framework.ServerThread#doRun()
	 */
	@Override
	protected void doRun() {
		// Runs on this thread; any exception thrown here ends the thread.
		runnable.run();
		
	}
}
