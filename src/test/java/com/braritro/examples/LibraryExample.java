package com.braritro.examples;

import com.braritro.framework.ServerThreadRunner;
import com.braritro.framework.ServerTimerTask;
import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.base.DTOFinderListener;
import com.braritro.framework.client.base.Operation;
import com.braritro.framework.client.base.OperationListenerAdapter;
import com.braritro.framework.client.base.PerformResult;
import com.braritro.framework.client.base.SerializableNode;
import com.braritro.framework.client.base.SessionManager;
import com.braritro.framework.client.cache.AbstractCacheValue;
import com.braritro.framework.client.cache.CacheEvent;
import com.braritro.framework.client.cache.CacheEventsProcessor;
import com.braritro.framework.client.cache.CacheMap;
import com.braritro.framework.client.cache.CachePurgeThread;
import com.braritro.framework.client.cache.InstanceCacheValue;
import com.braritro.framework.client.history.HistoryPK;
import com.braritro.framework.client.context.ClientContextFactory;
import com.braritro.framework.client.context.ClientContextImpl;
import com.braritro.framework.client.context.ThreadedClientContextFactory;
import com.braritro.framework.client.exception.PerformRollbackException;
import com.braritro.framework.client.impl.AbstractSessionManager;
import com.braritro.framework.client.impl.ClientTransactionManager;
import com.braritro.framework.client.impl.DefaultSerializableContainer;
import com.braritro.framework.client.impl.OperationAdapter;
import com.braritro.framework.enterprise.client.session.RoleManager;
import com.braritro.framework.enterprise.client.session.RoleManagerHome;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.logger.client.Logger;
import com.braritro.framework.logger.client.session.LoggerManagerRemote;
import com.braritro.framework.logger.jboss.LoggerConfigurator;
import com.braritro.powerpro.address.client.AddressUtils;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.address.client.dto.CityDTO;
import com.braritro.powerpro.address.client.dto.CountryDto;
import com.braritro.powerpro.address.client.dto.MunicipalityDTO;
import com.braritro.powerpro.address.client.dto.RegionDTO;
import com.braritro.powerpro.address.client.dto.StreetDTO;
import com.braritro.powerpro.crm.client.dto.PhysicalPersonDTO;
import com.braritro.powerpro.internet.client.InetHostType;
import com.braritro.powerpro.internet.client.dto.IPHostDto;

import java.beans.PropertyVetoException;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogRecord;

import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Synchronization;

import stubs.jboss.JBossServer;

