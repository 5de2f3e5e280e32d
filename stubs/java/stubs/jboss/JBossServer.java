package stubs.jboss;

import com.braritro.framework.client.EJB3ClientContextInterceptor;
import com.braritro.framework.client.EJBServerClientContextInterceptor;
import com.braritro.framework.client.context.ClientContext;
import com.braritro.framework.client.context.ClientContextFactory;
import com.braritro.framework.enterprise.client.dto.RoleDTO;
import com.braritro.framework.enterprise.client.session.RoleManager;
import com.braritro.framework.enterprise.client.session.RoleManagerHome;
import com.braritro.framework.logger.client.session.LoggerManagerRemote;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogRecord;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.command.KeepAliveInfo;
import org.h2.jdbcx.JdbcDataSource;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.aop.metadata.SimpleMetaData;
import org.jboss.mx.util.MBeanServerLocator;
import org.jnp.interfaces.NamingParser;
import org.jnp.server.Main;
import org.jnp.server.NamingServer;

import stubs.naming.MemoryContextFactory;

/**
 * STAND-IN for the JBoss application server the client framework talks to (not in this tree). It runs
 * the real JNP naming server (jnpserver, the version of jbossall-client's client side) on 127.0.0.1,
 * reached through the framework's own settings (org.jboss.naming.NamingContextFactory with the
 * provider URL {@link #getProviderURL()}), and binds:
 * <ul>
 * <li>"RoleManager": the EJB2 home of a stateful RoleManager session bean; create() gives a bean,
 * the bean's remove() ends it; the roles given to modifyRole are what getAllRoles returns;</li>
 * <li>"UserTransaction": the client transaction, which asks this server to begin, commit and roll back;</li>
 * <li>"PowerPro/LoggerManager/remote": an EJB3 LoggerManager bean, with the framework's client and
 * server interceptors (EJB3ClientContextInterceptor, EJBServerClientContextInterceptor) around its
 * calls;</li>
 * <li>once {@link #startBroker()} ran, the JMS "ConnectionFactory" and "topic/EventProcessTopic".</li>
 * </ul>
 * {@link #startLogger()} hosts the server-side logger (LoggerService MBean, java:/LoggerDS).
 * What the server is asked to do is kept in {@link #events}, in order.
 */
public class JBossServer {

	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	public final List<LogRecord> loggedRecords = Collections.synchronizedList(new ArrayList<LogRecord>());
	/** The roles RoleManager beans were given through modifyRole, by name. */
	private final Map<String, RoleDTO> roles = new LinkedHashMap<String, RoleDTO>();
	private final Main naming = new Main();
	private final NamingServer names;
	private final List<Remote> exported = new ArrayList<Remote>();
	private BrokerService broker;
	private int brokerPort;

