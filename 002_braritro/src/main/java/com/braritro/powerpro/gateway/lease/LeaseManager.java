/*
 * Keeps the gateway's client leases (MAC, IP, service, row, marker id) in memory, stores them as
 * XML files and reports changes through a message queue. Packet observers feed registerLease,
 * which decides whether to extend, replace or create a lease. activate and release fire events
 * whose observers in this same class add the lease to, or remove it from, the id, row, MAC and IP
 * maps and queue it for writing. Two background threads share this state: one releases leases
 * whose isValid is false every minute, and one writes queued leases to disk in batches.
 * registerLease blocks until postInitialize has loaded the stored leases.
 */
package com.braritro.powerpro.gateway.lease;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.agent.AgentIdentifier;
import com.braritro.powerpro.agent.DataPath;
import com.braritro.powerpro.agent.MainThreadGroup;
import com.braritro.powerpro.gateway.agent.messaging.ConnectionEstablished;
import com.braritro.powerpro.gateway.agent.messaging.MessagingAgent;
import com.braritro.powerpro.gateway.agent.messaging.ObserverSelector;
import com.braritro.powerpro.gateway.ServerProperties;
import com.braritro.powerpro.gateway.tc.Interfaces;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.iptables.IPNetwork;
import com.braritro.powerpro.lan.mserver.DynamicLeaseUpdate;
import com.braritro.powerpro.lan.mserver.FlowNetwork;
import com.braritro.powerpro.lan.mserver.LeaseActivatedNotification;
import com.braritro.powerpro.lan.mserver.LeaseChangePacket;
import com.braritro.powerpro.lan.mserver.LeaseDetails;
import com.braritro.powerpro.lan.mserver.LeaseServiceChange;
import com.braritro.powerpro.lan.mserver.LeaseStatePacket;
import com.braritro.powerpro.lan.mserver.LeaseStateResponse;
import com.braritro.powerpro.lan.mserver.LeaseStopPacket;
import com.braritro.powerpro.lan.mserver.LeaseUpdateRequest;
import com.braritro.powerpro.lan.mserver.StaticLeaseUpdate;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lookups hand back new Lease objects built from the stored ones with the Lease constructor.
 * release, activate and updateLeaseStamp work on the object they are given or on the stored one.
 */
@Singleton
@SuppressWarnings("unchecked")
public class LeaseManager {

    /**
     * Longest time the write thread waits before checking the six-hour rule again, so a timed
     * flush can come up to ten minutes after the window closes.
     */
    private final static long TEN_MINUTES = 600000;
    
    /**
     * 21,600,000 ms; once the oldest queued change is this old, the write thread's next wake-up
     * flushes the whole queue.
     */
    private final static long SIX_HOURS = 6 * 60 * 60 * 1000;
    
    /**
     * Source of negative marker ids for leases registered with a negative id and for child leases;
     * each use decrements it, so it hands out -100, then -101, and so on. Negative ids are never
     * queued for writing.
     */
    private static long mmarker = -100;
    
    /**
     * Batches lease file writes so frequent changes to one MAC cost a single disk write per flush.
     */
    class LeaseWriteThread extends Thread {
       
        LeaseWriteThread(ThreadGroup threadGroup) {
            super(threadGroup, "Lease write thread");
        }
        
        @Override
        public void run() {
            // When stop sets forcedWrite and notifies, the pass that wakes drains the queue and
            // the loop condition then ends the thread.
            while (!isInterrupted() && !forcedWrite) {
                Set<Lease> writeQueue = new HashSet<Lease>();
                synchronized (leaseWriteQueue) {
                    try {
                        // wait releases the monitor. Only stop notifies it, so ordinary queued
                        // writes are picked up at the next ten-minute wake-up.
                        leaseWriteQueue.wait(TEN_MINUTES);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread without writing what is still queued.
                        return;
                    }
                    if (forcedWrite) {
                        writeQueue.addAll(leaseWriteQueue.values());
                        leaseWriteQueue.clear();
                    } else if (firstLeaseUpdate != null &&
                            System.currentTimeMillis() - firstLeaseUpdate > SIX_HOURS) {
                        writeQueue.addAll(leaseWriteQueue.values());
                        leaseWriteQueue.clear();
                        firstLeaseUpdate = null;
                    }
                }
                // Files are written outside the monitor, so callers that queue leases never wait
                // on disk I/O. The queue is keyed by MAC, so only the latest lease object for each
                // MAC is written.
                for (Lease lease : writeQueue) {
                    try {
                        writeLease(lease);
                    } catch (IOException e) {
                        // A failed write is only logged. The lease has already left the queue, so
                        // it is written again only if it is queued again.
                        LOGGER.log(Level.SEVERE, String.format("Error while writing lease file for mac %1$s",
                                lease.getMac()), e);
                    }
                }
            }
        }
        
        /**
         * Writes one lease to "lease_" plus the upper-cased MAC plus ".xml" inside the lease
         * directory, replacing any earlier file for that MAC.
         */
        private void writeLease(Lease lease) throws IOException {
            String fileName = getLeaseFileNamePrefix() + lease.getMac().toUpperCase() + ".xml";
            // Both paths are made canonical before they are compared. A MAC whose characters move
            // the resolved file into another parent directory fails the check with an IOException,
            // and nothing is written.
            File leaseDirectory = new File(getLeaseDirectoryName()).getCanonicalFile();
            File leaseFile = new File(fileName).getCanonicalFile();
            if (!leaseDirectory.equals(leaseFile.getParentFile())) {
                throw new IOException(String.format("Lease file for mac %1$s is outside of the lease directory",
                        lease.getMac()));
            }
            FileOutputStream fos = new FileOutputStream(leaseFile);
            try {
                XMLEncoder xmlEncoder = new XMLEncoder(fos);
                try {
                    xmlEncoder.writeObject(lease);
                    xmlEncoder.flush();
                } finally {
                    xmlEncoder.close();
                    fos.flush();
                }
            } finally {
                fos.close();
            }
        }
    }
    
