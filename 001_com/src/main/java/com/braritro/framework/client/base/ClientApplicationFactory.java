package com.braritro.framework.client.base;

/**
 * Holds the running client application; the application hands itself in when it starts.
 */
public class ClientApplicationFactory {

	/**
	 * Unset until the application hands itself in, so getClientApplication returns null before
	 * then.
	 */
	private static ClientApplication clientApplication;

	public static ClientApplication getClientApplication() {
		return clientApplication;
	}

	public static void setClientApplication(ClientApplication application) {
		clientApplication = application;
	}
}
