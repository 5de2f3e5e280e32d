/*
 * Keeps a Linux policy-routing table in step with requested networks by sending `ip` commands
 * through a LinuxRuntime. Injecting the runtime reads the main table once to learn the default
 * gateway and the link-scope (directly attached) networks. initialize then makes sure the
 * configured table number has a name in rt_tables and a "from all" rule, and does the same for
 * each extra table. addRoutes and removeRoutes send realm-tagged add or delete commands in one ip
 * batch, then re-read the table into lastCurrentRoutes, which the next call compares against. A
 * null network stands for the default route throughout.
 */
package com.braritro.powerpro.gateway.iproute;

import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.gateway.ServerProperties;
import com.braritro.powerpro.monitorserver.util.BatchException;
import com.braritro.powerpro.gateway.util.LinuxRuntime;
import com.braritro.powerpro.lan.mserver.FlowNetwork;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manages a route table, adds and removes routes in table as needed.
 */
@Singleton
public class IPRoute {

	/**
	 * Parser states for one route line: each value names which field the next word fills, and SKIP
	 * ignores words until a keyword such as "via" or "dev" appears.
	 */
	enum RouteLineTokens {
		SKIP, NETWORK, GATEWAY, DEVICE, SCOPE, REALM
	}

	private static final Logger LOGGER = Logger.getLogger(IPRoute.class.getName());
	private static final String RT_TABLES_FILE = "/etc/iproute2/rt_tables";
	private static final String DEFAULT_TABLE_NAME = "powerpro";
	private String tableName;

	/**
	 * Snapshot of the managed table keyed by network, with the default route under the null key;
	 * loaded at the first add or remove and replaced after each.
	 */
	private Map<FlowNetwork, IPRouteItem> lastCurrentRoutes;

	private ServerProperties properties;

	private LinuxRuntime runtime;

	private IPRouteItem defaultRoute;