    /**
     * Pending writes keyed by MAC, so a later change for the same MAC replaces an earlier one. Its
     * monitor also guards firstLeaseUpdate and is used for wait and notify with the write thread.
     */
    private final Map<String,Lease> leaseWriteQueue = new HashMap<String,Lease>();
    
    @Inject
    private Logger LOGGER;
    
    /**
     * Set only by stop, and read by the write thread in its loop test and after each wake-up.
     */
    private boolean forcedWrite = false;
    
    /**
     * Top-level active leases keyed by upper-cased MAC; child leases are never put here. Guarded
     * by lock.
     */
    private Map<String,Lease> activeLeasesMap = new HashMap<String,Lease>();
    
    /**
     * Every activated lease, children included, keyed by marker id. A concurrent map, because
     * getLeaseByLeaseId reads it without taking lock.
     */
    private Map<Long,Lease> leaseByIdMap = new ConcurrentHashMap<Long,Lease>();
    
    /**
     * Top-level active leases keyed by IP string as given, with the same membership as
     * activeLeasesMap.
     */
    private Map<String,Lease> leaseByIpMap = new HashMap<String,Lease>();
    
    /**
     * Parent marker id to its child marker ids. Concurrent map and copy-on-write lists let
     * getChildLeases read without lock; a parent's entry is removed once its list is empty.
     */
    private Map<Long,List<Long>> childLeasesMap = new ConcurrentHashMap<Long,List<Long>>();
    
    /**
     * Row identifier to the marker ids of every activated lease in that row, children included.
     * The entry is dropped when its list empties.
     */
    private Map<String,List<Long>> leaseByRowIdentifier = new HashMap<String,List<Long>>();
    
    /**
     * The write lock is reentrant, so release can recurse and can be called by methods that
     * already hold it. A held read lock cannot be upgraded to the write lock.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    @Inject
    private ServerProperties properties;
    
    /**
     * Releases, once a minute, every top-level active lease whose isValid returns false.
     */
    class LeaseExpireThread extends Thread {
        private static final long ONE_MINUTE = 60000;
        
