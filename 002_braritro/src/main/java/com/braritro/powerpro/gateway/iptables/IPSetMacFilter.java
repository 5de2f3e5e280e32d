/*
 * Drives Linux ipset and iptables so that traffic entering each internal interface passes the raw
 * table's MAC-FILTER chain only from no-filter networks or from lease addresses held in powerpro_
 * sets, and is otherwise dropped. start flushes the chain and removes earlier powerpro_ sets, then
 * builds one set per interface network plus ACCEPT rules and a final DROP. Lease events then add,
 * replace or delete set entries. leaseByMacMap and leaseByIp record which top-level lease owns
 * each MAC and IP. Both maps and the set updates made for lease events are guarded by locking
 * leaseByMacMap.
 */
package com.braritro.powerpro.gateway.iptables;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.gateway.ServerProperties;
import com.braritro.powerpro.gateway.filter.Filter;
import com.braritro.powerpro.gateway.filter.FilterType;
import com.braritro.powerpro.gateway.filter.FilterTypeEnum;
import com.braritro.powerpro.gateway.lease.Lease;
import com.braritro.powerpro.gateway.lease.LeaseActivated;
import com.braritro.powerpro.gateway.lease.LeaseManager;
import com.braritro.powerpro.gateway.lease.LeaseReleased;
import com.braritro.powerpro.gateway.lease.LeaseState;
import com.braritro.powerpro.gateway.lease.MultipleLeaseActivated;
import com.braritro.powerpro.gateway.tc.Interfaces;
import com.braritro.powerpro.gateway.util.LinuxRuntime;
import com.braritro.powerpro.iptables.IPNetwork;
import com.braritro.powerpro.iptables.IPSetBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.event.Observes;
import javax.enterprise.event.Reception;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@FilterType(FilterTypeEnum.ipset)
public class IPSetMacFilter extends IPSetBase implements Filter {
	/**
	 * Prefix of every set name built here; clearIPTablesAndSets uses it to choose which existing
	 * sets to remove.
	 */
	private static final String POWERPRO_ = "powerpro_";
	private static final Logger LOGGER = Logger.getLogger(IPSetMacFilter.class.getName());

	/**
	 * Top-level leases (no parent id) keyed by MAC; also the lock for both maps and for the set
	 * updates made during lease handling.
	 */
	private final Map<String, Lease> leaseByMacMap = new HashMap<String, Lease>();

	@Inject
	private ServerProperties properties;
	@Inject
	private Interfaces interfaces;
	@Inject
	private LeaseManager leaseManager;

	/**
	 * Next set number, shared by no-filter sets and network sets so names never repeat: an
	 * interface with a no-filter list and one network gets powerpro_0 for the no-filter set and
	 * powerpro_1 for the network.
	 */
	private int ipsetIdx = 0;

	// network -> ipset index
	private Map<IPNetwork, Integer> networkSetsMap = new HashMap<IPNetwork, Integer>();
	/**
	 * Top-level leases keyed by IP, kept in step with leaseByMacMap.
	 */
	private Map<String, Lease> leaseByIp = new HashMap<String, Lease>();