	/** port 0: any free port. */
	public JBossServer(int port) throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		names = new NamingServer();
		naming.setNamingInfo(() -> names);
		naming.setBindAddress("127.0.0.1");
		naming.setRmiBindAddress("127.0.0.1");
		naming.setPort(port);
		naming.start();
		bind("RoleManager", export(new RoleManagerHomeBean()));
		bind("UserTransaction", new ServerUserTransaction(export(new TransactionsBean())));
		bind(LoggerManagerRemote.JNDI, Proxy.newProxyInstance(JBossServer.class.getClassLoader(), new Class<?>[] {LoggerManagerRemote.class},
				new Ejb3Proxy(export(new Ejb3Container(LoggerManagerRemote.class, loggerManager())))));
	}

	/**
	 * The LoggerManager EJB3 bean: records each call with the client context it runs in and gives
	 * empty answers.
	 */
	private LoggerManagerRemote loggerManager() {
		return (LoggerManagerRemote) Proxy.newProxyInstance(JBossServer.class.getClassLoader(), new Class<?>[] {LoggerManagerRemote.class}, (bean, method, args) -> {
			ClientContext context = ClientContextFactory.getClientContext();
			events.add("LoggerManager." + method.getName() + " as account " + context.getAccount() + ", locale " + context.getLocale()
					+ ", report queue " + ((com.braritro.framework.client.base.ClientContext) context).getContextValue("REPORT_QUEUE"));
			return method.getReturnType() == List.class ? new ArrayList<Object>() : null;
		});
	}

	/** The server end of an EJB3 bean: runs the server's interceptors, then the bean. */
	public interface Ejb3Server extends Remote {
		Object invoke(String method, Class<?>[] types, Object[] args, SimpleMetaData metadata) throws Throwable;
	}

	private static class Ejb3Container implements Ejb3Server {
		private final Class<?> remote;
		private final Object bean;

		Ejb3Container(Class<?> remote, Object bean) {
			this.remote = remote;
			this.bean = bean;
		}

		@Override
		public Object invoke(String name, Class<?>[] types, Object[] args, SimpleMetaData metadata) throws Throwable {
			Method method = remote.getMethod(name, types);
			MethodInvocation invocation = new MethodInvocation(new Interceptor[] {new EJBServerClientContextInterceptor()}, 0, method, method, null);
			invocation.setMetaData(metadata);
			invocation.setArguments(args);
			invocation.setTargetObject(bean);
			return invocation.invokeNext();
		}
	}

	/**
	 * The client end of an EJB3 bean, as the client gets it by lookup: each call runs the client's
	 * interceptors, then goes with the invocation's metadata to the server.
	 */
	private static class Ejb3Proxy implements InvocationHandler, Serializable {
		private final Ejb3Server server;

		Ejb3Proxy(Ejb3Server server) {
			this.server = server;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}
			Interceptor send = new Interceptor() {
				public String getName() {
					return "send";
				}

				public Object invoke(Invocation invocation) throws Throwable {
					return server.invoke(method.getName(), method.getParameterTypes(), args, invocation.getMetaData());
				}
			};
			return new MethodInvocation(new Interceptor[] {new EJB3ClientContextInterceptor(), send}, 0, method, method, null).invokeNext();
		}
	}

	private static JBossServer shared;

	/**
	 * One server for the whole JVM, on a free port: the client framework keeps each thread's
	 * UserTransaction for good, so every client in a JVM must talk to the same server.
	 */
	public static synchronized JBossServer shared() throws Exception {
		if (shared == null) {
			shared = new JBossServer(0);
		}
		return shared;
	}

	public String getProviderURL() {
		return "jnp://127.0.0.1:" + naming.getPort();
	}

	public void bind(String name, Object object) throws NamingException {
		Name path = new NamingParser().parse(name);
		for (int i = 1; i < path.size(); i++) {
			try {
				names.lookup(path.getPrefix(i));
			} catch (NamingException ex) {
				names.createSubcontext(path.getPrefix(i));
			}
		}
		names.rebind(path, object, object.getClass().getName());
	}

	public <T extends Remote> T export(T object) throws RemoteException {
		exported.add(object);
		UnicastRemoteObject.exportObject(object, 0);
		return object;
	}

	/**
	 * Starts the JMS broker (embedded ActiveMQ, on 127.0.0.1) and binds "ConnectionFactory" and
	 * "topic/EventProcessTopic"; after {@link #stopBroker()} it starts again on the same port.
	 */
	public synchronized void startBroker() throws Exception {
		if (broker != null && broker.isStarted()) {
			return;
		}
		broker = new BrokerService();
		broker.setBrokerName("jboss");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		TransportConnector connector = broker.addConnector("tcp://127.0.0.1:" + brokerPort);
		broker.start();
		broker.waitUntilStarted();
		brokerPort = connector.getConnectUri().getPort();
		bind("ConnectionFactory", new JBossMQConnectionFactory("tcp://127.0.0.1:" + brokerPort));
		bind("topic/EventProcessTopic", new ActiveMQTopic("EventProcessTopic"));
	}

	public synchronized void stopBroker() throws Exception {
		broker.stop();
		broker.waitUntilStopped();
	}

	/** Publishes an object message, as the server's beans do, to a topic bound by name. */
	public void publish(String topic, Serializable event) throws Exception {
		Connection connection = new JBossMQConnectionFactory("tcp://127.0.0.1:" + brokerPort).createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createProducer((Destination) names.lookup(new NamingParser().parse(topic))).send(session.createObjectMessage(event));
		} finally {
			connection.close();
		}
	}

	/**
	 * Hosts the server-side logger: the LoggerService MBean (it keeps what it gets in
	 * {@link #loggedRecords}) on the platform MBean server, which is made the one MBeanServerLocator
	 * gives (as JBoss does when it runs on the platform MBean server), and an H2 in-memory database
	 * with logger_schema.sql under java:/LoggerDS in the naming stand-in of java:/ names. Returns a
	 * connection to fill the database.
	 */
	public java.sql.Connection startLogger() throws Exception {
		MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		MBeanServerLocator.setJBoss(mbeans);
		ObjectName name = new ObjectName("com.braritro.framework:service=LoggerService");
		if (!mbeans.isRegistered(name)) {
			mbeans.registerMBean(new StandardMBean((LoggerServiceMBean) record -> loggedRecords.add(record), LoggerServiceMBean.class), name);
		}
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:logger;DB_CLOSE_DELAY=-1");
		java.sql.Connection connection = ds.getConnection();
		try (Statement st = connection.createStatement()) {
			st.execute("drop all objects");
			st.execute("runscript from 'classpath:/logger_schema.sql'");
		}
		new InitialContext().rebind("java:/LoggerDS", ds);
		return connection;
	}

	public interface LoggerServiceMBean {
		void logMessage(LogRecord record);
	}

	public void stop() throws Exception {
		if (broker != null) {
			stopBroker();
		}
		naming.stop();
		for (Remote object : exported) {
			try {
				UnicastRemoteObject.unexportObject(object, true);
			} catch (NoSuchObjectException ex) {
				// already removed
			}
		}
	}

	private class RoleManagerHomeBean implements RoleManagerHome {

		@Override
		public RoleManager create() throws RemoteException {
			events.add("create RoleManager");
			return export(new RoleManagerBean(this));
		}

		@Override
		public EJBMetaData getEJBMetaData() {
			return new MetaData(this, false);
		}

		@Override
		public HomeHandle getHomeHandle() throws RemoteException {
			// A real JBoss home gives a HomeHandle; this stub always throws RemoteException
			// instead.
			throw new RemoteException("no home handles in the stand-in");
		}

		@Override
		public void remove(Handle handle) throws RemoveException {
			// Removing by handle ends the bean in JBoss; this stub always throws RemoveException.
			throw new RemoveException("no handles in the stand-in");
		}

		@Override
		public void remove(Object primaryKey) throws RemoveException {
			throw new RemoveException("session beans have no primary key");
		}
	}

	private class RoleManagerBean implements RoleManager {
		final RoleManagerHome home;

		RoleManagerBean(RoleManagerHome home) {
			this.home = home;
		}

		@Override
		public Set<RoleDTO> getAllRoles() {
			events.add("RoleManager.getAllRoles");
			synchronized (roles) {
				return new LinkedHashSet<RoleDTO>(roles.values());
			}
		}

		@Override
		public RoleDTO modifyRole(RoleDTO role) {
			events.add("RoleManager.modifyRole " + role);
			synchronized (roles) {
				roles.put(role.getName(), role);
			}
			return role;
		}

		@Override
		public EJBHome getEJBHome() {
			return home;
		}

		@Override
		public void remove() throws RemoteException {
			events.add("remove RoleManager");
			UnicastRemoteObject.unexportObject(this, true);
		}

		@Override
		public Object getPrimaryKey() throws RemoteException {
			throw new RemoteException("session beans have no primary key");
		}

		@Override
		public Handle getHandle() throws RemoteException {
			// A JBoss session bean gives a Handle; this stub always throws RemoteException.
			throw new RemoteException("no handles in the stand-in");
		}

		@Override
		public boolean isIdentical(EJBObject other) {
			// Always false here, even when compared with itself, whereas EJB reports a stateful
			// session object as identical to itself.
			return false;
		}
	}

	private static class MetaData implements EJBMetaData, Serializable {
		private final EJBHome home;
		private final boolean stateless;

		MetaData(EJBHome home, boolean stateless) {
			this.home = home;
			this.stateless = stateless;
		}

		public EJBHome getEJBHome() {
			return home;
		}

		public Class<?> getHomeInterfaceClass() {
			return RoleManagerHome.class;
		}

		public Class<?> getRemoteInterfaceClass() {
			return RoleManager.class;
		}

		public Class<?> getPrimaryKeyClass() {
			return null;
		}

		public boolean isSession() {
			return true;
		}

		public boolean isStatelessSession() {
			return stateless;
		}
	}

	/**
	 * The JMS connection factory the client looks up, on the broker, behaving as JBoss's JMS client
	 * where the code relies on it: it takes any serializable object message (ActiveMQ does so only
	 * when told) and a session's recover() asks the server, so it fails once the connection is lost
	 * (JMSResourceBase reconnects on that; ActiveMQ's own recover() does not ask the server).
	 */
	public static class JBossMQConnectionFactory implements ConnectionFactory, Serializable {
		private final String brokerURL;

		JBossMQConnectionFactory(String brokerURL) {
			this.brokerURL = brokerURL;
		}

		private ActiveMQConnectionFactory broker() {
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(brokerURL);
			factory.setTrustAllPackages(true);
			return factory;
		}

		public Connection createConnection() throws JMSException {
			return wrap((ActiveMQConnection) broker().createConnection());
		}

		public Connection createConnection(String user, String password) throws JMSException {
			return wrap((ActiveMQConnection) broker().createConnection(user, password));
		}

		public JMSContext createContext() {
			return broker().createContext();
		}

		public JMSContext createContext(String user, String password) {
			return broker().createContext(user, password);
		}

		public JMSContext createContext(String user, String password, int sessionMode) {
			return broker().createContext(user, password, sessionMode);
		}

		public JMSContext createContext(int sessionMode) {
			return broker().createContext(sessionMode);
		}

		private static Connection wrap(ActiveMQConnection connection) {
			return (Connection) Proxy.newProxyInstance(JBossServer.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
				Object result = call(connection, method, args);
				if (!method.getName().equals("createSession")) {
					return result;
				}
				return Proxy.newProxyInstance(JBossServer.class.getClassLoader(), new Class<?>[] {Session.class}, (session, sessionMethod, sessionArgs) -> {
					if (sessionMethod.getName().equals("recover")) {
						connection.syncSendPacket(new KeepAliveInfo());
					}
					return call(result, sessionMethod, sessionArgs);
				});
			});
		}

		private static Object call(Object target, Method method, Object[] args) throws Throwable {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException ex) {
				throw ex.getCause();
			}
		}
	}

	/** The server side of the client transactions: records how each one begins and ends. */
	public interface Transactions extends Remote {
		void begin(int timeout) throws RemoteException;

		void end(boolean commit) throws RemoteException;
	}

	private class TransactionsBean implements Transactions {
		@Override
		public void begin(int timeout) {
			events.add("begin" + (timeout > 0 ? " timeout " + timeout : ""));
		}

		@Override
		public void end(boolean commit) {
			events.add(commit ? "commit" : "rollback");
		}
	}

	/** The UserTransaction a client gets by lookup (one copy per client thread). */
	private static class ServerUserTransaction implements UserTransaction, Serializable {
		private final Transactions server;
		private int status = Status.STATUS_NO_TRANSACTION;
		private int timeout;

		ServerUserTransaction(Transactions server) {
			this.server = server;
		}

		public void begin() throws SystemException {
			if (status != Status.STATUS_NO_TRANSACTION) {
				// Where a transaction is already active, JTA's begin throws NotSupportedException;
				// this stub throws IllegalStateException.
				throw new IllegalStateException("a transaction is already active");
			}
			try {
				server.begin(timeout);
			} catch (RemoteException ex) {
				throw (SystemException) new SystemException(ex.toString()).initCause(ex);
			}
			status = Status.STATUS_ACTIVE;
		}

		public void commit() throws RollbackException, SystemException {
			boolean rollbackOnly = status == Status.STATUS_MARKED_ROLLBACK;
			end(!rollbackOnly);
			if (rollbackOnly) {
				throw new RollbackException("transaction was marked for rollback");
			}
		}

		public void rollback() throws SystemException {
			end(false);
		}

		private void end(boolean commit) throws SystemException {
			if (status == Status.STATUS_NO_TRANSACTION) {
				throw new IllegalStateException("no transaction");
			}
			status = Status.STATUS_NO_TRANSACTION;
			try {
				server.end(commit);
			} catch (RemoteException ex) {
				throw (SystemException) new SystemException(ex.toString()).initCause(ex);
			}
		}

		public void setRollbackOnly() {
			// JTA throws IllegalStateException when no transaction is active; this stub marks the
			// status regardless.
			status = Status.STATUS_MARKED_ROLLBACK;
		}

		public int getStatus() {
			return status;
		}

		public void setTransactionTimeout(int seconds) {
			// A negative value is kept here, where JTA's UserTransaction throws SystemException;
			// zero is kept too rather than restoring a default.
			timeout = seconds;
		}
	}
}
