/*
 * Maintains Linux tc ingress filters so that internal interfaces accept IPv4 traffic only from the
 * MAC and IP pair of an active lease. start configures each internal interface with an ingress
 * qdisc, a root u32 filter, one hashed divisor per network, rate-limited rules for no-filter
 * networks and a final drop. Lease events then rewrite the hash elements of a single IP:
 * activation installs a MAC-matching element followed by a drop element, and release leaves only
 * the drop element. Updates are serialised on leaseByMacMap's monitor, and tc commands are sent
 * inside startTcBatch/closeTcBatch pairs.
 */
package com.braritro.powerpro.gateway.tc.filter;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.exception.InvalidMacAddress;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.framework.client.util.InternetUtils;
import com.braritro.powerpro.gateway.ServerProperties;
import com.braritro.powerpro.gateway.filter.Filter;
import com.braritro.powerpro.gateway.filter.FilterType;
import com.braritro.powerpro.gateway.filter.FilterTypeEnum;
import com.braritro.powerpro.gateway.lease.Lease;
import com.braritro.powerpro.gateway.lease.LeaseActivated;
import com.braritro.powerpro.gateway.lease.LeaseManager;
import com.braritro.powerpro.gateway.lease.LeaseReleased;
import com.braritro.powerpro.gateway.lease.MultipleLeaseActivated;
import com.braritro.powerpro.gateway.tc.Interfaces;
import com.braritro.powerpro.gateway.tc.TCException;
import com.braritro.powerpro.gateway.tc.TCUtil;
import com.braritro.powerpro.gateway.tc.model.HashTableListener;
import com.braritro.powerpro.gateway.tc.model.TCDivisor;
import com.braritro.powerpro.gateway.tc.model.TCHashTable;
import com.braritro.powerpro.gateway.tc.model.TCHashTableElement;
import com.braritro.powerpro.gateway.tc.model.TCIngressQueue;
import com.braritro.powerpro.gateway.tc.model.TCQueue;
import com.braritro.powerpro.gateway.tc.model.TCU32Filter;
import com.braritro.powerpro.gateway.tc.model.TCU32Match;
import com.braritro.powerpro.gateway.tc.model.TrafficDirection;
import com.braritro.powerpro.monitorserver.util.BatchException;
import com.braritro.powerpro.iptables.IPNetwork;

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
@FilterType(FilterTypeEnum.tc)
public class TCMacFilter extends TCUtil implements Filter {
	private static final Logger LOGGER = Logger.getLogger(TCMacFilter.class.getName());
	/**
	 * Top-level leases keyed by MAC. Its monitor is also the lock that serialises every lease
	 * update in this class.
	 */
	private final Map<String, Lease> leaseByMacMap = new HashMap<String, Lease>();

	@Inject
	private ServerProperties properties;
	@Inject
	private Interfaces interfaces;
	@Inject
	private LeaseManager leaseManager;

	/**
	 * Same top-level leases keyed by IP, kept in step with leaseByMacMap. Leases with a parent
	 * lease id are stored in neither map.
	 */
	private Map<String, Lease> leaseByIp = new HashMap<String, Lease>();
	/**
	 * Divisor per network, filled by addNetworkFilter. removeLease does nothing for a network that
	 * has no entry here.
	 */
	private Map<IPNetwork, TCDivisor> networkHashTables = new HashMap<IPNetwork, TCDivisor>();
	/**
	 * Ingress queue per interface name, filled by addInternalInterface and used by addLease to
	 * create a missing network divisor.
	 */
	private Map<String, TCIngressQueue> ingressQueueMap = new HashMap<String, TCIngressQueue>();

