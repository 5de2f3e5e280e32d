package com.braritro.framework.client.base;

import com.braritro.framework.client.ConnectionProperties;

import java.io.Serializable;
import java.rmi.AccessException;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * SessionState lists the stages Login, Initializing, Working, Logoff and Exiting. The naming
 * context from getNamingContext belongs to the caller, who must close it. A manager obtained with
 * getManager is handed back to releaseManagers when its result was not used, or with the
 * AccessException after a connection failure. Passwords arrive as char[] so the caller can
 * overwrite them after login or reLogin.
 */
public interface SessionManager extends Serializable, Manager, SessionCache {

	/**
	 * This call must initialize all session variables and essential objects
	 * using ServerConnector as it is needed.
	 * @throws InitializationException this exception occur when you can not connect to.
	 */
	public void initialize() throws InitializationException;

	/**
	 * Gets logged entity
	 * @return the current logged entity
	 */
	public <T> T getLoggedEntity();

	/**
	 * Get naming context for naming lookups.
	 * The client controls the lifetime of the naming context
	 * and must close the naming context when it is no longer needed.
	 * @return the naming context
	 * @throws NamingException
	 */
	public Context getNamingContext() throws NamingException;
	
	/**
	 * Close naming context when lookups requiring this context are finished
	 */
	public void closeNamingContext() throws NamingException;
	
	/**
	 * Gets the connection properties
	 * @return ConnectionProperties
	 */
	public ConnectionProperties getConnectionProperties();

	/**
	 * This call must close all established natural connections and close the
	 * naming context for log off from server.
	 * If user has re-login, must be the rebinding of server connections
	 */
	public void logoff();

	/**
	 * Separate from logoff. It may throw any Exception, so shutdown code has to catch it to finish
	 * its own cleanup.
	 */
	public void exit() throws Exception;

	public SessionState getSessionState();

	/**
	 * This call must register an operation with a name as key of a storage.
	 * @param operationName the name of operation as a key of storage
	 * @param operation link to an operation for registration
	 * @return if operation was registered returns true, else returns false
	 */
	public boolean registerOperation(String operationName, Operation operation);

	/**
	 * Register work area
	 * @param name the name of an workarea that uniquely specifies it
	 * @param workArea the workarea instance for registration
	 */
	public void registerWorkArea(String name, ClientWorkArea workArea);

	/***
	 * Override operation with specified name
	 * @param name the name of operation
	 * @param operation the link to operation that will be registered.
	 * This operation can be a registered same or<br>
	 * complete new operation. In second case the desired functionality can be realized<br>
	 * and replaced the old operation
	 */
	public void overrideOperation(String name, Operation operation);

	/**
	 * Returns a registered operation, if the operation was registered
	 * @param name the name of an operation that uniquely specifies it
	 * @return operation if it was registered by registerOperation method,
	 * null - if operation was not registered
	 */
	public Operation getRegisterOperation(String name);

	/**
	 * Gets the workarea specified by name.
	 * @param name the name of an workarea that uniquely specifies it
	 * @return the workarea specified by name
	 */
	public ClientWorkArea getClientWorkArea(String name);

	/**
	 * Add operation register listener
	 * @param listener the operation register listener to add
	 * to listeners list
	 */
	public void addOperationRegisterListener(OperationRegisterListener listener);

	/**
	 * Remove operation register listener
	 * @param listener the operation register listener to remove
	 * from listeners list
	 */
	public void removeOperationRegisterListener(OperationRegisterListener listener);

	/**
	 * Get manager, specified by name parameter.
	 * @param name manager name
	 * @param fatalError the throwable object, which was a cause of
	 * problem with a shared manager
	 * @return the manager that was found by name.
	 * @throws Exception
	 */
	public <T> T getManager(String name, Object fatalError) throws Exception;

	/**
	 * Get manager, specified by name parameter.
	 * @param name manager name
	 * @return the manager that was found by name.
	 * @throws Exception
	 */
	public <T> T getManager(String name) throws Exception;

	/**
	 * Notify the server that the result of a session manager was not used.
	 * @param manager
	 * @throws Exception
	 */
	public void releaseManagers(Object manager) throws Exception;

	/**
	 * Notify the server that all shared session managers was not used
	 * because of some connection error occurred during retrieval of this objects
	 * over the network.
	 * @param managers managers to release
	 * @param fatalError the exception is occurred because of connection problems
	 * @throws Exception
	 */
	public void releaseManagers(Object managers, AccessException fatalError) throws Exception;

	/**
	 * Gets the boolean value of checking for manager exists
	 * @param name the name of manager, that will be checked
	 * @return <b>true</b> - if manager was found<br>
	 * <b>false</b> - if supplied manager is not found
	 */
	public boolean checkForManager(String name);

	/**
	 * Sign in on the system
	 * @param login user login
	 * @param password user password
	 * @param userObject object, which will be sended for processing
	 * to the server
	 */
	public void login(String login, char[] password, Object userObject) throws Exception;

	/**
	 * On login errors
	 * @param password
	 */
	public void reLogin(char[] password);

	public String[] getKeys(String[] workAreas);

	/**
	 * V is chosen by the caller and not checked here; a wrong element type only shows as a
	 * ClassCastException when elements are used.
	 */
	public <V> Set<V> getValues(String[] keys);

	/**
	 * Check if operation is allowed by sequrity
	 * @param module the module in which specified operation exists
	 * @param operationName the name of operation
	 * @return <b>true</b> if supplied operation is allowed client to perform<br>
	 * <b>false</b> if supplied operation is locked or disabled for user
	 */
	public boolean isOperationAllowedBySecurity(ClientModule module, String operationName);

	public void addSessionManagerListener(SessionManagerListener listener);

	public void removeSessionManagerListener(SessionManagerListener listener);

	/**
	 * Check if workarea is allowed by sequrity
	 * @param module the module in which specified workarea exists
	 * @param workAreaName the name of workarea
	 * @return <b>true</b> if supplied workarea is allowed client to perform<br>
	 * <b>false</b> if supplied workarea is locked or disabled for user
	 */
	public boolean isWorkAreaAllowedBySecurity(ClientModule module, String workAreaName);

	/**
	 * This call receives a Throwable object as a parameter and must parse and
	 * process that exception as specified in SessionManager implementation.
	 * @param error Throable object that must be processed
	 */
	public void processException(Throwable error);

	/**
	 * Invoked when connection to server was lost
	 */
	public void connectionLost();

	/**
	 * Invoked when connection to server was restored
	 */
	public void connectionRestored();

	/**
	 * Check connection status
	 */
	public boolean connectionClosed();

	/**
	 * Opening needs both a naming lookup and JMS, hence the two exception types; pair each open
	 * with closeCallbackQueue.
	 */
	public void openCallbackQueue(MessageListener messageListener) throws NamingException, JMSException;

	public void closeCallbackQueue() throws JMSException;
}