/**
 * Uses the client library as a client application would: it hands in its own DTO loader, then goes
 * through the library's local jobs and prints what it sees. Run it with the README command.
 */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		MemoryLoaderFactory server = new MemoryLoaderFactory(false);
		DTOLoaderBase.setLoaderFactory(server);
		storeAddressBook(server);

		System.out.println("F1 DTO model");
		PhysicalPersonDTO person = new PhysicalPersonDTO();
		AddressDTO home = new AddressDTO();
		home.setCityId(10);
		home.setStreetId(100);
		home.setStreetNo("12");
		person.setPersonConstAddress(home);
		person.setPersonCountryId(1);
		person.resetModified();
		person.addPropertyChangeListener(e -> System.out.println("  change " + e.getPropertyName() + ": '" + e.getOldValue() + "' -> '" + e.getNewValue() + "'"));
		person.setFirstName("Ivan");
		home.resetModified();
		person.resetModified();
		home.setFloor("3");
		System.out.println("  floor set on the owned address: address modified " + home.isModified() + ", person modified " + person.isModified());
		System.out.println("  country loaded by id: " + person.getPersonCountry().getName() + "   loads " + server.loads);
		PhysicalPersonDTO copy = BaseDTO.createCopy(person);
		copy.getPersonConstAddress().setFloor("4");
		System.out.println("  deep copy: copy floor " + copy.getPersonConstAddress().getFloor() + ", original floor " + home.getFloor());
		person.setPersonCountryId(99);
		try {
			person.getPersonCountry();
		} catch (RuntimeException ex) {
			System.out.println("  missing country 99: " + ex.getCause().getMessage());
		}

		System.out.println("F2 DTO list by id");
		server.loads.clear();
		DTOList<CityDTO, Integer> cities = new DTOListImpl<CityDTO, Integer>(CityDTO.class);
		cities.addAllId(Arrays.asList(11, 10));
		System.out.println("  " + cities.size() + " ids held, loads " + server.loads);
		System.out.println("  first city " + cities.get(0) + ", loads " + server.loads);
		System.out.println("  in order " + cities.get(0) + ", " + cities.get(1) + "; starting with S: " + cities.findElements(new DTOFinderListener<CityDTO>() {
			@Override
			public boolean isValid(CityDTO city) {
				return city.getName().startsWith("S");
			}
		}) + ", loads " + server.loads);

		System.out.println("F3 history keys");
		System.out.println("  current row (7) equals (7, expiring 0): " + new HistoryPK(7).equals(new HistoryPK(7, 0L))
				+ ", equals (7, expiring 1700000000): " + new HistoryPK(7).equals(new HistoryPK(7, 1700000000L)));

		System.out.println("F4 caches");
		CacheMap cacheMap = new CacheMap();
		cacheMap.putCacheValue("session", "kept", new InstanceCacheValue<String>("kept", InstanceCacheValue.CACHE_PERMANENT, 0));
		cacheMap.putCacheValue("session", "used", new InstanceCacheValue<String>("used", InstanceCacheValue.CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED, 30));
		cacheMap.putCacheValue("session", "idle", new InstanceCacheValue<String>("idle", InstanceCacheValue.CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED, 30) {
			{
				lastUsed -= 10 * 60000; // last read ten minutes ago
			}
		});
		CachePurgeThread purge = new CachePurgeThread(cacheMap, 50);
		purge.setTimeOut(5);
		Thread.sleep(300);
		purge.interrupt();
		System.out.println("  after a purge of values idle over 5 minutes: " + cacheMap.getCacheKeys("session"));
		ExampleApplication application = new ExampleApplication();
		application.startApplication();
		CityCache cityCache = new CityCache(server);
		ClientApplication.sessionManager().registerOperation(CityCache.class.getName(), cityCache);
		server.loads.clear();
		cityCache.finalizeInitialization(null);
		System.out.println("  cached cities " + cityCache.all() + ", loads " + server.loads);
		CityDTO first = DTOLoaderBase.getLoader().findByPrimaryKey(CityDTO.class, 10);
		System.out.println("  second load of city 10 is the cached object: " + (first == DTOLoaderBase.getLoader().findByPrimaryKey(CityDTO.class, 10)) + ", loads " + server.loads);
		cityCache.clean();

		System.out.println("F10 settings store");
		System.setProperty("user.home", Files.createTempDirectory("powerpro-home").toString());
		DefaultSerializableContainer settings = new DefaultSerializableContainer("powerpro", "settings.dat");
		settings.read();
		SerializableNode window = settings.createRootNode("window");
		window.putValue("width", 800);
		window.createChild("columns").putValue("order", "name,city");
		settings.write();
		DefaultSerializableContainer again = new DefaultSerializableContainer("powerpro", "settings.dat");
		again.read();
		System.out.println("  read back under " + System.getProperty("user.home") + ": width " + again.getRootNode("window").getValue("width")
				+ ", columns " + again.getRootNode("window").getChild("columns").getValue("order"));

		System.out.println("F12 validation");
		CityDTO city = new CityDTO();
		try {
			city.setName("  ");
		} catch (PropertyVetoException ex) {
			System.out.println("  blank city name refused: " + ex.getMessage());
		}
		IPHostDto host = new IPHostDto();
		host.setMac("001a.2b3c.4d5e");
		host.setIp("10.0.0.7");
		System.out.println("  MAC 001a.2b3c.4d5e stored as " + host.getMac() + ", host " + host);
		try {
			host.setMac("00:1a:2b:3c:4d:zz");
		} catch (Exception ex) {
			System.out.println("  bad MAC refused: " + ex.getMessage());
		}
		try {
			host.setIp("10.0.0.300");
		} catch (Exception ex) {
			System.out.println("  bad IP refused: " + ex.getMessage());
		}

		System.out.println("F13 utilities");
		System.out.println("  short address: " + AddressUtils.getShortAddressString(home));
		System.out.println("  host types of set 5: " + Arrays.toString(InetHostType.fromSet(5)));

		System.out.println("F14 server thread and timer task");
		CountDownLatch ran = new CountDownLatch(2);
		ServerThreadRunner thread = new ServerThreadRunner(ran::countDown, "example thread");
		thread.start();
		Timer timer = new Timer(true);
		timer.schedule(new ServerTimerTask() {
			@Override
			protected void doRun() {
				ran.countDown();
			}
		}, 10);
		System.out.println("  both ran: " + ran.await(5, TimeUnit.SECONDS));
		timer.cancel();

		System.out.println("F5 session manager and remote managers");
		JBossServer jboss = new JBossServer(0);
		SessionManager session = ClientApplication.sessionManager();
		session.getConnectionProperties().setConnectionURL(jboss.getProviderURL());
		System.out.println("  application server stand-in at " + jboss.getProviderURL());
		Object rolesWindow = new Object();
		RoleManager roleManager = session.getManager(RoleManagerHome.JNDI, rolesWindow);
		System.out.println("  roles from RoleManager: " + roleManager.getAllRoles());
		session.releaseManagers(rolesWindow);
		try {
			session.getManager("NoSuchManager", rolesWindow);
		} catch (NamingException ex) {
			System.out.println("  unknown manager: " + ex);
		}
		System.out.println("  server saw: " + jboss.events);
		jboss.events.clear();

		System.out.println("F6 operation in a client transaction");
		OperationAdapter readRoles = new OperationAdapter() {
			@Override
			protected Object execute(Object value) throws Exception {
				beginTransaction(value, true);
				ClientApplication.sessionManager().<RoleManager>getManager(RoleManagerHome.JNDI, this).getAllRoles();
				ClientApplication.sessionManager().releaseManagers(this);
				return value;
			}
		};
		readRoles.addOperationListener(new OperationListenerAdapter() {
			@Override
			public void operationPerformed(Operation operation, PerformResult result) throws PerformRollbackException {
				System.out.println("  listener: performed " + result.getResult() + ", server saw " + jboss.events);
				if ("refuse".equals(result.getResult())) {
					throw new PerformRollbackException();
				}
			}
		});
		ClientTransactionManager.getTransaction().registerSynchronization(new Synchronization() {
			public void beforeCompletion() {
			}

			public void afterCompletion(int status) {
				System.out.println("  synchronization: " + (status == Status.STATUS_COMMITTED ? "committed" : "rolled back") + ", server saw " + jboss.events);
			}
		});
		for (String input : new String[] {"roles", "refuse"}) {
			System.out.println("  perform(" + input + ") successful: " + readRoles.perform(input).isSuccessful() + ", server saw " + jboss.events);
			jboss.events.clear();
		}

		System.out.println("F7 cache events from the server");
		jboss.startBroker();
		AbstractSessionManager sessionCache = (AbstractSessionManager) session;
		for (int id : new int[] {10, 11}) {
			sessionCache.putCacheValue(CityDTO.class.getName(), id, city(id, "city " + id), InstanceCacheValue.CACHE_PERMANENT, 0);
		}
		CacheEventsProcessor cacheEvents = new CacheEventsProcessor(sessionCache.getCacheMap(), session.getNamingContext());
		cacheEvents.open();
		System.out.println("  cached cities " + cachedIds(sessionCache, CityDTO.class));
		jboss.publish("topic/EventProcessTopic", new CacheEvent(CacheEvent.MODIFY_BEAN, CityDTO.class, city(10, "Sofia"), 0));
		Thread.sleep(500);
		System.out.println("  after modifyBean of city 10: " + cachedIds(sessionCache, CityDTO.class));
		jboss.stopBroker();
		jboss.startBroker();
		System.out.println("  broker restarted; the listener reconnects after 2 s");
		Thread.sleep(3000);
		jboss.publish("topic/EventProcessTopic", new CacheEvent(CacheEvent.REMOVE_BEAN, CityDTO.class, city(11, "Plovdiv"), 0));
		Thread.sleep(500);
		System.out.println("  after removeBean of city 11: " + cachedIds(sessionCache, CityDTO.class));
		cacheEvents.detachFromEventTopic();

		System.out.println("F8 client context with each call");
		ClientContextFactory.setClientContextFactory(new ThreadedClientContextFactory(Locale.ENGLISH));
		ClientContextImpl context = new ClientContextImpl();
		context.setAccount(7);
		context.setLocale(Locale.GERMANY);
		ClientContextFactory.activateContext(context);
		session.openCallbackQueue(message -> System.out.println("  report: " + message));
		System.out.println("  this thread: account 7, locale de_DE, report queue " + context.getContextValue("REPORT_QUEUE"));
		Object loggerWindow = new Object();
		session.<LoggerManagerRemote>getManager(LoggerManagerRemote.JNDI, loggerWindow).getLoggedClassNames();
		session.releaseManagers(loggerWindow);
		session.closeCallbackQueue();
		System.out.println("  server saw: " + jboss.events);

		System.out.println("F9 log client and server logger");
		try (java.sql.Connection db = jboss.startLogger(); Statement st = db.createStatement()) {
			st.execute("insert into LOGGER_FILTER values (1, 'com.braritro.examples', 1, 0, 30000)");
		}
		LoggerConfigurator.configure();
		System.out.println("  level of com.braritro.examples from LOGGER_FILTER (log4j WARN, 30000): "
				+ java.util.logging.Logger.getLogger("com.braritro.examples").getLevel());
		Logger log = LogUtilClient.getLogger(LibraryExample.class);
		LogUtilClient.debug(log, "a debug line");
		LogUtilClient.error(log, "an error line");
		for (LogRecord record : jboss.loggedRecords) {
			System.out.println("  LoggerService MBean got " + record.getLevel() + " " + record.getLoggerName() + ": " + record.getMessage());
		}
		jboss.stop();
		// the listener's reconnect thread and RMI would keep the JVM running
		System.exit(0);
	}

	/** The ids of a type that have a value in the session cache. */
	private static List<Object> cachedIds(AbstractSessionManager session, Class<?> type) {
		List<Object> ids = new ArrayList<Object>();
		for (Map.Entry<Object, AbstractCacheValue<?>> entry : session.getCacheMap().getValueMap(type.getName()).entrySet()) {
			if (entry.getValue() != null) {
				ids.add(entry.getKey());
			}
		}
		return ids;
	}

	/** The server data the example and the tests read: one country, region, municipality, two cities, a street. */
	public static void storeAddressBook(MemoryLoaderFactory server) throws PropertyVetoException {
		CountryDto country = new CountryDto();
		country.setId(1);
		country.setName("Bulgaria");
		server.store(country);
		RegionDTO region = new RegionDTO();
		region.setId(2);
		region.setName("Sofia-city");
		region.setCountryId(1);
		server.store(region);
		MunicipalityDTO municipality = new MunicipalityDTO();
		municipality.setId(3);
		municipality.setName("Stolichna");
		municipality.setRegionId(2);
		server.store(municipality);
		server.store(city(10, "Sofia"));
		server.store(city(11, "Plovdiv"));
		StreetDTO street = new StreetDTO();
		street.setId(100);
		street.setName("Vitosha");
		street.setStreetType("B");
		street.setCityId(10);
		server.store(street);
	}

	public static CityDTO city(int id, String name) throws PropertyVetoException {
		CityDTO city = new CityDTO();
		city.setId(id);
		city.setName(name);
		city.setMunicipalityId(3);
		return city;
	}
}
