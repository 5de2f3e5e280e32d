package com.braritro.framework.web.impl;

import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.InitializationException;
import com.braritro.framework.client.base.SessionManager;
import com.braritro.framework.web.base.WebSessionManager;

import java.io.IOException;
import java.io.Serializable;

import javax.faces.context.FacesContext;

/**
 * Web client implementation of the base Application class.
 * 
 * 
 */
@SuppressWarnings("serial")
public class WebClientApplication extends ClientApplication
		implements Serializable {

	/**
	 * Creates a new instance of a web client application.
	 * 
	 * @param sessionManager
	 *            The session manager used by the application.
	 */
	public WebClientApplication(SessionManager sessionManager) {
		super(sessionManager);
	}

	/**
	 * Returns the current session manager. When there is none, redirects to
	 * the root page and returns null.
	 */
	public static WebSessionManager getSessionManager() {

		WebSessionManager result = (WebSessionManager)ClientApplication.getSessionManager();
		if( result != null){
			return result;
		}else
		{
			// Needs an active JSF request; outside one the current FacesContext is not available
			// for the redirect.
			FacesContext fc = FacesContext.getCurrentInstance();
			try {
				fc.getExternalContext().redirect("/");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		// Callers must still handle null even though a redirect was issued.
		return null;
		
	}
	
	Object loginConfig = null;
	public void setLoginConfig(Object loginConfig)
	{
		this.loginConfig = loginConfig;
	}

	/**
	 * Initializes the session manager; initialization failures are rethrown unchecked.
	 */
	@Override
	public void startApplication() {
		// Initialize the application.

		try {
			// With no session manager this call fails on the null returned above, and that error
			// is not caught here.
			getSessionManager().initialize();
		} catch (InitializationException ex) {
			throw new IllegalStateException("Session manager initialization failed", ex);

		}
		
	}
	
	public boolean login(String username, String password){
		try {
			// A null password fails here and, like any login failure, is reported only as false.
			this.getSessionManager().login(username, password.toCharArray(), loginConfig);
			return true;
		} catch (Exception e) {
			return false;
		} 
	}
}