	/**
	 * Runs the same setup steps as initialize with table number 101, adds sample routes under
	 * realms 10, 15 and 20, then removes one realm-10 network and re-adds the realm-10 set.
	 */
	public static void main(String[] args) {
		try {
			IPRoute iproute = new IPRoute();
			String tableName = iproute.checkRoutingTable(101);
			if (tableName == null) {
				iproute.appendRouteTable(101, DEFAULT_TABLE_NAME);
				tableName = DEFAULT_TABLE_NAME;
			}
			if (!iproute.checkRoutingRule(tableName)) {
				iproute.createRoutingRule(tableName);
			}

			iproute.listTableRoutes(tableName);

			Map<FlowNetwork, String> networksMap = new HashMap<>();
			iproute.setTableName(tableName);

			networksMap.put(new FlowNetwork("192.168.1.0", 24), "192.168.1.254");
			networksMap.put(new FlowNetwork("192.168.0.0", 24), "192.168.1.254");
			networksMap.put(new FlowNetwork("192.168.249.0", 24), "192.168.1.10");
			networksMap.put(new FlowNetwork("192.168.250.0", 24), "192.168.1.10");
			networksMap.put(new FlowNetwork("192.168.251.0", 24), "192.168.1.254");
			networksMap.put(new FlowNetwork("192.168.252.0", 24), "192.168.1.254");
			networksMap.put(new FlowNetwork("192.168.253.0", 24), "192.168.1.254");
			iproute.addRoutes(networksMap, 10);

			Map<FlowNetwork, String> networks = new HashMap<>();
			networks.put(new FlowNetwork("203.0.113.224", 28), "192.168.1.254");
			iproute.addRoutes(networks, 15);

			networks.clear();
			// A null key asks for a default route in the managed table.
			networks.put(null, "192.168.1.254");
			iproute.addRoutes(networks, 20);

			List<FlowNetwork> networksList = new ArrayList<>();
			networksList.add(new FlowNetwork("192.168.249.0", 24));
			iproute.removeRoutes(networksList, 10);
			iproute.addRoutes(networksMap, 10);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Link-scope routes from the main table; a requested network found here is routed by its
	 * device, and any gateway given for it is ignored.
	 */
	private Map<FlowNetwork, IPRouteItem> localRoutes = new HashMap<>();

	/**
	 * `-b -` makes ip read commands from standard input; the same string also keys the batch in
	 * the runtime.
	 */
	private static final String IP_BATCH = "ip -b -";

	public IPRoute() throws IOException {
	}

	public void addRoutes(Map<FlowNetwork, String> networks, int realm) throws IOException, BatchException {
		if (lastCurrentRoutes == null) {
			lastCurrentRoutes = listTableRoutes(tableName);
		}
		startIpBatch();
		try {
			for (FlowNetwork network : networks.keySet()) {
				// Remove if already added and realm is different
				if (lastCurrentRoutes.containsKey(network)) {
					IPRouteItem item = lastCurrentRoutes.get(network);
					// Realm is 0 for a listed route whose line had no realm word.
					if (item.getRealm() == realm) {
						continue;
					}
					// Remove previous route entry
					lastCurrentRoutes.remove(network);

					if (network != null) {
						runIpBatchCommand(String.format(" r d %1$s/%2$d table %3$s", network.getNetworkAddress(), network.getMaskBits(),
								tableName));
					} else {
						runIpBatchCommand(String.format(" r d default table %1$s", tableName));
					}
				}
				// localRoutes never holds a null key, so network is non-null in this branch.
				if (localRoutes.containsKey(network)) {
					IPRouteItem localRoute = localRoutes.get(network);
					// The argument indexes differ from the argument order: %5$s is the table and
					// %4$d the realm.
					runIpBatchCommand(String.format("r a %1$s/%2$d dev %3$s table %5$s realms %4$d", network.getNetworkAddress(),
							network.getMaskBits(), localRoute.getDevice(), realm, tableName));
				} else {
					String gateway = networks.get(network);
					// An empty or missing gateway falls back to the main table's default gateway;
					// with no default route either, the network is skipped.
					if (StringUtil.isEmpty(gateway)) {
						gateway = defaultRoute != null ? defaultRoute.getGateway() : null;
					}
					if (gateway == null) {
						continue;
					}
					if (network != null) {
						runIpBatchCommand(String.format("r a %1$s/%2$d via %3$s table %5$s realms %4$d", network.getNetworkAddress(),
								network.getMaskBits(), gateway, realm, tableName));
					} else {
						runIpBatchCommand(String.format("r a default via %1$s table %3$s realms %2$d", gateway, realm, tableName));
					}
				}
			}

			// Clears the kernel's route cache after the batch of changes.
			runIpBatchCommand("r flush cache");
		} finally {
			// The batch is closed even when a command throws.
			closeIpBatch();
		}
		// Re-reading records what the kernel now holds rather than what was requested.
		lastCurrentRoutes = listTableRoutes(tableName);
	}

	/**
	 * Appends a "number name" line to rt_tables through bash; the cached name maps are left
	 * unchanged.
	 */
	private void appendRouteTable(int routeTable, String tableName) throws IOException {
		runtime.executeCommand("/bin/bash -s",
				String.format("echo \"%1$d %2$s\" >> %3$s", routeTable, tableName, RT_TABLES_FILE), 0L, false);
	}

	private boolean checkRoutingRule(String tableName) throws IOException {
		List<String> commandOutput = executeIp(" ru l");
		for (String line : commandOutput) {
			// A rule counts only when its line mentions both the table name and "from all".
			if (line.contains(tableName) && line.contains("from all")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Caches of rt_tables in both directions, filled from the file on the first lookup; once
	 * non-empty they are not read again.
	 */
	private Map<Integer, String> numberToNameMap = new HashMap<>();
	private Map<String, Integer> nameToNumberMap = new HashMap<>();

	private boolean checkRoutingTable(String name) throws IOException {
		if (!nameToNumberMap.isEmpty()) {
			return nameToNumberMap.containsKey(name);
		}
		readRoutingTableFile();
		return nameToNumberMap.containsKey(name);
	}

	private String checkRoutingTable(int tableNumber) throws IOException {
		if (!numberToNameMap.isEmpty()) {
			return numberToNameMap.get(tableNumber);
		}
		readRoutingTableFile();
		return numberToNameMap.get(tableNumber);
	}

	/**
	 * For the line "101\tpowerpro", tabs become spaces, and 101 maps to powerpro in both maps. A
	 * line with only a number is ignored, and a non-numeric first word throws
	 * NumberFormatException.
	 */
	public void readRoutingTableFile() throws IOException {
		BufferedReader fr = new BufferedReader(new FileReader(RT_TABLES_FILE));
		try {
			// Read routing tables and names inside file
			String line;
			while ((line = fr.readLine()) != null) {
				if (line.trim().startsWith("#") || line.trim().isEmpty()) {
					// Comment or blank line
					continue;
				}
				// Normalize tabs to spaces
				line = line.replaceAll("\t", " ");
				String[] lineTokens = line.trim().split(" ");
				Integer tableNum = Integer.parseInt(lineTokens[0]);
				String name = null;
				// Splitting on single spaces leaves empty words between repeated spaces, so the
				// first non-empty one is taken as the name.
				for (int i = 1; i < lineTokens.length; i++) {
					if (lineTokens[i].trim().length() > 0) {
						name = lineTokens[i].trim();
						break;
					}
				}
				if (name != null) {
					numberToNameMap.put(tableNum, name);
					nameToNumberMap.put(name, tableNum);
				}
			}
		} finally {
			fr.close();
		}
	}

	private void closeIpBatch() throws IOException {
		runtime.closeBatch(IP_BATCH);
	}

	private void createRoutingRule(String tableName) throws IOException {
		executeIp(String.format(" ru a from all table %1$s", tableName));
	}

	private List<String> executeIp(String commandOptions) throws IOException {
		return runtime.executeCommand("ip " + commandOptions);
	}

	private void findDefaultGatewayAndLocalRoutes() throws IOException {
		Map<FlowNetwork, IPRouteItem> mainRouteItems = listTableRoutes("main");
		defaultRoute = mainRouteItems.get(null);
		for (IPRouteItem routeItem : mainRouteItems.values()) {
			// Find local network routes
			if (routeItem.getNetwork() == null || !"link".equals(routeItem.getScope())) {
				// Skip items with no network or without link scope
				continue;
			}
			// The device for that network
			localRoutes.put(routeItem.getNetwork(), routeItem);
		}
	}

	/**
	 * Runs after injection and needs both properties and runtime. Each extra table may be a number
	 * from 1 to 253 or a name already in rt_tables.
	 */
	@PostConstruct
	public void initialize() throws Exception {
		String routingTableName = checkRoutingTable(properties.getRouteTable());
		if (routingTableName == null) {
			appendRouteTable(properties.getRouteTable(), DEFAULT_TABLE_NAME);
			routingTableName = DEFAULT_TABLE_NAME;
		}
		setTableName(routingTableName);
		if (!checkRoutingRule(tableName)) {
			createRoutingRule(tableName);
		}

		for (String rtName : properties.getExtraRouteTables()) {
			try {
				int rtNumber = Integer.parseInt(rtName);
				if (rtNumber <= 0 || rtNumber >= 254) {
					System.err.println(String.format("Invalid routing number %1$d", rtNumber));
					continue;
				}
				// First look for a name
				if (rtName.equals("" + rtNumber)) {
					routingTableName = checkRoutingTable(rtNumber);
					if (routingTableName != null) {
						rtName = routingTableName;
					}
				}
			} catch (NumberFormatException ex) {
				// A non-numeric entry is accepted only if rt_tables names it.
				if (!checkRoutingTable(rtName)) {
					System.err.println(String.format("Invalid routing table name %1$s", rtName));
					continue;
				}
			}
			if (!checkRoutingRule(rtName)) {
				createRoutingRule(rtName);
			}
		}
	}

	/**
	 * Parses "ip route list table" output into items keyed by network; a later line with the same
	 * network replaces an earlier one.
	 */
	private Map<FlowNetwork, IPRouteItem> listTableRoutes(String tableName) throws IOException {
		Map<FlowNetwork, IPRouteItem> routeList = new HashMap<>();
		List<String> commandOutput;
		try {
			commandOutput = executeIp(String.format(" ro l t %1$s", tableName));
		} catch (IOException e) {
			// the kernel reports a table without routes as missing
			if (e.getMessage() == null || !e.getMessage().contains("FIB table does not exist"))
				throw e;
			return routeList;
		}

		for (String ipRouteLine : commandOutput) {
			// 192.168.253.0/24 via 192.168.1.254 dev eth1 realm 10
			String[] routeLineTokens = ipRouteLine.split(" ");
			IPRouteItem item = new IPRouteItem();
			RouteLineTokens nextToken = RouteLineTokens.NETWORK;
			for (String token : routeLineTokens) {
				switch (nextToken) {
					case NETWORK:
						if (token.equals("default")) {
							// default route is expressed by null network
						} else {
							String networkAddress;
							String bits;
							// A bare address with no prefix length is stored as a /32 host route.
							if (token.contains("/")) {
								networkAddress = token.substring(0, token.indexOf("/"));
								bits = token.substring(token.indexOf("/") + 1);
							} else {
								networkAddress = token;
								bits = "32";
							}
							item.setNetwork(new FlowNetwork(networkAddress, Integer.parseInt(bits)));
						}
						break;
					case GATEWAY:
						item.setGateway(token);
						break;
					case DEVICE:
						item.setDevice(token);
						break;
					case REALM:
						item.setRealm(Integer.parseInt(token));
						break;
					case SCOPE:
						item.setScope(token);
						break;
					default:
						if (token.equals("via")) {
							nextToken = RouteLineTokens.GATEWAY;
							// The continue skips the reset to SKIP so the following word is read
							// as the value.
							continue;
						}
						if (token.equals("dev")) {
							nextToken = RouteLineTokens.DEVICE;
							continue;
						}
						if (token.equals("scope")) {
							nextToken = RouteLineTokens.SCOPE;
							continue;
						}
						if (token.equals("realm")) {
							nextToken = RouteLineTokens.REALM;
							continue;
						}
						break;
				}
				// After a value or an unknown word, later words are ignored until the next
				// keyword.
				nextToken = RouteLineTokens.SKIP;
			}
			routeList.put(item.getNetwork(), item);
		}
		return routeList;
	}

	/**
	 * Deletes only networks whose current route carries the given realm, so routes under other
	 * realms stay; networks not in the snapshot are skipped.
	 */
	public void removeRoutes(List<FlowNetwork> networks, int realm) throws IOException, BatchException {
		if (lastCurrentRoutes == null) {
			lastCurrentRoutes = listTableRoutes(tableName);
		}
		startIpBatch();
		try {
			for (FlowNetwork network : networks) {
				if (!lastCurrentRoutes.containsKey(network)) {
					continue;
				}
				IPRouteItem item = lastCurrentRoutes.get(network);
				if (item.getRealm() != realm) {
					continue;
				}
				if (network != null) {
					runIpBatchCommand(String.format(" r d %1$s/%2$d table %3$s", network.getNetworkAddress(), network.getMaskBits(),
							tableName));
				} else {
					runIpBatchCommand(String.format(" r d default table %1$s", tableName));
				}
			}
			runIpBatchCommand("r flush cache");
		} finally {
			closeIpBatch();
		}
		lastCurrentRoutes = listTableRoutes(tableName);
	}

	private void runIpBatchCommand(String commandLine) throws IOException {
		LOGGER.finer(commandLine);
		runtime.runBatchCommand(IP_BATCH, commandLine);
	}

	@Inject
	public void setRuntime(LinuxRuntime runtime) throws IOException {
		this.runtime = runtime;
		findDefaultGatewayAndLocalRoutes();
	}

	@Inject
	public void setServerProperties(ServerProperties properties) {
		this.properties = properties;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	private void startIpBatch() throws IOException, BatchException {
		runtime.startBatch(IP_BATCH);
	}
}
