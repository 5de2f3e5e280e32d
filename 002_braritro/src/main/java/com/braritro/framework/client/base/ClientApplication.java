/*
 * Base for a client application that holds its session manager. The static accessors reach the
 * session manager of the instance returned by ClientApplicationFactory, closing the application
 * calls exit on it, and subclasses supply startApplication.
 */
package com.braritro.framework.client.base;

public abstract class ClientApplication {

	private SessionManager sessionManager;

	protected ClientApplication(SessionManager sessionManager) {
		super();
		this.sessionManager = sessionManager;
	}

	protected static ClientApplication getCurrentInstance() {
		return ClientApplicationFactory.getClientApplication();
	}

	public static SessionManager sessionManager() {
		return getCurrentInstance().sessionManager;
	}

	public static SessionManager getSessionManager() {
		return sessionManager();
	}

	protected SessionManager getAppSessionManager() {
		return this.sessionManager;
	}

	public abstract void startApplication() throws InitializationException;

	public void closeApplication() throws Exception {
		getAppSessionManager().exit();
	}

}
