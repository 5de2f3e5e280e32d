/*
 * Serializable client session contract that extends Manager and SessionCache. It groups login,
 * re-login, logoff and exit handling with access to a JNDI naming context. It keeps registries of
 * operations and work areas keyed by string ids, with listeners, and gives managers by key,
 * optionally tied to a socket object. It also covers per-module security checks, connection loss
 * and restore notices, and a JMS callback queue.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.ConnectionProperties;

import java.rmi.AccessException;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;

public interface SessionManager extends java.io.Serializable, Manager, SessionCache {

	public void initialize() throws InitializationException;

	<T> T getLoggedEntity();

	public Context getNamingContext() throws NamingException;

	public void closeNamingContext() throws NamingException;

	public ConnectionProperties getConnectionProperties();

	public void logoff();

	public void exit() throws Exception;

	public SessionState getSessionState();

	public ClientContext getClientContext();

	public boolean registerOperation(String constantId, Operation operation);

	public void registerWorkArea(String constantId, ClientWorkArea workArea);

	public void overrideOperation(String constantId, Operation operation);

	public Operation getRegisterOperation(String id);

	public ClientWorkArea getClientWorkArea(String constantId);

	public void addOperationRegisterListener(OperationRegisterListener listener);

	public void removeOperationRegisterListener(OperationRegisterListener listener);

	public <T> T getManager(String key, Object socket) throws Exception;

	public <T> T getManager(String key) throws Exception;

	public void releaseManagers(Object socket) throws Exception;

	public void releaseManagers(Object socket, AccessException e) throws Exception;

	public boolean checkForManager(String key);

	/**
	 * The password arrives as a char array, which the caller can overwrite after the call, unlike
	 * an immutable String; params is untyped.
	 */
	public void login(String userName, char[] password, Object params) throws Exception;

	public void reLogin(char[] password);

	/**
	 * With no patterns given, varargs passes an empty array rather than null.
	 */
	public String[] getKeys(String... patterns);

	public <V> Set<V> getValues(String... patterns);

	public boolean isOperationAllowedBySecurity(ClientModule module, String operation);

	public void addSessionManagerListener(SessionManagerListener listener);

	public void removeSessionManagerListener(SessionManagerListener listener);

	public boolean isWorkAreaAllowedBySecurity(ClientModule module, String workArea);

	public void processException(Throwable ex);

	public void connectionLost();

	public void connectionRestored();

	public boolean connectionClosed();

	/**
	 * The listener is a standard JMS MessageListener; opening declares any Exception, while
	 * closing declares only JMSException.
	 */
	public void openCallbackQueue(javax.jms.MessageListener listener) throws Exception;

	public void closeCallbackQueue() throws javax.jms.JMSException;
}
