/*
 * Keeps the gateway's traffic-control state for flows and leases, and turns lease and flow events
 * into tc work through abstract hooks that subclasses implement. CDI lease events arrive at
 * activated and released, which update the per-row and per-MAC lease registries and call addLease
 * or removeLease for every registered flow. Registering a flow activates it, adds its IP routes,
 * then attaches every active top-level lease and its child leases. HFSC classes built by
 * getFlowClass are indexed by direction, row, flow and interface, and filters by lease id; remove
 * listeners on those tc objects prune the indexes. One ReentrantReadWriteLock guards every map,
 * and since it is reentrant, methods holding the write lock can call the other locking methods.
 */
package com.braritro.powerpro.gateway.tc.flow;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.powerpro.gateway.iproute.IPRoute;
import com.braritro.powerpro.gateway.lease.Lease;
import com.braritro.powerpro.gateway.lease.LeaseActivated;
import com.braritro.powerpro.gateway.lease.LeaseManager;
import com.braritro.powerpro.gateway.lease.LeaseReleased;
import com.braritro.powerpro.gateway.lease.MultipleLeaseActivated;
import com.braritro.powerpro.gateway.tc.TCException;
import com.braritro.powerpro.gateway.tc.TCUtil;
import com.braritro.powerpro.gateway.tc.model.FlowClasses;
import com.braritro.powerpro.gateway.tc.model.HFSCClassDescriptor;
import com.braritro.powerpro.gateway.tc.model.InterfaceModel;
import com.braritro.powerpro.gateway.tc.model.TCClass;
import com.braritro.powerpro.gateway.tc.model.TCFilter;
import com.braritro.powerpro.gateway.tc.model.TCHFSCClass;
import com.braritro.powerpro.gateway.tc.model.TCObject;
import com.braritro.powerpro.gateway.tc.model.TCObjectRemoveListener;
import com.braritro.powerpro.gateway.tc.model.TCQueue;
import com.braritro.powerpro.gateway.tc.model.TrafficDirection;
import com.braritro.powerpro.monitorserver.util.BatchException;
import com.braritro.powerpro.lan.mserver.FlowDescriptor;
import com.braritro.powerpro.lan.mserver.FlowNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.event.Observes;
import javax.enterprise.event.Reception;
import javax.inject.Inject;

public abstract class TCFlow extends TCUtil {

	private static final Logger LOGGER = Logger.getLogger(TCFlow.class.getName());

	/**
	 * Protected so subclasses guard their own state with the same lock; a holder of only the read
	 * lock cannot upgrade to the write lock.
	 */
	protected ReadWriteLock lock = new ReentrantReadWriteLock();

	@Inject
	protected LeaseManager leaseManager;

	/**
	 * Flow id to descriptor; getFlowList copies the values in HashMap order, not registration
	 * order.
	 */
	private Map<Integer, FlowDescriptor> flowMap = new HashMap<Integer, FlowDescriptor>();

	/**
	 * Set from the most recently registered flow whose isLocalFlow is true; stays null until one
	 * is registered.
	 */
	private Integer localFlowId = null;

	/**
	 * Row identifier to the leases active on that row, both top-level leases and child leases that
	 * have a parent lease id.
	 */
	private Map<String, List<Lease>> activeLeaseMap = new HashMap<String, List<Lease>>();

	/**
	 * Top-level leases only, at most one per MAC; activating a newer lease for the same MAC
	 * displaces the older one.
	 */
	private Map<String, Lease> activeLeaseByMac = new HashMap<String, Lease>();

	/**
	 * Keyed by lease marker id, which is the key processLeases looks up; entries shrink through
	 * TCFilterRemoveListener.
	 */
	private Map<Long, List<TCFilter>> leaseFiltersMap = new HashMap<Long, List<TCFilter>>();

	/**
	 * Row id, then flow, then interface name, to a class list whose element 0 is the parent HFSC
	 * class made for that combination and whose later elements are its children.
	 */
	private Map<String, Map<FlowDescriptor, Map<String, List<TCClass>>>> uploadRowClasses = new HashMap<String, Map<FlowDescriptor, Map<String, List<TCClass>>>>();