        LeaseExpireThread(ThreadGroup threadGroup) {
            super(threadGroup, "Lease expire thread");
        }
        @Override
        public void run() {
            // Loops until an interrupt, which stop sends, reaches the sleep.
            for (;;) {
                List<Lease> leasesToRelease = new ArrayList<Lease>();
                lock.readLock().lock();
                try {
                    for (Lease lease : activeLeasesMap.values()) {
                        if (!lease.isValid()) {
                            leasesToRelease.add(lease);
                        }
                    }
                } finally {
                    // The read lock must be dropped before release runs, because release takes the
                    // write lock and this thread cannot upgrade a read lock it holds.
                    lock.readLock().unlock();
                }
                for (Lease lease : leasesToRelease) {
                    // Only top-level leases are scanned; their children are released by release
                    // through the parent.
                    release(lease);
                }
                try {
                    // Expiry therefore happens up to about one minute after a lease stops being
                    // valid.
                    Thread.sleep(ONE_MINUTE);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
    
    
    private LeaseExpireThread expireThread;
    
    @Inject
    private MessageQueue messageQueue;
    
    @Inject
    private MessagingAgent messagingAgent;
    
    @Inject
    private MainThreadGroup threadGroup;
    
    // suppresses queuing lease writes while persisted leases are being loaded
    private boolean loading = false;
    
    private LeaseWriteThread leaseWriteThread;
    
    /**
     * False until postInitialize has loaded the stored leases; registerLease polls it.
     */
    private boolean initialized;
    
    /**
     * Time in ms when the current six-hour write window opened, or null when none is open. Guarded
     * by the leaseWriteQueue monitor.
     */
    private Long firstLeaseUpdate = null;
    
    @Inject
    private Interfaces interfaces;
    
    @Inject
    private Event<LeaseReleased> leaseReleasedEvent;
    
    @Inject
    private Event<MultipleLeaseActivated> multipleLeaseActivatedEvent;
    
    @Inject
    private Event<LeaseState> leaseStateEvent;
    
    @Inject
    private Event<LeaseActivated> leaseActivatedEvent;
    
    @Inject
    @AgentIdentifier
    private String agentIdentifier;
    
    /**
     * Root directory under which the "leases" subdirectory holds one XML file per MAC.
     */
    @Inject
    @DataPath
    private String databaseDirectory;
    
    //
    // Start of the section holding definitions of observer methods for post activate occurred
    //
    
    public void activated(@Observes LeaseActivated leaseActivated) {
        // Called for each LeaseActivated fired by activate. The event carries a new Lease built
        // from the activated one, and that object is what gets indexed.
        Lease lease = leaseActivated.getLease();
        leaseActivated(lease);
    }
    
    /**
     * Adds every lease to the id and row maps. Only top-level leases go on to the MAC and IP maps,
     * the activation notification and the write queue. An existing entry for the same MAC or IP is
     * overwritten, not released.
     */
    private void leaseActivated(Lease lease) {
        lock.writeLock().lock();
        try {
            leaseByIdMap.put(lease.getMarkerId(), lease);
            List<Long> rowLeases = leaseByRowIdentifier.get(lease.getRowIdentifier());
            if (rowLeases == null) {
                rowLeases = new ArrayList<Long>();
                leaseByRowIdentifier.put(lease.getRowIdentifier(), rowLeases);
            }
            rowLeases.add(lease.getMarkerId());
            // A child lease is reachable only by id and row; lookups by MAC or IP find its parent.
            if (lease.getParentLeaseId() != null) {
                return;
            }
            activeLeasesMap.put(lease.getMac(), lease);
            leaseByIpMap.put(lease.getIp(), lease);
            LeaseActivatedNotification notification = new LeaseActivatedNotification(
                    lease.getRowIdentifier(), lease.getMac());
            try {
                // A failed post is logged, and the lease stays indexed and is still queued for
                // writing.
                messageQueue.postMessage(notification, 0, 172800L, null, false);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }
            try {
                // Only queues the lease; the outer writeLease skips it while loading or when its
                // marker id is negative.
                writeLease(lease);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, lease.toString(), e);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * With databaseDirectory "/data" on a Unix system this gives "/data/leases".
     */
    private String getLeaseDirectoryName() {
        return databaseDirectory + System.getProperty("file.separator") + "leases";
    }
    
    private String getLeaseFileNamePrefix() {
        // Example: "/data/leases/lease_", to which the write thread appends the MAC and ".xml".
        return getLeaseDirectoryName() + System.getProperty("file.separator") + "lease_";
    }
    
    @SuppressWarnings("rawtypes")
    private void loadActiveLeases() throws IOException {
        // Reads every file whose name starts with "lease_", keeps the valid leases, then activates
        // them. If the directory is missing it is created instead, so the write thread can write
        // there later.
        File dbDirectory = new File(getLeaseDirectoryName());
        if (dbDirectory.exists()) {
            // listFiles gives no fixed order, so which of two duplicate leases wins below depends
            // on the listing.
            File[] dbFiles = dbDirectory.listFiles();
            List<Lease> activeLeases = new ArrayList<Lease>();
            for (File leaseFile : dbFiles) {
                if (leaseFile.getName().startsWith("lease_")) {
                    FileInputStream fis = new FileInputStream(leaseFile);
                    Lease lease;
                    try {
                        XMLDecoder decoder = new XMLDecoder(fis);
                        try {
                            // A decode failure or a file holding another type throws out of this
                            // method. loadPersistedLeases then logs it, skips the remaining files
                            // and skips updateLeaseStatus as well.
                            lease = (Lease) decoder.readObject();          
                        } finally {
                            decoder.close();
                        }
                    } finally {
                        fis.close();
                    }
                    // Stored leases that are no longer valid stay on disk but are not activated.
                    if (lease.isValid()) {
                        activeLeases.add(lease);
                    }
                }
            }
            // CDI events are delivered synchronously, so this flag is still set while the
            // LeaseActivated observer runs inside activate. This keeps leases just read from disk
            // out of the write queue.
            loading = true;
            try {
                Map<String, Lease> activeLeasesByMac = new HashMap<String, Lease>();
                Map<String, Lease> activeLeasesByIp = new HashMap<String, Lease>();
                for (Lease lease : activeLeases) {
                    // The first lease seen for a MAC or IP wins. A later one with the same MAC, or
                    // with a new MAC but a taken IP, is reported on standard output and skipped.
                    if (activeLeasesByMac.containsKey(lease.getMac())) {
                        System.out.println(String.format("Duplicate lease by MAC(%1$s, %2$s) ", 
                                lease.toString(), activeLeasesByMac.get(lease.getMac()).toString()));
                        continue;
                    } else if (activeLeasesByIp.containsKey(lease.getIp())) {
                        System.out.println(String.format("Duplicate lease by IP(%1$s, %2$s) ", 
                                lease.toString(), activeLeasesByIp.get(lease.getIp()).toString()));
                        continue;
                    }
                    activeLeasesByMac.put(lease.getMac(), lease);
                    activeLeasesByIp.put(lease.getIp(), lease);
                    // activate also expands the lease's routed networks into child leases.
                    activate(lease);
                }
            } finally {
                loading = false;
            }
        } else {
            dbDirectory.mkdirs();
        }
    }
    
    /**
     * A child lease's network is looked up among its parent's networks through findNetworkByIP. A
     * top-level lease's network is the interface network that contains its IP.
     */
    public IPNetwork getLeaseNetwork(Lease lease, Interfaces interfaces) throws InvalidIPFormatException {
        // A malformed IP string throws InvalidIPFormatException to the caller.
        long longIp = IPUtils.ipStringToLong(lease.getIp());
        if (lease.getParentLeaseId() != null) {
            return getLeaseByLeaseId(lease.getParentLeaseId()).findNetworkByIP(longIp);
        } else {
            return interfaces.getIPNetwork(longIp);
        }
    }
    
    /**
     * Returns the numeric IP of the lease itself when it is top-level, otherwise that of its
     * direct parent. Only one level is followed.
     */
    public long getParentLeaseIp(Lease lease) throws InvalidIPFormatException {
        long ipl;
        if (lease.getParentLeaseId() == null) {
            ipl = IPUtils.ipStringToLong(lease.getIp());
        } else {
            Lease parentLease = getLeaseByLeaseId(lease.getParentLeaseId());
            ipl = IPUtils.ipStringToLong(parentLease.getIp());
        }
        return ipl;
    }
    
    
    /**
     * Gives the interface network of the parent's IP, and null for a top-level lease.
     */
    public IPNetwork getParentLeaseNetwork(Lease lease, Interfaces interfaces) throws InvalidIPFormatException {
        if (lease.getParentLeaseId() != null) {
            Lease parentLease = getLeaseByLeaseId(lease.getParentLeaseId());
            return interfaces.getIPNetwork(IPUtils.ipStringToLong(parentLease.getIp()));
        }
        return null;
    }
    
    /**
     * Resolves the interface through the top-level IP from getParentLeaseIp, so a child reports
     * its parent's interface. Returns null when no interface network contains that IP.
     */
    public String getLeaseInterface(Lease lease, Interfaces interfaces) throws InvalidIPFormatException {
        IPNetwork network = interfaces.getIPNetwork(getParentLeaseIp(lease));
        if (network == null) {
            return null;
        }
        return interfaces.getNetworkInterface(network);
    }
    
    /**
     * Ends a lease and all its descendants, then fires LeaseReleased; the released observer
     * removes the lease from the maps.
     */
    public void release(Lease lease) {
        if (lease.isActive() && LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(String.format("Releasing lease for MAC %1$s and IP %2$s", 
                    lease.getMac(), lease.getIp()));
        }

        // Only moves a future timeout into the past. With the timeout at now + 5000 ms it becomes
        // now - 1; a timeout already 30 s in the past is left alone.
        if (lease.getTimeOut() > System.currentTimeMillis()) {
            lease.setTimeOut(System.currentTimeMillis() - 1); 
        }
        // Held while the children are walked, so no other thread changes the child maps in
        // between. Reentrancy covers the recursive calls and callers that already hold it.
        lock.writeLock().lock();
        // if this is parent lease release children leases
        try {
            // getChildLeases returns a new list, so removeChildLease inside the loop does not
            // disturb the iteration.
            for (Long childLeaseId : getChildLeases(lease.getMarkerId())) {
                Lease childLease = getLeaseByLeaseId(childLeaseId);
                // Each child gets the parent's timeout, which by now is in the past.
                childLease.setTimeOut(lease.getTimeOut());
                removeChildLease(childLeaseId, lease.getMarkerId());
                // The recursion releases grandchildren the same way before this child's own event
                // is fired.
                release(childLease);
            }
        } finally {
            lock.writeLock().unlock();
        }

        // The event is fired after the write lock is unlocked here, and the lease is marked
        // inactive only after the observers have run.
        leaseReleasedEvent.fire(new LeaseReleased(new Lease(lease)));
        lease.setActive(false);
    }
    
    /**
     * The response holds its own lines for an active lease, then the lines gathered by the
     * LeaseState observers. Nothing is posted when no line was gathered.
     */
    public void requestState(Lease lease, Integer queueId) {
        // The marker id is narrowed to int for the response.
        LeaseStateResponse response = new LeaseStateResponse(lease.getMarkerId().intValue());
        response.setQueueId(queueId);
        if (lease.isActive()) {
            response.addLeaseStateText(String.format("Lease is active for MAC %1$s and IP %2$s at %3$s", 
                    lease.getMac(), lease.getIp(), agentIdentifier));
            response.addLeaseStateText(String.format("and will expire on %1$s", lease.getTimeOutAsDate() ));
        } 
        response.setIp(lease.getIp());
        response.setMac(lease.getMac());
        response.setServiceId(lease.getServiceId().intValue());
        LeaseState event = new LeaseState(lease);
        // Observers run synchronously and add their lines to the event, so reading getStateLines
        // right after firing sees all of them.
        leaseStateEvent.fire(event);
        response.getLeaseStateText().addAll(event.getStateLines());
        if (!response.getLeaseStateText().isEmpty()) {
            try {
                // A response with a queue id is posted with Integer.MAX_VALUE as the second
                // argument, otherwise with 0. A failure is logged as a warning.
                messageQueue.postMessage(response, 
                        (response.getQueueId() != null) ? Integer.MAX_VALUE : 0, 
                        172800L, null, false);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Error while sending lease state response", e);
            }
        }
    }
    
    /**
     * Marks the lease active, fires LeaseActivated so the observer indexes a new Lease built from
     * it, then creates child leases for each routed network. Takes no lock itself.
     */
    public void activate(Lease lease) {
        if (!lease.isActive() && LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(String.format("Activating lease for MAC %1$s and IP %2$s to %3$s", 
                        lease.getMac(), lease.getIp(),
                        lease.getTimeOutAsDate()));
        }
        lease.setActive(true);
        leaseActivatedEvent.fire(new LeaseActivated(new Lease(lease)));
        
        // Each subnet yields one child lease for every address from its begin to its end
        // inclusive, so a network of 4 addresses adds 4 children.
        for (FlowNetwork subnet : lease.getRouteNetworks()) {
            activateSubNetwork(lease.getMarkerId(), subnet);
        }
    }
    
    public void registerLease(String mac, String ip, long timeout, 
            String rowIdentifier, Long serviceId, Long markerId,
            boolean staticLease, Long parentLeaseId, List<FlowNetwork> routedNetworks,
            String ifName) {
        
        // Polls every 10 ms until postInitialize has finished loading. An interrupt while waiting
        // returns without registering anything.
        while (!initialized) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Example: the first negative id received is replaced by -100, and mmarker moves to -101.
        // Such a lease is neither written to disk nor announced by the update request below.
        if (markerId < 0) {
            markerId = mmarker--;
        }
        // Upper-cased so it matches the activeLeasesMap keys and getLeaseByMac.
        mac = mac != null ? mac.toUpperCase() : null;
        Lease newLease = new Lease(mac, ip, timeout, rowIdentifier, serviceId, markerId, routedNetworks);
        newLease.setStaticLease(staticLease);
        newLease.setIfName(ifName);
        
        // leases of the same row that get a lease update request afterwards
        List<Lease> otherRowLeases = new ArrayList<Lease>();
        // The loop runs at most twice. A differing current lease is released, and the synchronous
        // released observer removes it from activeLeasesMap, so the next pass finds no lease for
        // the MAC and takes the break path.
        lock.writeLock().lock();
        try {
            for (;;) {
                Lease currentLease = activeLeasesMap.get(mac);
                // No lease holds this MAC yet. Any lease holding the IP is released first, and the
                // new lease is announced only when its marker id is non-negative.
                if (currentLease == null) {
                    checkForExistingLeaseByIp(ip);
                    if (markerId >= 0) {
                        sendLeaseUpdateRequest(newLease.getMarkerId(), newLease.getRowIdentifier(), 
                                newLease.getMac(), newLease.getIp(), newLease.getServiceId().intValue());
                    }
                    break;
                } else {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, String.format("Current lease found %1$s", currentLease));
                    }
                }
                if (serviceId == -1) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "Copy service, marker and rowIdentifier from current lease");
                    }
                    // no service given, keep the identity of the current lease
                    newLease.setServiceId(currentLease.getServiceId());
                    newLease.setMarkerId (currentLease.getMarkerId());
                    newLease.setRowIdentifier(currentLease.getRowIdentifier());
                } 
                // When the two leases match apart from the static flag, the existing object is
                // kept and extended instead of replaced.
                if (currentLease.equalsWithoutStatic(newLease)) {
                    if (!currentLease.equals(newLease)) {
                        // A dynamic current lease becomes static. If the current lease is already
                        // static, timeout is reset to its remaining seconds, for example 3600 when
                        // an hour is left, so a dynamic renewal cannot change a static lease's
                        // expiry.
                        if (!currentLease.isStaticLease()) {
                            if (LOGGER.isLoggable(Level.FINE)) {
                                LOGGER.log(Level.FINE, String.format(
                                        "New lease is static. Changing current lease to static %1$s", currentLease));
                            }
                            currentLease.setStaticLease(newLease.isStaticLease());
                        } else {
                            timeout = (currentLease.getTimeOut() - System.currentTimeMillis())/1000;
                        }
                    } else {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, String.format("Leases are equal %1$s %2$s", currentLease, newLease));
                        }
                    }
                    // newLease now refers to the stored, already active lease, so after the lock
                    // the write branch runs rather than activate.
                    newLease = currentLease;
                    newLease.extendTimeout(timeout);
                    break;
                } else if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, String.format("Leases are different %1$s %2$s", currentLease, newLease));
                }
                // Frees the IP from whichever lease holds it before the lease for this MAC is
                // released.
                checkForExistingLeaseByIp(ip);
                