	/**
	 * Standalone run that clears the sets and builds rules for eth1 only, with runtime, interfaces
	 * and properties set by hand instead of injected.
	 */
	public static void main(String[] args) {
		IPSetMacFilter ipSetMacFilter = new IPSetMacFilter();
		ipSetMacFilter.runtime = new LinuxRuntime();
		ipSetMacFilter.interfaces = new Interfaces();
		ipSetMacFilter.properties = new ServerProperties();
		try {
			ipSetMacFilter.clearIPTablesAndSets();
			ipSetMacFilter.addInternalInterface("eth1");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void start() throws IOException {
		// Clearing first means a restart does not append a second copy of every rule and set.
		clearIPTablesAndSets();
		for (String intfName : properties.getInternalInterfaces()) {
			addInternalInterface(intfName);
		}
	}

	private void clearIPTablesAndSets() throws IOException {
		// Only the MAC-FILTER chain of the raw table is flushed; no other chain is touched here.
		executeIpTables("-t raw -F MAC-FILTER");
		List<String> existingIpSets = executeIpSet("l");
		for (String ipSetName : existingIpSets) {
			if (ipSetName.contains(POWERPRO_)) {
				// Cuts any text in front of the prefix, so only the set name reaches the flush and
				// destroy commands.
				ipSetName = ipSetName.substring(ipSetName.indexOf(POWERPRO_));
				try {
					// The set is emptied before it is destroyed; a failure is logged with the set
					// name and rethrown, which stops start.
					executeIpSet("f " + ipSetName);
					executeIpSet("dest " + ipSetName);
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, String.format("%1$s", ipSetName));
					throw e;
				}
			}
		}
	}

	private void addInternalInterface(String intfName)
			throws IOException {
		List<IPNetwork> networks = interfaces.getInterfaceNetworks(intfName);
		// Copied into a list of its own, so the loop works on this copy rather than the list
		// properties returned.
		List<IPNetwork> noFilterNetworks = new ArrayList<IPNetwork>(properties.getNoFilterNetworks());

		if (!noFilterNetworks.isEmpty()) {
			// One hash:net set per interface holds all no-filter networks; the post-increment uses
			// the current index and then advances it.
			final String setName = String.format("%1$s%2$d", POWERPRO_, ipsetIdx++);
			executeIpSet(String.format("n %1$s hash:net", setName));
			for (IPNetwork network : noFilterNetworks) {
				// Networks with 32 mask bits are left out of this set.
				if (network.getMaskBits() == 32) {
					continue;
				}
				executeIpSet(String.format("a %1$s %2$s/%3$d", setName, IPUtils.ipLongToString(network.getBegin()),
						network.getMaskBits()));
			}
			// Appended before the network rules, so no-filter sources are accepted ahead of the
			// MAC check.
			executeIpTables(String
					.format("-A MAC-FILTER -t raw -m set --match-set %1$s src -i %2$s -j ACCEPT", setName, intfName));

		}

		for (IPNetwork network : networks) {
			addNetworkFilter(intfName, network, true);
		}
		// Added last for the interface, so a packet matching none of the ACCEPT rules above is
		// dropped; sets added later go in at position 1 and so stay ahead of it.
		executeIpTables(String.format("-A MAC-FILTER -t raw -i %1$s -j DROP", intfName));
	}

	/**
	 * Creates a bitmap set covering the network plus an ACCEPT rule for it. With includeMac the
	 * set holds IP,MAC pairs and the rule, appended, checks both source fields (src,src); without
	 * it the set holds bare IPs and the rule is inserted at the top of the chain.
	 */
	public void addNetworkFilter(String intfName, IPNetwork network, boolean includeMac) throws IOException {
		String setName = String.format("%1$s%2$d", POWERPRO_, ipsetIdx++);
		if (includeMac) {
			runBatchCommand(String.format("n %1$s bitmap:ip,mac range %2$s/%3$d",
					setName, IPUtils.ipLongToString(network.getBegin()), network.getMaskBits()));
		} else {
			runBatchCommand(String.format("n %1$s bitmap:ip range %2$s/%3$d",
					setName, IPUtils.ipLongToString(network.getBegin()), network.getMaskBits()));
		}
		// Stores the index just used in setName, which is ipsetIdx minus one after the increment;
		// addLease and removeLease find the set through this map.
		networkSetsMap.put(network, ipsetIdx - 1);
		if (includeMac) {
			runIpTablesBatch(String
					.format("-A MAC-FILTER -t raw -m set --match-set %1$s src,src -i %2$s -j ACCEPT", setName, intfName));
		} else {
			runIpTablesBatch(String
					.format("-I MAC-FILTER 1 -t raw -m set --match-set %1$s src -i %2$s -j ACCEPT", setName, intfName));
		}
	}

	/**
	 * Reception.IF_EXISTS delivers the event only to an instance that already exists; none is
	 * created for it.
	 */
	public void activated(@Observes(notifyObserver = Reception.IF_EXISTS) LeaseActivated leaseActivated) {
		Lease lease = leaseActivated.getLease();
		leaseActivated(lease);
	}

	private void leaseActivated(Lease lease) {
		Lease activeLease = null;
		synchronized (leaseByMacMap) {
			// Only top-level leases are checked against the maps; a lease with a parent goes
			// straight to addLease and is never stored in them.
			if (lease.getParentLeaseId() == null) {
				// Same MAC with the same IP means nothing to do; the same MAC with another IP
				// means the old pair is replaced.
				if (leaseByMacMap.containsKey(lease.getMac())) {
					activeLease = leaseByMacMap.get(lease.getMac());
					if (activeLease.getIp().equals(lease.getIp())) {
						return; // already active
					}
				} else if (leaseByIp.containsKey(lease.getIp())) {
					activeLease = leaseByIp.get(lease.getIp());
					if (activeLease.getMac().equals(lease.getMac())) {
						return; // already active
					}
				}
			}
			try {
				if (activeLease != null) {
					// The old entry is removed before the new one is added, so a MAC or IP is not
					// present in the set twice; the maps drop it too.
					removeLease(activeLease);
					leaseByMacMap.remove(activeLease.getMac());
					leaseByIp.remove(activeLease.getIp());
				}
				addLease(lease);
				if (lease.getParentLeaseId() == null) {
					leaseByMacMap.put(lease.getMac(), lease);
					leaseByIp.put(lease.getIp(), lease);
				}
			} catch (InvalidIPFormatException e) {
				LOGGER.log(Level.SEVERE, lease.toString(), e);
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, lease.toString(), e);
			}
		}
	}