	/**
	 * Manual run that constructs the filter with new, adds two interfaces and two leases, then
	 * removes one lease by IP with an empty MAC.
	 */
	public static void main(String[] args) {
		try {
			TCMacFilter macFilter = new TCMacFilter();
			macFilter.addInternalInterface("valn5");
			macFilter.addInternalInterface("valn6");

			macFilter.addLease(new Lease("00:C0:26:79:3C:7C", "192.168.251.253", 0L, "", 0L, 0L, null));
			macFilter.addLease(new Lease("00:C0:26:79:3C:7D", "192.168.251.252", 0L, "", 0L, 0L, null));
			macFilter.removeLease(new Lease("", "192.168.251.252", 0L, "", 0L, 0L, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With Reception.IF_EXISTS the event reaches this observer only if the singleton has already
	 * been created.
	 */
	public void activated(@Observes(notifyObserver = Reception.IF_EXISTS) LeaseActivated leaseActivated) {
		Lease lease = leaseActivated.getLease();
		leaseActivated(lease);
	}

	/**
	 * For a top-level lease, nothing changes if its MAC is already active with the same IP.
	 * Otherwise the lease found by MAC, or failing that by IP, is replaced. Example:
	 * 00:C0:26:79:3C:7C active at .253 and reactivated at .252 removes the .253 rules and map
	 * entries, then adds .252. Leases with a parent skip these checks and are always added.
	 */
	private void leaseActivated(Lease lease) {
		Lease activeLease = null;
		synchronized (leaseByMacMap) {
			if (lease.getParentLeaseId() == null) {
				if (leaseByMacMap.containsKey(lease.getMac())) {
					activeLease = leaseByMacMap.get(lease.getMac());
					if (activeLease.getIp().equals(lease.getIp())) {
						return;
					}
				} else if (leaseByIp.containsKey(lease.getIp())) {
					activeLease = leaseByIp.get(lease.getIp());
					if (activeLease.getMac().equals(lease.getMac())) {
						return;
					}
				}
			}

			// Failures are logged and not rethrown. If addLease throws, the maps no longer hold
			// the old lease and do not yet hold the new one.
			try {
				if (activeLease != null) {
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
			} catch (TCException e) {
				LOGGER.log(Level.SEVERE, lease.toString(), e);
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, lease.toString(), e);
			} catch (InvalidMacAddress e) {
				LOGGER.log(Level.SEVERE, lease.toString(), e);
			} catch (BatchException e) {
				LOGGER.log(Level.SEVERE, lease.toString(), e);
			}
		}
	}

	/**
	 * Runs outside a batch to delete any existing ffff: ingress qdisc. Only the exact "Invalid
	 * argument" reply is tolerated, and any other IOException propagates. The batch then adds the
	 * qdisc and the root filter at pref 4, network divisors at pref 4, no-filter rules at pref 5
	 * and a catch-all drop at pref 6.
	 */
	private void addInternalInterface(String intfName) throws TCException, IOException, BatchException, InvalidIPFormatException {
		interfaces.checkInterface(intfName);
		// remove existing configuration
		try {
			executeTc("q del dev " + intfName + " handle ffff: ingress");
		} catch (IOException ex) {
			if (!ex.getMessage().equals("RTNETLINK answers: Invalid argument")) {
				throw ex;
			}
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine(String.format("Initialize MAC filter on interface %1$s", intfName));
		}

		startTcBatch();
		try {
			TCIngressQueue ingressQueue = new TCIngressQueue(intfName);
			ingressQueueMap.put(intfName, ingressQueue);
			runTcBatchCommand("q add " + ingressQueue.generateTCParams());

			List<IPNetwork> noFilterNetworks = new ArrayList<IPNetwork>(properties.getNoFilterNetworks());
			// ingress filter
			TCU32Filter rootFilter = new TCU32Filter(ingressQueue, null, 4);
			runTcBatchCommand("f add " + rootFilter.generateTCParams());

			// add divisors for each network on interface
			List<IPNetwork> networks = interfaces.getInterfaceNetworks(intfName);
			for (IPNetwork network : networks) {
				// Host routes (/32) and no-filter networks get no divisor, so their traffic
				// reaches the pref 5 or pref 6 rules instead.
				if (network.getMaskBits() == 32 || noFilterNetworks.contains(network)) {
					continue;
				}
				addNetworkFilter(ingressQueue, network, intfName, 4);
			}
			registerNoFilterNetworks(ingressQueue, noFilterNetworks, 5);

			// drop other ips
			TCU32Filter defaultFilter = new TCU32Filter(ingressQueue, null, 6);
			defaultFilter.setSourceIp("0.0.0.0/0");
			// Policing at an MTU of 1 byte drops any packet larger than one byte, which in
			// practice is every packet.
			defaultFilter.getPolicies().add("mtu 1 drop");
			runTcBatchCommand("f add " + defaultFilter.generateTCParams());
		} finally {
			// Closing in finally ends the batch even when a command fails.
			closeTcBatch();
		}
	}

	public void registerNoFilterNetworks(TCIngressQueue ingressQueue, List<IPNetwork> noFilterNetworks, int pref) throws IOException {
		// no filter networks
		for (IPNetwork network : noFilterNetworks) {
			if (network.getMaskBits() == 32) {
				continue;
			}
			TCU32Filter noFilter = new TCU32Filter(ingressQueue, null, pref);
			noFilter.setSourceIp(IPUtils.ipLongToString(network.getBegin()) + "/" + network.getMaskBits());
			noFilter.getPolicies().add("rate 100mbit burst 1024k drop");
			runTcBatchCommand("f add " + noFilter.generateTCParams());

			noFilter = new TCU32Filter(ingressQueue, null, pref);
			noFilter.setDestIp(IPUtils.ipLongToString(network.getBegin()) + "/" + network.getMaskBits());
			noFilter.getPolicies().add("rate 100mbit burst 1024k drop");
			runTcBatchCommand("f add " + noFilter.generateTCParams());
		}
	}

	/**
	 * Does nothing when the lease manager finds no network. The first batch ensures a divisor
	 * exists and deletes the IP's current elements. The second batch adds the MAC element and then
	 * a drop element for that IP.
	 */
	private void addLease(Lease lease) throws InvalidIPFormatException, TCException, IOException, InvalidMacAddress, BatchException {
		if (LOGGER.isLoggable(Level.FINE)) {
			String message = String.format("Activate lease for mac %1$s and ip %2$s from MAC filter", lease.getMac(), lease.getIp());
			LOGGER.fine(message);
		}
		IPNetwork network = leaseManager.getLeaseNetwork(lease, interfaces);
		if (network == null) {
			return;
		}

		String intfName = leaseManager.getLeaseInterface(lease, interfaces);
		TCDivisor divisor = null;
		startTcBatch();
		try {
			// On the first pass a missing divisor is created by addNetworkFilter, which stores it
			// in networkHashTables, so the next pass finds it.
			while (divisor == null) {
				divisor = networkHashTables.get(network);
				if (divisor == null) {
					// add network for filter
					addNetworkFilter(ingressQueueMap.get(intfName), network, intfName, 4);
				}
			}

			// remove all hash elements
			List<TCHashTableElement> hashElements = divisor.getHashTable().getTableElements(lease.getIp());
			removeHashElements(hashElements);
		} finally {
			closeTcBatch();
		}

		startTcBatch();
		try {
			// MAC
			final int[] macInt = InternetUtils.macStringToByte(lease.getMac());
			TCHashTableElement element = divisor.getHashTable().createHashTableElement(new HashTableListener() {
				@Override
				public void elementCreated(TCHashTableElement element) {
					element.addMatchValue(new TCU32Match("u16", "0x0800", "0xffff", -2));
					element.addMatchValue(new TCU32Match("u16", String.format("0x%1$02x%2$02x", macInt[4], macInt[5]), "0xffff", -4));
					element.addMatchValue(new TCU32Match("u32", String.format("0x%1$02x%2$02x%3$02x%4$02x", macInt[0], macInt[1], macInt[2], macInt[3]),
							"0xffffffff", -8));
					// Matching packets are policed at 1000mbit.
					element.getPolicies().add("rate 1000mbit burst 1024k drop");
				}
			}, lease.getIp(), null);
			runTcBatchCommand("f add " + element.generateTCParams());

			// all packets not in MAC permitted are discarded
			HashTableListener listener = new HashTableListener() {
				@Override
				public void elementCreated(TCHashTableElement element) {
					element.getPolicies().add("mtu 1 drop");
				}
			};
			element = divisor.getHashTable().createHashTableElement(listener, lease.getIp(), null);
			runTcBatchCommand("f add " + element.generateTCParams());
		} finally {
			closeTcBatch();
		}
	}

	/**
	 * The divisor is registered in networkHashTables before any command is sent. No batch is
	 * opened here, so callers must already have started one. Every generated element gets an "mtu
	 * 1 drop" policy, so each address starts blocked until a lease opens it.
	 */
	private void addNetworkFilter(TCQueue parentQueue, IPNetwork network, String intfName, int pref) throws IOException, TCException,
			InvalidIPFormatException {
		TCDivisor divisor = new TCDivisor(parentQueue, network, 1, pref, TrafficDirection.UPLOAD);
		networkHashTables.put(network, divisor);
		runTcBatchCommand("f add " + divisor.generateTCParams());
		TCHashTable hashTable = divisor.getHashTable();
		runTcBatchCommand("f add " + hashTable.generateTCParams());
		// add hash elements
		hashTable.generateHashTableElements(new HashTableListener() {
			@Override
			public void elementCreated(TCHashTableElement element) throws IOException {
				element.getPolicies().add("mtu 1 drop");
				runTcBatchCommand("f add " + element.generateTCParams());
			}
		});
	}

	/**
	 * Removes the rules while holding the lease lock. Only top-level leases are removed from the
	 * maps, and failures are logged.
	 */
	public void released(@Observes(notifyObserver = Reception.IF_EXISTS) LeaseReleased leaseReleased) {
		Lease lease = leaseReleased.getLease();

		try {
			synchronized (leaseByMacMap) {
				removeLease(lease);
				if (lease.getParentLeaseId() == null) {
					leaseByMacMap.remove(lease.getMac());
					leaseByIp.remove(lease.getIp());
				}
			}
		} catch (InvalidIPFormatException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} catch (TCException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} catch (BatchException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		}
	}

	/**
	 * Walks the list from last to first, deleting each element's tc filter before removing its
	 * model object.
	 */
	private void removeHashElements(List<TCHashTableElement> hashElements) throws IOException {
		for (int i = hashElements.size() - 1; i >= 0; i--) {
			TCHashTableElement element = hashElements.get(i);
			runTcBatchCommand("f del " + element.generateTCRemoveParams());
			element.removeObject();
		}
	}

	/**
	 * Returns silently when there is no network or divisor. After deleting the IP's elements, it
	 * recreates a single drop element, so the IP returns to the blocked state that
	 * addNetworkFilter set up.
	 */
	private void removeLease(Lease lease) throws InvalidIPFormatException, TCException, IOException, BatchException {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine(String.format("Remove lease for mac %1$s and ip %2$s from MAC filter", lease.getMac(), lease.getIp()));
		}
		IPNetwork network = leaseManager.getLeaseNetwork(lease, interfaces);
		if (network == null) {
			return;
		}
		// If addLease never ran for this network the value is null and there is nothing to
		// remove.
		TCDivisor divisor = networkHashTables.get(network);
		if (divisor == null) {
			return;
		}

		startTcBatch();
		try {
			// remove all hash elements
			List<TCHashTableElement> hashElements = divisor.getHashTable().getTableElements(lease.getIp());
			removeHashElements(hashElements);
		} finally {
			closeTcBatch();
		}

		startTcBatch();
		try {
			// all packets not in MAC permitted are discarded
			HashTableListener listener = new HashTableListener() {
				@Override
				public void elementCreated(TCHashTableElement element) throws IOException {
					element.getPolicies().add("mtu 1 drop");
					runTcBatchCommand("f add " + element.generateTCParams());
				}
			};
			// Unlike addLease, the listener sends the add command itself while the element is
			// being created.
			divisor.getHashTable().createHashTableElement(listener, lease.getIp(), null);
		} finally {
			closeTcBatch();
		}
	}

	@Override
	public void start() throws Exception {
		for (String intfName : properties.getInternalInterfaces()) {
			addInternalInterface(intfName);
		}
	}

	/**
	 * Holds the lease lock and batch execution lock across the whole list. Per-lease failures are
	 * logged inside leaseActivated and do not stop the loop, and any other exception is logged
	 * here.
	 */
	public void activated(@Observes(notifyObserver = Reception.IF_EXISTS) MultipleLeaseActivated multipleLeaseActivated) {
		List<Lease> leases = multipleLeaseActivated.getLeases();
		try {
			synchronized (leaseByMacMap) {
				lockBatchExecution();
				try {
					for (Lease lease : leases) {
						leaseActivated(lease);
					}
				} finally {
					unlockBatchExecution();
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}
}