                // Release the current lease and the row's leases of other services,
                // preserving their timeouts so they can be announced again
                release(currentLease);
                // Copied because the released observer removes ids from this same row list while
                // the loop below releases leases.
                List<Long> rowLeases = leaseByRowIdentifier.get(currentLease.getRowIdentifier());
                if (rowLeases != null) {
                    rowLeases = new ArrayList<Long>(rowLeases);
                    for (Long leaseId : rowLeases) {
                        Lease otherLease = getLeaseByLeaseId(leaseId);
                        // Child leases are skipped because they go with their parent, and so are
                        // leases of the service being registered.
                        if (otherLease != null && otherLease.getParentLeaseId() == null) {
                            if (!newLease.getServiceId().equals(otherLease.getServiceId())) {
                                long timeOut = otherLease.getTimeOut();
                                release(otherLease);
                                otherLease.setTimeOut(timeOut);
                                otherRowLeases.add(otherLease);
                            }
                        }
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
        
        LOGGER.fine("Register lease " + newLease.toString());
        // An extended existing lease only needs writing. A new lease is activated, and the
        // displaced leases of its row are announced again, all outside the write lock.
        if (newLease.isActive()) {
            try {
                writeLease(newLease);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }
        } else {
            activate(newLease);
            for (Lease otherLease : otherRowLeases) {
                sendLeaseUpdateRequest(otherLease.getMarkerId(), otherLease.getRowIdentifier(), 
                        otherLease.getMac(), otherLease.getIp(), otherLease.getServiceId().intValue());
            }
        }
    }
    
    /**
     * Posts a request carrying a single lease's details; a failure is logged and not retried.
     */
    private void sendLeaseUpdateRequest(long leaseId, String rowIdentifier, 
            String mac, String ip, Integer serviceId) {
        LeaseUpdateRequest leaseUpdate = new LeaseUpdateRequest();
        LeaseDetails detail = new LeaseDetails(leaseId, rowIdentifier, mac, ip, serviceId);
        leaseUpdate.getLeaseList().add(detail);
        try {
            messageQueue.postMessage(leaseUpdate, 0, 172800L, null, false);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        
    }
    
    /**
     * Releases whichever top-level lease holds the IP, whatever its MAC. Takes no lock itself; the
     * callers in this class hold the write lock.
     */
    public void checkForExistingLeaseByIp(String ip) {
        Lease leaseByIp = leaseByIpMap.get(ip);
        if (leaseByIp != null) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, 
                       String.format("Active lease for IP %1$s has been found.Lease details are %2$s", 
                               ip, leaseByIp));
            }
            release(leaseByIp);
        }
    }

    /**
     * Records the child under the parent in childLeasesMap and stores the parent's id on the
     * child. The only caller passes a newly built child that has no parent id yet.
     */
    private void setParentLease(Lease childLease, Lease parentLease) {
        if (childLease.getParentLeaseId() != null &&
                !childLease.getParentLeaseId().equals(parentLease.getMarkerId())) {
            removeChildLease(childLease.getMarkerId(), parentLease.getMarkerId());
        }
        if (parentLease != null) {
            addChildLease(childLease.getMarkerId(), parentLease.getMarkerId());
        }
        childLease.setParentLeaseId(parentLease.getMarkerId());
    }
    
    /**
     * Creates the parent's list on first use. A copy-on-write list lets lock-free readers copy it
     * while it changes, and adding the same id twice keeps both entries.
     */
    private void addChildLease(Long childId, Long parentId) {
        lock.writeLock().lock();
        try {
            List<Long> childLeases = childLeasesMap.get(parentId);
            if (childLeases == null) {
                childLeasesMap.put(parentId, new CopyOnWriteArrayList<Long>());
                childLeases = childLeasesMap.get(parentId);
            }
            childLeases.add(childId);
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Dropping empty lists keeps childLeasesMap free of parents that have no children left.
     */
    private void removeChildLease(Long childId, Long parentId) {
        lock.writeLock().lock();
        try {
            List<Long> childLeases = childLeasesMap.get(parentId);
            if (childLeases != null) {
                childLeases.remove(childId);
                if (childLeases.isEmpty()) {
                    childLeasesMap.remove(parentId);
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * The parent must already be in leaseByIdMap. activate calls this only after the
     * LeaseActivated observer has indexed it.
     */
    private void activateSubNetwork(Long parentLeaseId, FlowNetwork subnet) {
        Lease parentLease = getLeaseByLeaseId(parentLeaseId);
        try {
            // Any failure, such as an invalid subnet, is caught and logged; children activated
            // before it stay active.
            IPNetwork network = new IPNetwork(subnet);
            long ip = network.getBegin();
            while (ip <= network.getEnd()) {
                // child lease ids come from the decrementing negative marker,
                // the timeout is given in seconds
                Lease childLease = new Lease(parentLease.getMac(), 
                        IPUtils.ipLongToString(ip), 
                        (parentLease.getTimeOut() - System.currentTimeMillis())/1000,
                        parentLease.getRowIdentifier(), 
                        parentLease.getServiceId(), 
                        mmarker--, null);
                // The parent id must be set before activate, so the LeaseActivated observer files
                // the child only by id and row.
                setParentLease(childLease, parentLease);
                activate(childLease);
                ip = ip + 1;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, String.format("Error while activating sub-network %1$s", 
                    subnet), ex);
        }
    }
    
    /**
     * Removes the lease from the id and row maps. For a top-level lease that is still listed under
     * its MAC, it also clears the MAC and IP entries and queues the released lease for writing, so
     * the file on disk is overwritten with its released state.
     */
    public void released(@Observes LeaseReleased leaseReleased) {
        lock.writeLock().lock();
        try {
            Lease lease = leaseReleased.getLease();
            leaseByIdMap.remove(lease.getMarkerId());
            List<Long> rowLeases = leaseByRowIdentifier.get(lease.getRowIdentifier());
            if (rowLeases != null) {
                rowLeases.remove(lease.getMarkerId());
                if (rowLeases.isEmpty()) {
                    leaseByRowIdentifier.remove(lease.getRowIdentifier());
                }
            }
            
            // child leases are not tracked by MAC or IP
            if (lease.getParentLeaseId() != null) {
                return;
            }
            
            Lease currentLease = activeLeasesMap.get(lease.getMac());
            if (currentLease != null) {
                activeLeasesMap.remove(lease.getMac());
                leaseByIpMap.remove(lease.getIp());
                try {
                    writeLease(lease);
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, lease.toString(), e);
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    //
    // Start of the section holding lifecycle methods
    //
    
    @PostConstruct
    public void start() {
        // Both threads start before any lease is loaded; registerLease keeps waiting until
        // initialized is true.
        initialized = false;
        expireThread = new LeaseExpireThread(threadGroup);
        expireThread.start();
        leaseWriteThread = new LeaseWriteThread(threadGroup);
        leaseWriteThread.start();
    }
    
    /**
     * Loads stored leases and reports them before registerLease is allowed to proceed.
     */
    public void postInitialize(@Observes AfterAppInitialization afterAppInitialization) {
        loadPersistedLeases();
        initialized = true;
    }
    
    /**
     * Each new connection receives the full active-lease list and the internal networks again;
     * failures are only logged.
     */
    public void connectionEstablished(@Observes ConnectionEstablished connectionEstablished) {
        try {
            updateLeaseStatus();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Fires one MultipleLeaseActivated with every top-level active lease plus new Lease objects
     * for their children. The write lock keeps releases out while the list is built.
     */
    public void leaseListenerAdded() {
        lock.writeLock().lock();
        try {
            List<Lease> activeLeases = new ArrayList<Lease>(activeLeasesMap.values());
            // Loops over a copy because children are appended to activeLeases inside the loop.
            for (Lease lease : new ArrayList<Lease>(activeLeases)) {
                for (Long leaseId : getChildLeases(lease.getMarkerId())) {
                    activeLeases.add(new Lease(getLeaseByLeaseId(leaseId)));
                }
            }
            multipleLeaseActivatedEvent.fire(new MultipleLeaseActivated(activeLeases));
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * A failure in either step is logged. Leases activated before the failure stay active, and
     * initialized is still set afterwards.
     */
    private void loadPersistedLeases() {
        try {
            loadActiveLeases();
           updateLeaseStatus();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    @PreDestroy
    public void stop() {
        // The forced flag and notify wake the write thread for a final drain, and join waits until
        // it has finished writing.
        forcedWrite = true;
        synchronized (leaseWriteQueue) {
            leaseWriteQueue.notifyAll();
        }
        try {
            leaseWriteThread.join();
        } catch (InterruptedException e) {
            LOGGER.log(Level.SEVERE, "Lease Write thread was interupted while waiting for it's compleation!");
        }
        
        // If the interrupt arrives while the expire thread is scanning, its next sleep throws at
        // once, so it still stops.
        expireThread.interrupt();
    }
    
    /**
     * Posts up to two requests: the active top-level leases, skipped when there are none, and
     * always one listing the internal interface networks. An exception from the first post skips
     * the second.
     */
    private void updateLeaseStatus() throws Exception {
        
        // send active lease details
        LeaseUpdateRequest leaseUpdate = new LeaseUpdateRequest();
        List<LeaseDetails> leaseList = new ArrayList<LeaseDetails>();
        lock.readLock().lock();
        try {
            for (Lease lease : activeLeasesMap.values()) {
                LeaseDetails detail = new LeaseDetails(
                        lease.getMarkerId(), lease.getRowIdentifier(), 
                        lease.getMac(), lease.getIp(), 
                        lease.getServiceId().intValue());
                leaseList.add(detail);
            }
        } finally {
            lock.readLock().unlock();
        }
        if (!leaseList.isEmpty()) {
            leaseUpdate.getLeaseList().addAll(leaseList);
            messageQueue.postMessage(leaseUpdate, 0, 172800L, null, false);
        }
        leaseUpdate = new LeaseUpdateRequest();
        List<IPNetwork> internalNetworks = new ArrayList<IPNetwork>();
        for (String intfName : properties.getInternalInterfaces()) {
            internalNetworks.addAll(interfaces.getInterfaceNetworks(intfName));
        }
        for (IPNetwork network : internalNetworks) {
            leaseUpdate.getLeaseNetworks().add(new FlowNetwork(
                    IPUtils.ipLongToString(network.getBegin()), network.getMaskBits()));
        }
        messageQueue.postMessage(leaseUpdate, 0, 172800L, null, false);
    }
    
    /**
     * Only queues the lease for the write thread; no file is touched here.
     */
    private void writeLease(Lease lease) throws IOException {
        // Leases with internal negative ids, which include every child lease, are never stored.
        if (lease.getMarkerId() < 0) {
            return;
        }
        // Leases being loaded from disk are not written back.
        if (loading) {
            return;
        }
        synchronized (leaseWriteQueue) {
            // The first queued change opens the six-hour window that the write thread checks.
            if (firstLeaseUpdate == null) {
                firstLeaseUpdate = System.currentTimeMillis();
            }
            // Keyed by MAC, so the latest state replaces any earlier pending one.
            leaseWriteQueue.put(lease.getMac(), lease);
        }
    }
    
    /**
     * Indexes only leases whose marker id is not yet known, so a repeated bulk event does not add
     * duplicate row entries.
     */
    public void activated(@Observes MultipleLeaseActivated multipleLeaseActivated) {
        List<Lease> leases = multipleLeaseActivated.getLeases();
        for (Lease lease : leases) {
            if (leaseByIdMap.containsKey(lease.getMarkerId())) {
                continue;
            }
            leaseActivated(lease);
        }
    }
    
    /**
     * The containsKey check and get both run under the read lock. Returns null when the key is
     * absent, otherwise a new Lease built from the stored one.
     */
    private <T> Lease getLeaseFromMap(Map<T,Lease> leaseMap, T key) {
        lock.readLock().lock();
        try {
            if (!leaseMap.containsKey(key)) {
                return null;
            }
            return new Lease(leaseMap.get(key));
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Reads without the lock, as getChildLeases does: the lease observers call both while holding
     * locks of their own, which a thread holding the write lock (a release) may be waiting for.
     */
    public Lease getLeaseByLeaseId(Long id) {
        // A null id returns null without calling get, since ConcurrentHashMap.get throws on a null
        // key.
        Lease lease = (id != null) ? leaseByIdMap.get(id) : null;
        return (lease != null) ? new Lease(lease) : null;
    }
    
    public Lease getLeaseByMac(String mac) {
        // Upper-cased to match the keys written by registerLease.
        return getLeaseFromMap(activeLeasesMap, (mac != null) ? mac.toUpperCase() : null);
    }
    
    public Lease getLeaseByIp(String ip) {
        // The IP is matched as given, so only a string identical to the registered one is found.
        return getLeaseFromMap(leaseByIpMap, ip);
    }
    
    /**
     * Updates the stored lease object itself, not a new one, then does the same for each child,
     * recursively.
     */
    public void updateLeaseStamp(Long markerId) {
        Lease lease = leaseByIdMap.get(markerId);
        lease.updateLeaseStamp();
        for (Long childLeaseId : getChildLeases(markerId)) {
            updateLeaseStamp(childLeaseId);
        }
    }
    
    /**
     * Always returns a new list, empty when there are no children, so callers may iterate it while
     * children are being removed.
     */
    public List<Long> getChildLeases(Long markerId) {
        List<Long> childLeases = childLeasesMap.get(markerId);
        if (childLeases == null) {
            return new ArrayList<Long>();
        }
        return new ArrayList<Long>(childLeases);
    }

    
    public void processMessage(@Observes @ObserverSelector("StaticLeaseUpdate") StaticLeaseUpdate leaseUpdatePacket) { 
        
        // a static IP outside our networks releases the current lease of that MAC
        Lease currentLease = activeLeasesMap.get(leaseUpdatePacket.getMac().toUpperCase());       
        try {
            // An invalid IP is logged, and processing continues to the registration below.
            long ipl = IPUtils.ipStringToLong(leaseUpdatePacket.getStaticIp());
            IPNetwork network = interfaces.getIPNetwork(ipl);
            if (network == null) {
                // Taken around release in the same way as the other callers that hold the write
                // lock.
                lock.writeLock().lock();
                try {
                    if (currentLease != null) {
                        release(currentLease);
                    }
                } finally {
                    lock.writeLock().unlock();
                }
                return; // not our interface do not process it
            }
        } catch (InvalidIPFormatException e) {
            LOGGER.log(Level.SEVERE, leaseUpdatePacket.getStaticIp(), e);
        }
        
        if (LOGGER.isLoggable(Level.FINE)) {
            // Built only for the log line; it is never registered.
            Lease lease = new Lease(leaseUpdatePacket.getMac(), leaseUpdatePacket.getStaticIp(), 
                    315360000L, leaseUpdatePacket.getRowIdentifier(), 
                    new Long(leaseUpdatePacket.getServiceId()), 
                    leaseUpdatePacket.getLeaseId(), null);
            lease.setStaticLease(true);
            LOGGER.log(Level.FINE, String.format("Static lease update %1$s", lease));
        }
        // if lease has active routed networks do not update them if we receive update 
        // for this specific lease
        List<FlowNetwork> leaseRoutedNetworks = null;
        if (currentLease != null && !currentLease.getRouteNetworks().isEmpty()) {
            leaseRoutedNetworks = new ArrayList<FlowNetwork>(currentLease.getRouteNetworks());
        }
        // Registered as static, without a parent or interface name, keeping the current routed
        // networks when there are any.
        registerLease(leaseUpdatePacket.getMac(), leaseUpdatePacket.getStaticIp(),
                157680000L, leaseUpdatePacket.getRowIdentifier(), 
                new Long(leaseUpdatePacket.getServiceId()), 
                leaseUpdatePacket.getLeaseId(), true, null, leaseRoutedNetworks, null);
    }
    
    
    public void processMessage(@Observes @ObserverSelector("LeaseServiceChange") LeaseServiceChange leaseChange) {
        try {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine(String.format("Lease service change packet [id: %2$d, service: %1$d]", 
                        leaseChange.getServiceId(), leaseChange.getMarkerId()));
            }
            // Re-registers the same MAC, IP and marker id with the new service and sub-networks.
            // The remaining time is passed in seconds. An unknown marker id is ignored.
            Lease lease = getLeaseByLeaseId(leaseChange.getMarkerId());
            if (lease != null) {
                registerLease(lease.getMac(), lease.getIp(),
                        (lease.getTimeOut() - System.currentTimeMillis())/1000, 
                        lease.getRowIdentifier(), 
                        new Long(leaseChange.getServiceId()),
                        lease.getMarkerId(),
                        lease.isStaticLease(), null,
                        leaseChange.getSubNetworks(), lease.getIfName());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    public void processMessage(@Observes @ObserverSelector("DynamicLeaseUpdate") DynamicLeaseUpdate leaseUpdatePacket) {
        try {
            // A lease id that is already known is ignored, so repeated packets do not register it
            // again.
            Lease lease = getLeaseByLeaseId(leaseUpdatePacket.getLeaseId());
            if (lease != null) {
                return;
            }
            
            if (LOGGER.isLoggable(Level.FINE)) {
                lease = new Lease(leaseUpdatePacket.getMac(), 
                        leaseUpdatePacket.getIpAddress(),
                        leaseUpdatePacket.getTimeOut(), 
                        leaseUpdatePacket.getRowIdentifier(), 
                        new Long(leaseUpdatePacket.getServiceId()),
                        leaseUpdatePacket.getLeaseId(), null);
                lease.setStaticLease(false);
                LOGGER.log(Level.FINE, String.format("Dynamic lease update %1$s", lease));
            }
            
            // Registered as a dynamic lease with no parent, routed networks or interface name.
            registerLease(leaseUpdatePacket.getMac(),
                    leaseUpdatePacket.getIpAddress(),
                    leaseUpdatePacket.getTimeOut(),
                    leaseUpdatePacket.getRowIdentifier(), 
                    new Long(leaseUpdatePacket.getServiceId()),
                    leaseUpdatePacket.getLeaseId(), false, null, null, null);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    public void processMessage(@Observes @ObserverSelector("LeaseChangePacket") LeaseChangePacket leaseChange) {
        try {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine(String.format("Lease change packet [service: %1$d, row: %2$s, lease: %3$d]", 
                        leaseChange.getServiceId(), leaseChange.getRowIdentifier(), 
                        leaseChange.getOriginalId()));
            }
            
            // Moves the lease to the packet's new id and row. MAC, IP, remaining time, static
            // flag, routes and interface stay the same, and a null service id keeps the old
            // service.
            Lease lease = getLeaseByLeaseId(leaseChange.getOriginalId());
            if (lease != null) {
                // With 125,999 ms left this gives 125; a lease already past its timeout gives a
                // negative value.
                long remainingTimeout = (lease.getTimeOut() - System.currentTimeMillis())/1000;
                registerLease(lease.getMac(), lease.getIp(), remainingTimeout, 
                        leaseChange.getRowIdentifier(), 
                        leaseChange.getServiceId() != null ? 
                                new Long(leaseChange.getServiceId()) : lease.getServiceId(),
                        leaseChange.getNewLeaseId(), 
                        lease.isStaticLease(), null, lease.getRouteNetworks(), 
                        lease.getIfName());
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    public void processMessage(@Observes @ObserverSelector("LeaseStopPacket") LeaseStopPacket leaseStop) {
        try {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine(String.format("Lease stop packet: %1$d", leaseStop.getLeaseId()));
            }
            Lease lease = getLeaseByLeaseId(leaseStop.getLeaseId());
            if (lease == null) {
                return;
            }
            // The lease is released only when the packet asks for a stop; otherwise it is only
            // logged.
            if (leaseStop.isStop()) {
                lease.setTimeOut(System.currentTimeMillis() - 1);
                release(lease);
            } else {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine(String.format("Found lease %1$d but will not stop it.", leaseStop.getLeaseId()));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    public void processMessage(@Observes @ObserverSelector("LeaseStatePacket") LeaseStatePacket leaseState) {
        try {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine(String.format("Lease state packet: %1$d", leaseState.getLeaseId()));
            }
            
            Lease lease = null;
            // Lookup order is id, then IP, then MAC, and the first non-null field decides. An id
            // that matches no lease does not fall back to the IP or MAC.
            if (leaseState.getLeaseId() != null) {
                lease = getLeaseByLeaseId(leaseState.getLeaseId());
            } else if (leaseState.getIpAddress() != null) {
                lease = getLeaseByIp(leaseState.getIpAddress());
            } else if (leaseState.getMac() != null) {
                lease = getLeaseByMac(leaseState.getMac());
            }
            if (lease != null) {
                requestState(lease, leaseState.getQueueId());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

}