	private void removeLease(Lease lease) throws InvalidIPFormatException, IOException {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine(String.format("Remove lease for mac %1$s and ip %2$s from MAC filter", lease.getMac(),
					lease.getIp()));
		}
		// No network for the lease means no set entry to delete.
		IPNetwork network = leaseManager.getLeaseNetwork(lease, interfaces);
		if (network == null) {
			return;
		}
		Integer ipSet = networkSetsMap.get(network);
		try {
			if (ipSet != null) {
				if (lease.getParentLeaseId() == null) {
					// Top-level leases are stored as IP,MAC entries and child leases as bare IPs,
					// so the delete uses the same form addLease used.
					executeIpSet(String.format("d " + POWERPRO_ + "%1$d %2$s,%3$s", ipSet, lease.getIp(), lease.getMac()));
				} else {
					executeIpSet(String.format("d " + POWERPRO_ + "%1$d %2$s", ipSet, lease.getIp()));
				}
			}
		} catch (IOException ex) {
			// A failed delete is ignored when no ipset list line mentions the lease any more;
			// otherwise the error is rethrown.
			List<String> stateResult = constructLeaseState(lease);
			if (!stateResult.isEmpty()) {
				throw ex;
			}
		}
	}

	private void addLease(Lease lease) throws InvalidIPFormatException, IOException {
		if (LOGGER.isLoggable(Level.FINE)) {
			String message = String.format("Activate lease for mac %1$s and ip %2$s from MAC filter", lease.getMac(),
					lease.getIp());
			LOGGER.fine(message);
		}
		IPNetwork network = leaseManager.getLeaseNetwork(lease, interfaces);
		if (network == null) {
			return;
		}
		String intfName = leaseManager.getLeaseInterface(lease, interfaces);
		Integer ipSet = null;

		// When the lease's network has no set yet, an IP-only set and a top-of-chain rule are made
		// for it; addNetworkFilter fills networkSetsMap, so the second pass finds the index and
		// the loop ends.
		while (ipSet == null) {
			ipSet = networkSetsMap.get(network);
			if (ipSet == null) {
				addNetworkFilter(intfName, network, false);
			}
		}
		// Top-level leases are added as IP,MAC pairs, child leases by IP alone.
		if (lease.getParentLeaseId() == null) {
			runBatchCommand(String.format("a powerpro_%1$d %2$s,%3$s", ipSet, lease.getIp(), lease.getMac()));
		} else {
			runBatchCommand(String.format("a powerpro_%1$d %2$s", ipSet, lease.getIp()));
		}
	}

	public void released(@Observes(notifyObserver = Reception.IF_EXISTS) LeaseReleased leaseReleased) {
		Lease lease = leaseReleased.getLease();
		try {
			synchronized (leaseByMacMap) {
				removeLease(lease);
				// Only top-level leases were stored in the maps, so only they are removed from
				// them.
				if (lease.getParentLeaseId() == null) {
					leaseByMacMap.remove(lease.getMac());
					leaseByIp.remove(lease.getIp());
				}
			}
		} catch (InvalidIPFormatException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		}
	}

	public void activated(@Observes(notifyObserver = Reception.IF_EXISTS) MultipleLeaseActivated multipleLeaseActivated) {
		try {
			List<Lease> leases = multipleLeaseActivated.getLeases();
			// The finally makes sure closeBatch runs after startBatch whatever happens in the
			// loop.
			startBatch();
			try {
				for (Lease lease : leases) {
					leaseActivated(lease);
				}
			} finally {
				closeBatch();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	public void state(@Observes(notifyObserver = Reception.IF_EXISTS) LeaseState leaseState) {
		Lease lease = leaseState.getLease();
		// An empty result adds nothing, since appendStateLines ignores empty lists.
		leaseState.appendStateLines(constructLeaseState(lease));
	}

	private List<String> constructLeaseState(Lease lease) {
		List<String> response = new ArrayList<String>();

		try {
			List<String> result = executeIpSet("list");
			for (String txt : result) {
				if (txt.contains(lease.getMac()) || txt.contains(lease.getIp() + ",")) {
					// The header goes in once, before the first match, and a repeated line is kept
					// only once.
					if (response.isEmpty()) {
						response.add("IPSet filter");
					}
					if (!response.contains(txt)) {
						response.add(txt);
					}
				}
			}
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Error while executing ipset", e);
		}
		return response;
	}
}
