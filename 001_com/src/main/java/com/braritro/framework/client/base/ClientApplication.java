/*
 * Abstract base for the client application. It holds the session manager given at construction;
 * the static getter reaches that manager through the instance ClientApplicationFactory returns,
 * and closing the application calls exit on it.
 */
package com.braritro.framework.client.base;

public abstract class ClientApplication
{

	private SessionManager sessionManager;

	protected ClientApplication(SessionManager sessionManager)
	{
		this.sessionManager = sessionManager;
	}

	protected static ClientApplication getCurrentInstance()
	{
		return ClientApplicationFactory.getClientApplication();
	}

	public static SessionManager getSessionManager()
	{
		return getCurrentInstance().sessionManager;
	}

	protected SessionManager getAppSessionManager()
	{
		return sessionManager;
	}

	public abstract void startApplication() throws InitializationException;

	public void closeApplication() throws Exception
	{
		getAppSessionManager().exit();
	}

}