	private Map<String, Map<FlowDescriptor, Map<String, List<TCClass>>>> downloadRowClasses = new HashMap<String, Map<FlowDescriptor, Map<String, List<TCClass>>>>();

	/**
	 * Filled lazily by getFlowClasses and emptied per flow by removeFlowClasses.
	 */
	private Map<FlowDescriptor, FlowClasses> flowClassesMap = new HashMap<FlowDescriptor, FlowClasses>();

	private Map<String, InterfaceModel> interfacesMap = new HashMap<String, InterfaceModel>();

	@Inject
	private IPRoute ipRoute;

	protected TCFlow() {
	}

	/**
	 * Both direction maps are searched because the class's direction is not consulted; in the map
	 * that does not hold it, the list remove does nothing and only levels that are already empty
	 * get pruned.
	 */
	private void removeRowFlowInfo(TCClass tcClass, String rowIdentifier) {
		lock.writeLock().lock();
		try {
			// remove class from upload map details
			removeRowFlowInfo(tcClass, uploadRowClasses, rowIdentifier);

			// remove class from download map details
			removeRowFlowInfo(tcClass, downloadRowClasses, rowIdentifier);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Prunes each level bottom-up once it is empty, so getActiveRowIdentifiers lists a row only
	 * while it still has classes. Example: removing the last class for row r1, flow F, interface
	 * eth0 drops eth0, then F, then r1.
	 */
	private void removeRowFlowInfo(TCClass tcClass, Map<String, Map<FlowDescriptor, Map<String, List<TCClass>>>> rowClassesMap,
			String rowIdentifier) {
		Map<FlowDescriptor, Map<String, List<TCClass>>> flowClassMap = rowClassesMap.get(rowIdentifier);
		if (flowClassMap == null) {
			return;
		}
		Map<String, List<TCClass>> interfaceClassMap = flowClassMap.get(tcClass.getFlowDescription());
		if (interfaceClassMap == null) {
			return;
		}
		List<TCClass> classList = interfaceClassMap.get(tcClass.getParentQueue().getIntfName());

		if (classList != null) {
			classList.remove(tcClass);

			if (classList.isEmpty()) {
				interfaceClassMap.remove(tcClass.getParentQueue().getIntfName());
			}
		}

		if (interfaceClassMap.isEmpty()) {
			flowClassMap.remove(tcClass.getFlowDescription());
		}

		if (flowClassMap.isEmpty()) {
			rowClassesMap.remove(rowIdentifier);
		}
	}

	/**
	 * Reached from TCFilterRemoveListener when a filter is removed; an unknown lease id is
	 * ignored.
	 */
	private void removeLeaseFilterObject(Long leaseId, TCObject object) {
		lock.writeLock().lock();
		try {
			if (leaseFiltersMap.containsKey(leaseId)) {
				leaseFiltersMap.get(leaseId).remove(object);
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void registerInterface(String name, InterfaceModel model) {
		lock.writeLock().lock();
		try {
			interfacesMap.put(name, model);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public InterfaceModel removeInterface(String name) {
		lock.writeLock().lock();
		try {
			return interfacesMap.remove(name);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Returns a copy so callers can iterate without holding the lock; the InterfaceModel objects
	 * themselves are the stored ones.
	 */
	public Map<String, InterfaceModel> getInterfacesMap() {
		lock.readLock().lock();
		try {
			return new HashMap<String, InterfaceModel>(interfacesMap);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Brackets every lease's activation between lockBatchExecution and unlockBatchExecution,
	 * unlocking in finally so one failure still releases the batch. With Reception.IF_EXISTS, CDI
	 * delivers the event only to an existing instance and does not create one. leaseActivated
	 * catches its own checked exceptions, so the outer catch mostly sees runtime failures or
	 * failures of the batch locking itself.
	 */
	public void activated(@Observes(notifyObserver = Reception.IF_EXISTS) MultipleLeaseActivated multipleLeaseActivated) {

		List<Lease> leases = multipleLeaseActivated.getLeases();

		LOGGER.info("Initializing traffic shapers");

		try {

			lockBatchExecution();

			try {

				for (Lease lease : leases) {

					leaseActivated(lease);
				}
			} finally {

				unlockBatchExecution();
			}

			LOGGER.info("Traffic shapers are now initialized");

		} catch (Exception ex) {

			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	/**
	 * Single-lease event; unlike the multiple-lease event, it is not wrapped in a batch.
	 */
	public void activated(@Observes(notifyObserver = Reception.IF_EXISTS) LeaseActivated leaseActivated) {

		leaseActivated(leaseActivated.getLease());
	}

	/**
	 * Example: MAC m is active on row A with lease L1, then L2 arrives for m on row B. rowLeases
	 * is B's list and does not hold L1, so A's list is fetched, L1 is removed from it and
	 * unshaped, and m now maps to L2. L2 is then appended to B, shaped for every flow and its
	 * routes added. Child leases skip the MAC bookkeeping and are only appended, shaped and
	 * routed.
	 */
	private void leaseActivated(Lease lease) {

		lock.writeLock().lock();
		try {

			List<Lease> rowLeases = getRowLeasesList(lease);
			// A top-level lease that is already registered and has no route networks is treated as
			// a repeated activation and ignored.
			if (rowLeases.contains(lease) && lease.getParentLeaseId() == null && lease.getRouteNetworks().isEmpty()) {
				return;
			}
			if (lease.getParentLeaseId() == null) {

				Lease activeLease = activeLeaseByMac.get(lease.getMac());
				if (activeLease != null) {

					// Both branches remove the old lease's shaping and drop its entry from the row
					// list it sits in.
					if (rowLeases.contains(activeLease)) {
						rowLeases.remove(activeLease);
						removeLease(activeLease);
					} else {

						getRowLeasesList(activeLease).remove(activeLease);
						removeLease(activeLease);
					}
				}
				activeLeaseByMac.put(lease.getMac(), lease);
			}
			// The lease is recorded before shaping, so if addLease throws, the lease stays in the
			// row list and the MAC map and the error is only logged.
			rowLeases.add(lease);
			LOGGER.fine(String.format("Register lease for MAC %1$s and IP %2$s", lease.getMac(), lease.getIp()));
			// Applies the lease to each registered flow through the subclass hook
			// addLease(FlowDescriptor, Lease).
			addLease(lease);

			// add routes for the lease networks
			registerLeaseNetworks(lease);

		} catch (InvalidIPFormatException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} catch (TCException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} catch (BatchException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} finally {
			lock.writeLock().unlock();
		}

	}

	/**
	 * Returns the live list, not a copy, and creates an empty one for a row not seen before;
	 * callers add to and remove from it directly. The loop runs at most twice: the first get finds
	 * null and inserts, the second returns the inserted list.
	 */
	public List<Lease> getRowLeasesList(Lease lease) {

		lock.writeLock().lock();
		try {

			List<Lease> rowLeases;
			while ((rowLeases = activeLeaseMap.get(lease.getRowIdentifier())) == null) {
				activeLeaseMap.put(lease.getRowIdentifier(), new ArrayList<Lease>());
			}
			return rowLeases;
		} finally {

			lock.writeLock().unlock();
		}
	}

	/**
	 * Each route network is paired with the lease IP and passed to ipRoute in the local flow's
	 * realm; with no route networks nothing is called. Any failure, including getLocalFlow
	 * returning null, is logged and does not undo the activation.
	 */
	private void registerLeaseNetworks(Lease lease) {

		Map<FlowNetwork, String> networks = new HashMap<FlowNetwork, String>();
		for (FlowNetwork network : lease.getRouteNetworks()) {

			networks.put(network, lease.getIp());
		}

		if (!networks.isEmpty()) {
			try {
				ipRoute.addRoutes(networks, getLocalFlow().getRealm());
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, String.format("Error while adding route for lease with MAC %1$s and IP %2$s", lease.getMac(),
						lease.getIp()), e);
			}
		}
	}

	public abstract void initialize() throws Exception;

	protected abstract void setVirtualInterface(String intfName) throws Exception;

	protected abstract void addExternalInterface(String intfName) throws IOException, TCException, BatchException;

	protected abstract void addInternalInterface(String intfName) throws TCException, IOException, BatchException;

	/**
	 * Called by registerFlowDescriptor under the write lock, before the flow's routes are added
	 * and leases are attached.
	 */
	protected abstract void activateFlow(FlowDescriptor flow) throws TCException, IOException, BatchException;

	/**
	 * When the flow has no networks, a null-to-null entry is put into the descriptor's own map and
	 * stays there, so deactivateFlowIpRoutes later passes that null key for removal.
	 */
	private void activateFlowIpRoutes(FlowDescriptor flow) throws IOException, BatchException {

		// add default routing for any traffic to flow
		if (flow.getFlowNetworks().isEmpty())
			flow.getFlowNetworks().put(null, null);
		ipRoute.addRoutes(flow.getFlowNetworks(), flow.getRealm());
	}

	/**
	 * Stores the descriptor without activation, marker or local-flow handling; a later
	 * registerFlowDescriptor with the same id then takes the update path.
	 */
	protected void addFlowDescription(FlowDescriptor flow) {
		lock.writeLock().lock();
		try {
			flowMap.put(flow.getFlowId(), flow);
		} finally {
			lock.writeLock().unlock();
		}
	}

	protected abstract void addLease(FlowDescriptor flow, Lease lease) throws InvalidIPFormatException, TCException, IOException,
			BatchException;

	/**
	 * Iterates a snapshot of the flows, so registering a flow during the loop does not affect it.
	 */
	private void addLease(Lease lease) throws InvalidIPFormatException, TCException, IOException, BatchException {

		for (FlowDescriptor fd : getFlowList()) {

			addLease(fd, lease);
		}
	}

	/**
	 * Only top-level leases come from activeLeaseByMac; their children are fetched from
	 * leaseManager by marker id, not from activeLeaseMap. Each parent's stamp is updated before it
	 * is shaped. Callers hold the write lock, and the batch lock is released in finally.
	 */
	private void attachActiveLeases(FlowDescriptor flow) throws InvalidIPFormatException, TCException, IOException, BatchException {

		lockBatchExecution();
		try {

			LOGGER.info(String.format("Applying flow %1$s to existing leases", flow.getName()));
			for (Lease activeLease : activeLeaseByMac.values()) {

				leaseManager.updateLeaseStamp(activeLease.getMarkerId());
				addLease(flow, activeLease);
				for (Long childLeaseId : leaseManager.getChildLeases(activeLease.getMarkerId())) {

					Lease childLease = leaseManager.getLeaseByLeaseId(childLeaseId);
					addLease(flow, childLease);
				}
			}
		} finally {

			unlockBatchExecution();
		}
	}

	protected abstract void changeLease(Lease oldLease, Lease newLease) throws IOException, BatchException;

	protected abstract void deactivateFlow(FlowDescriptor flow) throws IOException, BatchException;

	private void deactivateFlowIpRoutes(FlowDescriptor flow) throws IOException, BatchException {

		ipRoute.removeRoutes(new ArrayList<FlowNetwork>(flow.getFlowNetworks().keySet()), flow.getRealm());
	}

	/**
	 * Reads the maps without locking, so callers must hold the lock; processLeases holds the read
	 * lock. Returns the union of rows that have upload or download classes.
	 */
	private Set<String> getActiveRowIdentifiers() {

		Set<String> rowIdentifiers = new HashSet<String>(downloadRowClasses.keySet());
		rowIdentifiers.addAll(uploadRowClasses.keySet());
		return rowIdentifiers;
	}

	/**
	 * Works in two phases: filter lists are copied under the read lock, then callbacks run with
	 * the lock released, so process may call back into this object, including methods that take
	 * the write lock. Only rows that have classes are visited, and a lease appearing twice
	 * collapses into one marker-id entry.
	 */
	public void processLeases(LeaseProcessInterface process) {

		Map<Long, List<TCFilter>> processMap = new HashMap<Long, List<TCFilter>>();

		lock.readLock().lock();
		try {

			Set<String> rowIdentifiers = getActiveRowIdentifiers();
			for (String rowId : rowIdentifiers) {

				List<Lease> leasesList = getLeasesByRowIdentifier(rowId);
				for (Lease lease : leasesList) {

					List<TCFilter> filterList = getLeaseFilters(lease.getMarkerId());
					processMap.put(lease.getMarkerId(), filterList);
				}
			}
		} finally {
			lock.readLock().unlock();
		}

		for (Long markerId : processMap.keySet()) {

			List<TCFilter> filterList = processMap.get(markerId);
			for (TCFilter filter : filterList) {

				TCClass tcClass = filter.getFlow();

				process.processClass(markerId, tcClass);
			}
		}
	}

	/**
	 * Example: the first call for row r, flow F and interface eth0 creates a parent HFSC class
	 * under parentQueue and a child under that parent, issuing two "c add" commands, and returns
	 * the child. Later calls reuse element 0 as the parent and add one child each. Direction must
	 * be UPLOAD or DOWNLOAD; any other value leaves rowClassesMap null.
	 */
	protected TCClass getFlowClass(HFSCClassDescriptor hfscDescriptor, String rowIdentifier, FlowDescriptor fd, TCQueue parentQueue,
			TrafficDirection direction, String intfName) throws IOException {
		lock.writeLock().lock();
		try {
			Map<FlowDescriptor, Map<String, List<TCClass>>> flowClassMap;
			Map<String, Map<FlowDescriptor, Map<String, List<TCClass>>>> rowClassesMap = null;
			switch (direction) {
			case UPLOAD:
				rowClassesMap = uploadRowClasses;
				break;
			case DOWNLOAD:
				rowClassesMap = downloadRowClasses;
				break;
			default:
				break;
			}

			Map<String, List<TCClass>> interfaceFlowClassesMap;
			// Creates a missing row or flow level and re-reads it; the loop ends after at most two
			// insertions.
			while (true) {
				flowClassMap = rowClassesMap.get(rowIdentifier);
				if (flowClassMap == null) {
					rowClassesMap.put(rowIdentifier, new HashMap<FlowDescriptor, Map<String, List<TCClass>>>());
					continue;
				}
				interfaceFlowClassesMap = flowClassMap.get(fd);
				if (interfaceFlowClassesMap == null) {
					flowClassMap.put(fd, new HashMap<String, List<TCClass>>());
					continue;
				}
				break;
			}

			List<TCClass> flowClassList = interfaceFlowClassesMap.get(intfName);

			TCObject parentObject;
			// An empty list is treated like a missing one, and a fresh list with a new parent
			// class replaces it.
			if (flowClassList == null || flowClassList.isEmpty()) {

				flowClassList = new ArrayList<TCClass>();
				interfaceFlowClassesMap.put(intfName, flowClassList);
				TCHFSCClass hfscClass = new TCHFSCClass(parentQueue, direction);
				hfscClass.setHfscParams(hfscDescriptor);
				hfscClass.setFlowDescription(fd);
				hfscClass.setDirection(direction);
				flowClassList.add(hfscClass);
				// The listener carries the row id, so removing this class prunes exactly its own
				// index path.
				hfscClass.addRemoveListener(new FlowClassRemoveListener(rowIdentifier));
				runTcBatchCommand("c add " + hfscClass.generateTCParams());
				parentObject = hfscClass;
			} else {

				parentObject = flowClassList.get(0);
			}

			TCHFSCClass hfscClass = new TCHFSCClass(parentObject, direction);
			hfscClass.setHfscParams(hfscDescriptor);
			hfscClass.setFlowDescription(fd);
			hfscClass.setDirection(direction);
			flowClassList.add(hfscClass);
			hfscClass.addRemoveListener(new FlowClassRemoveListener(rowIdentifier));
			runTcBatchCommand("c add " + hfscClass.generateTCParams());

			return hfscClass;
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Creates the FlowClasses on first request; the loop makes at most two passes.
	 */
	protected FlowClasses getFlowClasses(FlowDescriptor flow) {
		lock.writeLock().lock();
		try {
			FlowClasses result;
			while ((result = flowClassesMap.get(flow)) == null) {

				flowClassesMap.put(flow, new FlowClasses());
			}
			return result;
		} finally {
			lock.writeLock().unlock();
		}
	}

	public Map<FlowDescriptor, FlowClasses> getFlowClassesMap() {
		lock.readLock().lock();
		try {
			return new HashMap<FlowDescriptor, FlowClasses>(flowClassesMap);
		} finally {
			lock.readLock().unlock();
		}
	}

	protected List<FlowDescriptor> getFlowList() {
		lock.readLock().lock();
		try {
			return new ArrayList<FlowDescriptor>(flowMap.values());
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * No locking: processLeases calls it under the read lock. The result is a copy, so later
	 * filter removals do not change it.
	 */
	private List<TCFilter> getLeaseFilters(Long leaseId) {

		if (leaseFiltersMap.containsKey(leaseId)) {

			return new ArrayList<TCFilter>(leaseFiltersMap.get(leaseId));
		} else {

			return new ArrayList<TCFilter>();
		}
	}

	/**
	 * Returns a copy, and an empty list for an unknown row.
	 */
	private List<Lease> getLeasesByRowIdentifier(String rowIdentifier) {
		lock.readLock().lock();
		try {
			List<Lease> result = new ArrayList<Lease>();
			if (activeLeaseMap.containsKey(rowIdentifier)) {
				result.addAll(activeLeaseMap.get(rowIdentifier));
			}
			return result;
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Null when no local flow has been registered or its id has since been removed from flowMap.
	 */
	protected FlowDescriptor getLocalFlow() {
		lock.readLock().lock();
		try {
			return localFlowId != null ? flowMap.get(localFlowId) : null;
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * New id: the flow is stored, its marker set to the current time in milliseconds, and the
	 * local flow id recorded, then activateFlow, routes and lease attachment run in that order.
	 * Known id: the stored descriptor is deactivated and removed, then the recursive call finds no
	 * entry and takes the new-flow path, so recursion is one level deep. Reentrancy of the write
	 * lock lets the recursive and nested locked calls proceed.
	 */
	public FlowDescriptor registerFlowDescriptor(FlowDescriptor flow) throws InvalidIPFormatException, TCException, IOException,
			BatchException {

		lock.writeLock().lock();
		try {

			FlowDescriptor oldFlow = flowMap.get(flow.getFlowId());
			if (oldFlow == null) {
				flowMap.put(flow.getFlowId(), flow);
				flow.setMarker(System.currentTimeMillis());
			}

			if (flow.isLocalFlow()) {

				localFlowId = flow.getFlowId();
			}
			if (oldFlow == null) {
				LOGGER.fine(String.format("Activate new flow %1$s", flow.getName()));
				activateFlow(flow);
				activateFlowIpRoutes(flow);
				attachActiveLeases(flow);
			} else {
				LOGGER.fine(String.format("Update existing flow %1$s", flow.getName()));
				removeFlowDescriptor(oldFlow);
				registerFlowDescriptor(flow);
			}

			return flow;


		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * The remove listener drops the filter from this lease's list when the tc filter is removed.
	 * The loop creates the list on the first pass and reads it on the second.
	 */
	protected void registerLeaseFilter(Long leaseId, TCFilter filter) {

		lock.writeLock().lock();
		try {

			List<TCFilter> leaseFiltersList = null;
			while (leaseFiltersList == null) {

				if ((leaseFiltersList = leaseFiltersMap.get(leaseId)) == null)
					leaseFiltersMap.put(leaseId, new ArrayList<TCFilter>());
			}

			filter.addRemoveListener(new TCFilterRemoveListener(leaseId));
			leaseFiltersList.add(filter);
		} finally {
			lock.writeLock().unlock();
		}

	}

	/**
	 * Acts only for child leases or for MACs with a registered top-level lease, and only when the
	 * lease is found in its row list. Shaping is removed before the lease leaves the list, then
	 * its routes; a top-level lease also frees its MAC entry. The row list stays in activeLeaseMap
	 * even when it becomes empty.
	 */
	public void released(@Observes(notifyObserver = Reception.IF_EXISTS) LeaseReleased leaseReleased) {

		Lease lease = leaseReleased.getLease();

		lock.writeLock().lock();
		try {

			if (lease.getParentLeaseId() != null || activeLeaseByMac.containsKey(lease.getMac())) {

				List<Lease> rowLeases = activeLeaseMap.get(lease.getRowIdentifier());
				if (rowLeases == null)
					return;

				if (!rowLeases.contains(lease)) {
					return;
				} else {

					removeLease(lease);
					rowLeases.remove(lease);
				}

				if (!lease.getRouteNetworks().isEmpty()) {

					try {
						// Needs a registered local flow for the realm; otherwise the resulting
						// exception is logged like any routing failure.
						ipRoute.removeRoutes(lease.getRouteNetworks(), getLocalFlow().getRealm());
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE,
								String.format("Error while removing route for lease with MAC %1$s and IP %2$s", lease.getMac(),
										lease.getIp()), e);
						e.printStackTrace();
					}
				}

				if (lease.getParentLeaseId() == null) {
					activeLeaseByMac.remove(lease.getMac());
				}
			}

		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} catch (BatchException e) {
			LOGGER.log(Level.SEVERE, lease.toString(), e);
		} finally {
			lock.writeLock().unlock();
		}
	}

	protected FlowClasses removeFlowClasses(FlowDescriptor flow) {
		lock.writeLock().lock();
		try {
			return flowClassesMap.remove(flow);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Removes by id, so the stored descriptor, which may be a different instance from the
	 * argument, is the one deactivated; an unknown id does nothing.
	 */
	public void removeFlowDescriptor(FlowDescriptor flow) throws IOException, BatchException {
		lock.writeLock().lock();
		try {
			flow = flowMap.remove(flow.getFlowId());
			if (flow != null) {

				LOGGER.fine("Deactivating flow " + flow.getName());
				deactivateFlow(flow);
				deactivateFlowIpRoutes(flow);
			}
		} finally {
			lock.writeLock().unlock();
		}
	}	

	protected abstract void removeLease(Lease lease) throws IOException, BatchException;

	/**
	 * Returns the removed list, or null when the lease had none.
	 */
	protected List<TCFilter> removeLeaseFilterList(Long leaseId) {
		lock.writeLock().lock();
		try {
			return leaseFiltersMap.remove(leaseId);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * Holds the row identifier because removeRowFlowInfo reads only the flow and interface from
	 * the class itself.
	 */
	protected class FlowClassRemoveListener implements TCObjectRemoveListener {
		private String rowIdentifier;

		FlowClassRemoveListener(String rowIdentifier) {
			this.rowIdentifier = rowIdentifier;
		}

		@Override
		public void objectRemoved(TCObject object) {
			removeRowFlowInfo((TCClass) object, rowIdentifier);
		}
	}

	/**
	 * Compares equal when the outer TCFlow and the lease id match, so two listeners made for the
	 * same lease on the same instance are equal. Objects that are not TCFilters are ignored.
	 */
	class TCFilterRemoveListener implements TCObjectRemoveListener {

		private Long leaseId;

		TCFilterRemoveListener(Long leaseId) {
			this.leaseId = leaseId;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TCFilterRemoveListener other = (TCFilterRemoveListener) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (leaseId == null) {
				if (other.leaseId != null)
					return false;
			} else if (!leaseId.equals(other.leaseId))
				return false;
			return true;
		}

		/**
		 * Used by equals and hashCode to include the enclosing instance.
		 */
		private TCFlow getOuterType() {
			return TCFlow.this;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((leaseId == null) ? 0 : leaseId.hashCode());
			return result;
		}

		@Override
		public void objectRemoved(TCObject object) {

			if (object instanceof TCFilter) {
				removeLeaseFilterObject(leaseId, object);
			}
		}
	}
}
