/*
 * Builds Linux tc shaping from gateway flows and DHCP-style leases. Internal and external
 * interfaces get a CBQ root qdisc with drop filters, an optional small-packet class, and a
 * catch-all filter that redirects traffic to the virtual interface. On the virtual interface, each
 * flow gets a bounded CBQ class chosen by a route filter on realms, with an HFSC qdisc and
 * per-network hash tables below it. Each lease then adds a per-IP hash element pointing at an HFSC
 * class sized from the lease's row or service bandwidth. The virtual interface must be set up
 * before the other interfaces, and flow descriptors are saved as XML and reloaded on start.
 */
package com.braritro.powerpro.gateway.tc.flow;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.agent.DataPath;
import com.braritro.powerpro.gateway.agent.messaging.ObserverSelector;
import com.braritro.powerpro.gateway.RootSpeed;
import com.braritro.powerpro.gateway.ServerProperties;
import com.braritro.powerpro.gateway.lease.Lease;
import com.braritro.powerpro.gateway.lease.LeaseActivated;
import com.braritro.powerpro.gateway.lease.LeaseReleased;
import com.braritro.powerpro.gateway.lease.LeaseState;
import com.braritro.powerpro.gateway.tc.Interfaces;
import com.braritro.powerpro.gateway.tc.TCException;
import com.braritro.powerpro.gateway.tc.TCHashHandlesUtil;
import com.braritro.powerpro.gateway.tc.model.FlowClasses;
import com.braritro.powerpro.gateway.tc.model.HFSCClassDescriptor;
import com.braritro.powerpro.gateway.tc.model.InterfaceModel;
import com.braritro.powerpro.gateway.tc.model.InterfaceType;
import com.braritro.powerpro.gateway.tc.model.TCCBQClass;
import com.braritro.powerpro.gateway.tc.model.TCCBQQueue;
import com.braritro.powerpro.gateway.tc.model.TCClass;
import com.braritro.powerpro.gateway.tc.model.TCDivisor;
import com.braritro.powerpro.gateway.tc.model.TCFWFilter;
import com.braritro.powerpro.gateway.tc.model.TCFilter;
import com.braritro.powerpro.gateway.tc.model.TCHFSCClass;
import com.braritro.powerpro.gateway.tc.model.TCHFSCQueue;
import com.braritro.powerpro.gateway.tc.model.TCHashTable;
import com.braritro.powerpro.gateway.tc.model.TCHashTableElement;
import com.braritro.powerpro.gateway.tc.model.TCQueue;
import com.braritro.powerpro.gateway.tc.model.TCRouteFilter;
import com.braritro.powerpro.gateway.tc.model.TCU32Filter;
import com.braritro.powerpro.gateway.tc.model.TrafficDirection;
import com.braritro.powerpro.gateway.tc.parser.TCScanner;
import com.braritro.powerpro.monitorserver.util.BatchException;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.iptables.IPNetwork;
import com.braritro.powerpro.lan.mserver.CBQFlowProperties;
import com.braritro.powerpro.lan.mserver.FlowBandwidth;
import com.braritro.powerpro.lan.mserver.FlowDescriptor;
import com.braritro.powerpro.lan.mserver.FlowRequest;
import com.braritro.powerpro.lan.mserver.GatewayFlowsList;
import com.braritro.powerpro.lan.mserver.HFSCServiceCurve;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InterfaceAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.event.Observes;
import javax.enterprise.event.Reception;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@TCFlowType(TCFlowTypeEnum.Flow)
public class TCTrafficModelByFlow
        extends TCFlow {

    /**
     * Bandwidth strings passed unchanged into tc parameters; _1KBIT is the first service curve of
     * every per-lease HFSC class and of the local-flow hash queue default class.
     */
    private static final String _1KBIT = "1kbit";
    private static final String _100KBIT = "100kbit";
    private static final String _100MBIT = "100mbit";
    private static final String _1GBIT = "1gbit";
    private final static Logger LOGGER = Logger.getLogger(TCTrafficModelByFlow.class.getName());
    @Inject
    private MessageQueue messageQueue;
    @Inject
    private Interfaces interfaces;
    @Inject
    private ServerProperties properties;
    /**
     * Set by setVirtualInterface and read by the redirect filters of both interface kinds and by
     * createFlowRowClasses, so it must be set before any interface or lease is added.
     */
    private InterfaceModel virtualInterface;
    @Inject
    private TCScanner scanner;
    /**
     * Base directory for persisted flow descriptors; files go in its "flows" subdirectory.
     */
    @Inject
    @DataPath
    private String databaseDirectory;
    /**
     * Rate string used for every root CBQ qdisc and for the interface-level root and default
     * classes.
     */
    @Inject
    @RootSpeed
    private String rootSpeed;

    /**
     * debugModeTC is a field of TCFlow and is switched off for every instance built here.
     */
    public TCTrafficModelByFlow() {
        debugModeTC = false;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Builds the model with new rather than by injection, so it runs without the injected
        // collaborators.
        TCTrafficModelByFlow trafficModel = new TCTrafficModelByFlow();
        try {

            Logger.getLogger("com.braritro").setLevel(Level.ALL);
            Handler debughandler = new ConsoleHandler();
            debughandler.setLevel(Level.ALL);
            Logger.getLogger("com.braritro").addHandler(debughandler);

            // The virtual interface comes first because the internal and external setups add
            // redirect filters that name it.
            trafficModel.setVirtualInterface("ifb0");
            trafficModel.addInternalInterface("vlan5");
            trafficModel.addInternalInterface("vlan6");
            trafficModel.addExternalInterface("vlan2");

            Lease lease1 = new Lease("00:C0:26:79:3C:7C", "192.168.251.253", 1000L, "ROWID", 5l, 1l, null);
            Lease lease2 = new Lease("00:C0:26:79:3C:7D", "192.168.251.252", 1000L, "ROWID1", 5l, 2l, null);
            trafficModel.activated(new LeaseActivated(lease1));
            trafficModel.activated(new LeaseActivated(lease2));

            // Flows are registered after the first two leases, so any per-lease classes come from
            // registration, not from the activation calls above.
            FlowDescriptor localFlow = new FlowDescriptor(1, "local", 10, new FlowBandwidth("1gbit", "1gbit"), true, true);
            localFlow.getServiceFlowBandwidth().put(5l, new FlowBandwidth("10mbit", "5mbit"));
            localFlow.getServiceFlowBandwidth().put(11l, new FlowBandwidth("15mbit", "7500kbit"));

            FlowDescriptor peeringFlow = new FlowDescriptor(2, "peering", 15, new FlowBandwidth("100mbit", "100mbit"), false, true);
            peeringFlow.getServiceFlowBandwidth().put(5l, new FlowBandwidth("4mbit", "2mbit"));
            peeringFlow.getServiceFlowBandwidth().put(11l, new FlowBandwidth("8mbit", "4mbit"));
            trafficModel.registerFlowDescriptor(localFlow);
            trafficModel.registerFlowDescriptor(peeringFlow);

            Lease lease3 = new Lease("00:C0:26:79:3C:7D", "192.168.251.252", 1000L, "ROWID1", 11l, 2l, null);
            trafficModel.activated(new LeaseActivated(lease3));

            FlowDescriptor internetFlow = new FlowDescriptor(3, "Internet", 20, new FlowBandwidth("50mbit", "25mbit"), false, true);
            internetFlow.getServiceFlowBandwidth().put(5l, new FlowBandwidth("2mbit", "1mbit"));
            internetFlow.getServiceFlowBandwidth().put(11l, new FlowBandwidth("4mbit", "2mbit"));
            trafficModel.registerFlowDescriptor(internetFlow);

            // Registering a descriptor with an existing flow id (1) and new bandwidths exercises
            // re-registration of the local flow.
            localFlow = new FlowDescriptor(1, "local", 10, new FlowBandwidth("500mbit", "500mbit"), true, true);
            localFlow.getServiceFlowBandwidth().put(5l, new FlowBandwidth("15mbit", "10mbit"));
            localFlow.getServiceFlowBandwidth().put(11l, new FlowBandwidth("20mbit", "15mbit"));
            trafficModel.registerFlowDescriptor(localFlow);
            trafficModel.released(new LeaseReleased(lease3));


            Lease lease4 = new Lease("00:C0:26:79:3C:7B", "192.168.251.251", 1000L, "ROWID", 5l, 3l, null);
            trafficModel.activated(new LeaseActivated(lease4));

            trafficModel.removeFlowDescriptor(peeringFlow);

            trafficModel.released(new LeaseReleased(lease1));
            trafficModel.released(new LeaseReleased(lease2));
            trafficModel.released(new LeaseReleased(lease4));

        } catch (Exception e) {
            // On any failure, the root qdiscs of the three demo interfaces are deleted one by one;
            // each delete has its own try, so one failure does not stop the others.
            try {
                trafficModel.executeTc("q del dev vlan2 root");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                trafficModel.executeTc("q del dev vlan5 root");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                trafficModel.executeTc("q del dev vlan6 root");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * With IF_EXISTS, CDI calls this observer only when an instance of this singleton already
     * exists. It appends the tc scan for the lease IP to the lease state.
     */
    public void state(@Observes(notifyObserver = Reception.IF_EXISTS)
    LeaseState leaseState) {
        Lease lease = leaseState.getLease();
        try {
            List<String> result = scanner.scanTC(lease.getIp());
            if (result.isEmpty()) {
                return;
            }
            // A header and a blank line are put before the scan output, but only when the scan
            // found something.
            result.add(0, "Traffic Shaper information");
            result.add(1, "");
            leaseState.appendStateLines(result);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while executeing TC scanner", e);
        }
    }

    /**
     *
     * @param flow
     *
     *             # Setup upload queues per flow like following sample
     *             <source>
     *             {@code
     *             <p/>
     *             3:5 (CBQ 1:3) → 350
     *             ├─5:      (HFSC  5:1) → 50
     *             │         └─:1       → 50
     *             ├─6:      (HFSC  6:1) → 100
     *             └─7:      (HFSC  7:1) → 200
     *             └─:1      (HFSC  7:1) → 200
     *             <p/>
     *             }
     *             </source>
     *             <p/>
     *             # Setup download queues
     *             # Create download filters
     */
    @Override
    protected void activateFlow(FlowDescriptor flow)
            throws TCException, IOException, BatchException {
        // All commands below go into one tc batch; the finally closes the batch even if a step
        // throws.
        startTcBatch();
        try {
            // Only the Virtual case and the local flow on Internal interfaces create anything; the
            // default branch skips External interfaces entirely.
            for (InterfaceModel interf : getInterfacesMap().values()) {
                switch (interf.getInterfaceType()) {
                    case Virtual: {
                        TCQueue rootQueue = interf.getShaperQueue();
                        TCClass flowClass;
                        // With a provisioned policy, the CBQ properties come from the policy.
                        // Otherwise the plain upload string is used for both rates. Upload traffic
                        // goes from the local realm to this flow's realm.
                        if (flow.getGatewayFlowSpeed().isPolicyProvisioned()) {
                            flowClass = setupFlow(interf.getName(), rootQueue, getLocalFlow().getRealm(), flow.getRealm(), (CBQFlowProperties) flow.getGatewayFlowSpeed().getPolicyUpload(), TrafficDirection.UPLOAD);
                        } else {
                            flowClass = setupFlow(interf.getName(), rootQueue, getLocalFlow().getRealm(), flow.getRealm(), flow.getGatewayFlowSpeed().getUpload(), TrafficDirection.UPLOAD);
                        }
                        getFlowClasses(flow).addUploadClass(flowClass);
                        // Download classes on the virtual interface are made only for non-local
                        // flows, routed from the flow realm back to the local realm.
                        if (!flow.isLocalFlow()) {

                            if (flow.getGatewayFlowSpeed().isPolicyProvisioned()) {
                                flowClass = setupFlow(interf.getName(), rootQueue, flow.getRealm(), getLocalFlow().getRealm(), (CBQFlowProperties) flow.getGatewayFlowSpeed().getPolicyDownload(), TrafficDirection.DOWNLOAD);
                            } else {
                                flowClass = setupFlow(interf.getName(), rootQueue, flow.getRealm(), getLocalFlow().getRealm(), flow.getGatewayFlowSpeed().getDownload(), TrafficDirection.DOWNLOAD);
                            }
                            getFlowClasses(flow).addDownloadClass(flowClass);
                        }
                        // Each upload CBQ class gets its own HFSC qdisc. The qdisc's default class
                        // has both service curves at the flow upload speed. Hash-table filters for
                        // every internal network then steer lease IPs into it.
                        for (TCClass uploadClass : getFlowClasses(flow).getUploadClasses()) {
                            TCHFSCQueue uploadFlowQueue = new TCHFSCQueue(uploadClass, TrafficDirection.UPLOAD);
                            runTcBatchCommand("q add " + uploadFlowQueue.generateTCParams());
                            uploadFlowQueue.getDefaultClass().setHfscParams(new HFSCClassDescriptor(
                                    new HFSCServiceCurve(null, null, flow.getGatewayFlowSpeed().getUpload()),
                                    new HFSCServiceCurve(null, null, flow.getGatewayFlowSpeed().getUpload())));
                            runTcBatchCommand("c add " + uploadFlowQueue.getDefaultClass().generateTCParams());
                            getFlowClasses(flow).addUploadClass(uploadFlowQueue.getDefaultClass());
                            createInternalInterfaceFilters(flow, uploadFlowQueue, TrafficDirection.UPLOAD);
                        }
                        // The local flow stops here on the virtual interface, so the code after
                        // the switch never runs for it on that interface.
                        if (flow.isLocalFlow()) {
                            continue;
                        }
                        for (TCClass downloadClass : getFlowClasses(flow).getDownloadClasses()) {
                            TCHFSCQueue downloadFlowQueue = new TCHFSCQueue(downloadClass, TrafficDirection.DOWNLOAD);
                            runTcBatchCommand("q add " + downloadFlowQueue.generateTCParams());
                            downloadFlowQueue.getDefaultClass().setHfscParams(new HFSCClassDescriptor(
                                    new HFSCServiceCurve(null, null, flow.getGatewayFlowSpeed().getDownload()),
                                    new HFSCServiceCurve(null, null, flow.getGatewayFlowSpeed().getDownload())));
                            runTcBatchCommand("c add " + downloadFlowQueue.getDefaultClass().generateTCParams());
                            getFlowClasses(flow).addDownloadClass(downloadFlowQueue.getDefaultClass());
                            createInternalInterfaceFilters(flow, downloadFlowQueue, TrafficDirection.DOWNLOAD);
                        }
                        break;
                    }
                    // Falls out of the switch, so only Internal interfaces reach the local-flow
                    // download setup below.
                    case Internal:
                        break;
                    // External and any other interface type get no flow classes.
                    default:
                        continue;
                }
                // Non-local flows have finished their Virtual work above; only the local flow
                // continues, and only on Internal interfaces.
                if (!flow.isLocalFlow()) {
                    continue;
                }
                // Local download is shaped on each internal interface, under the nested shaper
                // queue that addInternalInterface created, not on the virtual interface.
                CBQFlowProperties downloadFlowProperties;
                if (flow.getGatewayFlowSpeed().isPolicyProvisioned()) {
                    downloadFlowProperties = (CBQFlowProperties) flow.getGatewayFlowSpeed().getPolicyDownload();
                } else {
                    downloadFlowProperties = new CBQFlowProperties(flow.getGatewayFlowSpeed().getDownload(), flow.getGatewayFlowSpeed().getDownload(), null);
                }
                TCCBQClass flowClass = new TCCBQClass(interf.getShaperQueue(), TrafficDirection.DOWNLOAD, downloadFlowProperties);
                // Bounded means the class cannot borrow bandwidth beyond its own rate from the
                // parent.
                flowClass.getCbqFlowProperties().setBounded(true);
                runTcBatchCommand("c add " + flowClass.generateTCParams());
                getFlowClasses(flow).addDownloadClass(flowClass);
                // The route filter matches traffic whose source and destination realm are both the
                // local realm, sending it into this class.
                TCRouteFilter routeFilter = new TCRouteFilter(interf.getShaperQueue(), flowClass, flow.getRealm(), flow.getRealm(), 1);  // Only for download
                runTcBatchCommand("f add " + routeFilter.generateTCParams());
                TCHFSCQueue hashQueue = new TCHFSCQueue(flowClass, TrafficDirection.DOWNLOAD);
                runTcBatchCommand("q add " + hashQueue.generateTCParams());
                // The hash queue's default class uses 1kbit as its first curve and the flow
                // download speed as its second.
                hashQueue.getDefaultClass().setHfscParams(new HFSCClassDescriptor(
                        new HFSCServiceCurve(null, null, _1KBIT),
                        new HFSCServiceCurve(null, null, flow.getGatewayFlowSpeed().getDownload())));
                runTcBatchCommand("c add " + hashQueue.getDefaultClass().generateTCParams());
                getFlowClasses(flow).addDownloadClass(hashQueue.getDefaultClass());
                // Hash tables are made only for this interface's own networks, starting at
                // priority 1, so a lease IP ends up under the interface it lives on.
                List<IPNetwork> networksList = interfaces.getInterfaceNetworks(interf.getName());
                createHashTableFilters(hashQueue, 1, networksList, TrafficDirection.DOWNLOAD);
            }

        } finally {
            closeTcBatch();
        }

    }

    /**
     * <source lang="bash">{@code
     * # Create root queue
     * # Create default class for queue,
     * # Create drop filters for interface addresses and "can't filter" networks
     * # Create filter for "fast" packets
     * # Create redirection filter
     * }
     * </source>
     *
     * @param intfName
     * @throws IOException
     * @throws TCException
     * @throws BatchException
     */
    @Override
    protected void addExternalInterface(String intfName)
            throws IOException, TCException, BatchException {
        // checkInterface throws TCException for an unusable interface, which stops setup before
        // anything is registered.
        interfaces.checkInterface(intfName);
        LOGGER.fine(String.format("Initialize external interface %1$s", intfName));
        InterfaceModel externalInterface = new InterfaceModel(InterfaceType.External, intfName);
        registerInterface(intfName, externalInterface);
        // With the "pass" action, iptables marks packets of 0 to 150 bytes arriving on this
        // interface with mark 10. buildSmallPacketFlowAndFilter then matches that mark with a fw
        // filter.
        if (properties.getSmallPacketsAction().equals("pass")) {
            executeIpTables(String.format("-t mangle -A SMALL-PACKETS -i %1$s -m length --length 0:150 -j MARK --set-mark 10", intfName));
        }
        startTcBatch();
        try {
            // On external interfaces the root qdisc is both the shaper queue and the root queue.
            TCCBQQueue rootQueue = new TCCBQQueue(intfName, rootSpeed);
            externalInterface.setShaperQueue(rootQueue);
            runTcBatchCommand("q add " + rootQueue.generateTCParams());
            externalInterface.setRootQueue(rootQueue);
            // The class uses rootSpeed for both rates and 100mbit as its third parameter, at
            // priority 4. The catch-all redirect filter below sends traffic to it.
            TCCBQClass flowClass = new TCCBQClass(rootQueue, TrafficDirection.UPLOAD, new CBQFlowProperties(rootSpeed, rootSpeed, _100MBIT));
            flowClass.getCbqFlowProperties().setPrio(4);
            runTcBatchCommand("c add " + flowClass.generateTCParams());
            List<InterfaceAddress> intfAddresses = interfaces.getInterfaceAddresses(intfName);
            // Packets whose source is one of this interface's own addresses match at preference 1
            // with no target class. They carry only the 100mbit drop policy and are never
            // redirected.
            for (InterfaceAddress intfAddr : intfAddresses) {
                TCU32Filter filter = new TCU32Filter(rootQueue, null, 1);
                filter.setSourceIp(intfAddr.getAddress().getHostAddress() + "/32");
                filter.getPolicies().add("rate 100mbit burst 1024k drop");
                runTcBatchCommand("f add " + filter.generateTCParams());
            }
            // Source networks listed as not to be filtered get the same drop policy at preference
            // 2, ahead of the small-packet and redirect filters.
            for (IPNetwork network : properties.getNoFilterNetworks()) {
                TCU32Filter filter = new TCU32Filter(rootQueue, null, 2);
                filter.setSourceIp(IPUtils.ipLongToString(network.getBegin()) + "/" + network.getMaskBits());
                filter.getPolicies().add("rate 100mbit burst 1024k drop");
                runTcBatchCommand("f add " + filter.generateTCParams());
            }
            // The small-packet filter sits at preference 3, between the exclusions and the
            // catch-all redirect at 7.
            buildSmallPacketFlowAndFilter(rootQueue, TrafficDirection.UPLOAD, 3);

            TCU32Filter filter = new TCU32Filter(rootQueue, flowClass, 7);
            filter.setSourceIp("0.0.0.0/0");
            filter.getActions().add("mirred egress redirect dev " + virtualInterface.getName());
            runTcBatchCommand("f add " + filter.generateTCParams());
        } finally {
            closeTcBatch();
        }
    }

    /**
     * <source lang="bash">{@code
     * # Create root queue for interface
     * # Create default queue class
     * # Setup filters for "can't filter" incoming traffic networks
     * # Setup default filters for "fast" packets (according to policy)
     * # Create filters for redirection incoming traffic to internal network
     * # Create shaper queue and its class
     * }
     * </source>
     *
     * @param intfName
     * @throws IOException
     * @throws BatchException
     */
    @Override
    protected void addInternalInterface(String intfName)
            throws IOException, TCException, BatchException {
        // Works like the external setup, but the no-filter networks are matched both as
        // destination and as source, and a second CBQ qdisc is nested under the root class.
        interfaces.checkInterface(intfName);
        InterfaceModel internalInterface = new InterfaceModel(InterfaceType.Internal, intfName);
        registerInterface(intfName, internalInterface);
        LOGGER.fine(String.format("Initialize internal interface %1$s", intfName));
        if (properties.getSmallPacketsAction().equals("pass")) {
            executeIpTables(String.format("-t mangle -A SMALL-PACKETS -i %1$s -m length --length 0:150 -j MARK  --set-mark 10", intfName));
        }
        startTcBatch();
        try {
            TCCBQQueue rootQueue = new TCCBQQueue(intfName, rootSpeed);
            runTcBatchCommand("q add " + rootQueue.generateTCParams());
            internalInterface.setRootQueue(rootQueue);

            TCCBQClass rootQueueClass = new TCCBQClass(rootQueue, TrafficDirection.DOWNLOAD, new CBQFlowProperties(rootSpeed, rootSpeed, _100MBIT));
            rootQueueClass.getCbqFlowProperties().setPrio(4);
            runTcBatchCommand("c add " + rootQueueClass.generateTCParams());

            // Each no-filter network gets two preference-2 filters, one for destination and one
            // for source, both with the drop policy and no target class.
            if (!properties.getNoFilterNetworks().isEmpty()) {
                for (IPNetwork network : properties.getNoFilterNetworks()) {
                    TCU32Filter filter = new TCU32Filter(rootQueue, null, 2);
                    filter.setDestIp(IPUtils.ipLongToString(network.getBegin()) + "/" + network.getMaskBits());
                    filter.getPolicies().add("rate 100mbit burst 1024k drop");
                    runTcBatchCommand("f add " + filter.generateTCParams());
                    filter = new TCU32Filter(rootQueue, null, 2);
                    filter.setSourceIp(IPUtils.ipLongToString(network.getBegin()) + "/" + network.getMaskBits());
                    filter.getPolicies().add("rate 100mbit burst 1024k drop");
                    runTcBatchCommand("f add " + filter.generateTCParams());
                }
            }

            // Small packets marked 10 by the iptables rule above match at preference 3 here too.
            buildSmallPacketFlowAndFilter(rootQueue, TrafficDirection.DOWNLOAD, 3);
            // The catch-all redirect classifies into rootQueueClass, so the nested CBQ qdisc under
            // that class is the shaper queue that activateFlow fills for the local flow.
            TCU32Filter filter = new TCU32Filter(rootQueue, rootQueueClass, 7);
            filter.setSourceIp("0.0.0.0/0");
            filter.getActions().add("mirred egress redirect dev " + virtualInterface.getName());

            runTcBatchCommand("f add " + filter.generateTCParams());

            // The nested qdisc is attached to rootQueueClass and gets its own rootSpeed class at
            // priority 4 before it becomes the shaper queue.
            TCCBQQueue queue = new TCCBQQueue(rootQueueClass, rootSpeed);
            runTcBatchCommand("q add " + queue.generateTCParams());
            TCCBQClass cbqClass = new TCCBQClass(queue, TrafficDirection.DOWNLOAD, new CBQFlowProperties(rootSpeed, rootSpeed, _100MBIT));
            cbqClass.getCbqFlowProperties().setPrio(4);
            runTcBatchCommand("c add " + cbqClass.generateTCParams());
            internalInterface.setShaperQueue(queue);
        } finally {
            closeTcBatch();
        }
    }

    /**
     * Does nothing unless the small-packets action is "pass". Then it adds a CBQ class under the
     * root queue and a fw filter for mark 10 at the given preference. The iptables rule added by
     * the caller sets that mark.
     */
    private void buildSmallPacketFlowAndFilter(TCCBQQueue rootQueue, TrafficDirection direction, int pref)
            throws IOException {
        if (properties.getSmallPacketsAction().equals("pass")) {
            TCCBQClass fwFlowClass = new TCCBQClass(rootQueue, direction, new CBQFlowProperties(rootSpeed, rootSpeed, _100MBIT));
            fwFlowClass.getCbqFlowProperties().setPrio(4);
            runTcBatchCommand("c add " + fwFlowClass.generateTCParams());
            TCFWFilter fwFilter = new TCFWFilter(rootQueue, fwFlowClass, pref);
            fwFilter.setFwmark(10);
            runTcBatchCommand("f add " + fwFilter.generateTCParams());
        }
    }

    /**
     * Creates the upload and download lease classes and filters of the flow,
     * using the row bandwidth of the lease or else its service bandwidth.
     *
     * @param flow
     * @param lease
     * @throws InvalidIPFormatException
     * @throws TCException
     * @throws IOException
     */
    @Override
    protected void addLease(FlowDescriptor flow, Lease lease)
            throws InvalidIPFormatException, TCException, IOException, BatchException {
        // The row bandwidth key joins row id and service id with an underscore, so row "ROWID"
        // with service 5 looks up "ROWID_5". Without a row entry, the per-service bandwidth for 5
        // is used.
        FlowBandwidth flowSpeed = (FlowBandwidth) flow.getRowFlowBandwidth().get(lease.getRowIdentifier() + "_" + lease.getServiceId());
        if (flowSpeed == null) {
            flowSpeed = (FlowBandwidth) flow.getServiceFlowBandwidth().get(lease.getServiceId());
        }
        // If the flow defines no bandwidth for this lease's row or service, no classes or filters
        // are created for it in this flow.
        if (flowSpeed == null) {
            return;
        }
        LOGGER.fine(String.format("Activating flow %1$s for IP %2$s", flow.getName(), lease.getIp()));
        startTcBatch();
        try {
            createFlowRowClasses(flow, lease, flowSpeed.getUpload(), TrafficDirection.UPLOAD);
            createFlowRowClasses(flow, lease, flowSpeed.getDownload(), TrafficDirection.DOWNLOAD);

        } finally {
            closeTcBatch();
        }
    }

    @Override
    protected void changeLease(Lease activeLeas, Lease newLease)
            throws IOException, BatchException {
        // Filters are taken off the old marker id. Each one is either re-registered under the new
        // lease's marker or, if the flow has no bandwidth for it, kept as is. The IP filters
        // themselves are never recreated.
        List<TCFilter> leaseFiltersList = removeLeaseFilterList(activeLeas.getMarkerId());
        if (leaseFiltersList == null) {
            return;
        }
        startTcBatch();
        try {
            for (TCFilter leaseFilter : leaseFiltersList) {
                FlowDescriptor fd = leaseFilter.getFlow().getFlowDescription();
                assert fd != null;
                // Bandwidth is looked up the same way as in addLease, but against the descriptor
                // owning the filter's class, using the new lease's row and service.
                FlowBandwidth flowSpeed = (FlowBandwidth) fd.getRowFlowBandwidth().get(newLease.getRowIdentifier() + "_" + newLease.getServiceId());
                if (flowSpeed == null) {
                    flowSpeed = (FlowBandwidth) fd.getServiceFlowBandwidth().get(newLease.getServiceId());
                }
                // With no bandwidth for the new lease, the old class and rate stay in place, and
                // the filter just moves to the new marker id.
                if (flowSpeed == null) {
                    registerLeaseFilter(newLease.getMarkerId(), leaseFilter);
                    continue;
                }
                HFSCClassDescriptor hfscClassDescriptor = null;
                switch (leaseFilter.getFlow().getDirection()) {
                    case UPLOAD:
                        hfscClassDescriptor = new HFSCClassDescriptor(
                                new HFSCServiceCurve(null, null, _1KBIT),
                                new HFSCServiceCurve(null, null, flowSpeed.getUpload()));
                        break;
                    case DOWNLOAD:
                        hfscClassDescriptor = new HFSCClassDescriptor(
                                new HFSCServiceCurve(null, null, _1KBIT),
                                new HFSCServiceCurve(null, null, flowSpeed.getDownload()));
                        break;
                    default:
                        break;
                }
                // The lease class and its HFSC parent are both changed in place with "c change",
                // using 1kbit as the first curve and the new direction speed as the second.
                TCHFSCClass leaseFlowClass = (TCHFSCClass) leaseFilter.getFlow();
                leaseFlowClass.setHfscParams(hfscClassDescriptor);
                runTcBatchCommand("c change " + leaseFlowClass.generateTCParams());
                TCHFSCClass parentFlowClass = (TCHFSCClass) leaseFlowClass.getParentObject();
                parentFlowClass.setHfscParams(hfscClassDescriptor);
                runTcBatchCommand("c change " + parentFlowClass.generateTCParams());
                registerLeaseFilter(newLease.getMarkerId(), leaseFilter);
            }
        } finally {
            closeTcBatch();
        }
    }

    private void createFlowRowClasses(FlowDescriptor flow, Lease lease, String flowSpeed, TrafficDirection direction)
            throws IOException, InvalidIPFormatException, TCException {
        // Leases with no network known to the lease manager get no classes in either direction.
        IPNetwork network = leaseManager.getLeaseNetwork(lease, interfaces);
        if (network == null) {
            return;
        }
        String intfName = virtualInterface.getName();
        List<TCClass> classList = null;
        switch (direction) {
            case UPLOAD:
                classList = getFlowClasses(flow).getUploadClasses();
                break;
            case DOWNLOAD:
                classList = getFlowClasses(flow).getDownloadClasses();
                break;
            default:
                break;
        }

        for (TCClass tcclass : classList) {
            // Looks up the hash table for the lease network under this class's parent queue, using
            // 2 as the second argument. A null result means no table exists yet.
            Integer hashHandle = TCHashHandlesUtil.getHashList(network, 2, tcclass.getParentQueue().getHandle());
            TCDivisor divisorFilter;
            if (hashHandle == null) {
                // No hash table for the lease network yet: add one below the parent network's divisor
                IPNetwork parentLeaseNetwork = leaseManager.getParentLeaseNetwork(lease, interfaces);
                if (parentLeaseNetwork == null) {
                    continue;
                }
                // Falls back to the parent network's table. If neither table exists, this class is
                // skipped for the lease.
                hashHandle = TCHashHandlesUtil.getHashList(parentLeaseNetwork, 2, tcclass.getParentQueue().getHandle());
                if (hashHandle == null) {
                    continue;
                }
                // Child handles are looked up by hex string with a trailing colon, so hash handle
                // 26 becomes "1a:".
                divisorFilter = (TCDivisor) tcclass.getParentQueue().getChild(
                        String.format("%1$x:", hashHandle));
                List<IPNetwork> networks = new ArrayList<IPNetwork>();
                networks.add(network);
                createHashTableFilters(divisorFilter.getParentQueue(), divisorFilter.getPref(), networks, direction);

                // After a table for the lease network is added under the parent divisor's queue
                // and preference, the lookup is repeated so the new table's divisor is used.
                hashHandle = TCHashHandlesUtil.getHashList(network, 2, tcclass.getParentQueue().getHandle());
                divisorFilter = (TCDivisor) tcclass.getParentQueue().getChild(
                        String.format("%1$x:", hashHandle));
            } else {
                divisorFilter = (TCDivisor) tcclass.getParentQueue().getChild(
                        String.format("%1$x:", hashHandle));
            }
            if (divisorFilter == null) {
                continue;
            }
            // For the local flow's download, the parent queue may belong to an internal interface,
            // not the virtual one. The class is then made on the lease's interface, and intfName
            // stays switched for the rest of the loop.
            if (flow.isLocalFlow() && direction == TrafficDirection.DOWNLOAD && !tcclass.getParentQueue().getIntfName().equals(intfName)) {
                intfName = leaseManager.getLeaseInterface(lease, interfaces);
            }
            // getFlowClass is passed the row id, flow, parent queue and direction, so leases that
            // share these can share one HFSC class.
            TCClass flowClass = getFlowClass(new HFSCClassDescriptor(
                    new HFSCServiceCurve(null, null, _1KBIT),
                    new HFSCServiceCurve(null, null, flowSpeed)
            ), lease.getRowIdentifier(), flow, tcclass.getParentQueue(), direction, intfName);
            // The IP match element points at the flow class and is registered under the lease
            // marker id before the filter command is sent. removeLease and changeLease find it
            // through that id.
            TCHashTableElement ipMatchFilter = divisorFilter.getHashTable().createHashTableElement(null, lease.getIp(), flowClass);
            registerLeaseFilter(lease.getMarkerId(), ipMatchFilter);
            runTcBatchCommand("f add " + ipMatchFilter.generateTCParams());
        }
    }

    /**
     * Create filters for internal networks
     *
     * @param flowQueue
     * @param prio
     * @param networksList
     * @param direction
     * @return the next free priority
     * @throws TCException
     * @throws IOException
     */
    private int createHashTableFilters(TCQueue flowQueue, int prio, List<IPNetwork> networksList, TrafficDirection direction)
            throws TCException, IOException {

        // Host networks (/32) and no-filter networks get no hash table. Every other network gets a
        // divisor filter and its hash table, both at the same preference.
        for (IPNetwork network : networksList) {
            if (network.getMaskBits() == 32 || properties.getNoFilterNetworks().contains(network)) {
                continue;
            }
            TCDivisor divisor = new TCDivisor(flowQueue, network, prio, direction);
            runTcBatchCommand("f add " + divisor.generateTCParams());
            TCHashTable hashTableFilter = divisor.getHashTable();
            runTcBatchCommand("f add " + hashTableFilter.generateTCParams());
        }
        // The returned preference is one more than the input, even when every network was skipped.
        // With prio 1 it returns 2.
        return ++prio;
    }

    private void createInternalInterfaceFilters(FlowDescriptor flow, TCQueue flowQueue, TrafficDirection direction) throws TCException, IOException {
        // Networks of every internal interface are merged, so one HFSC queue on the virtual
        // interface can hash lease IPs from all internal networks.
        int prio = 1;
        List<IPNetwork> networksList = new ArrayList<IPNetwork>();
        for (InterfaceModel intf : getInterfacesMap().values()) {
            if (intf.getInterfaceType() != InterfaceType.Internal) {
                continue;
            }
            networksList.addAll(interfaces.getInterfaceNetworks(intf.getName()));
        }
        prio = createHashTableFilters(flowQueue, prio, networksList, direction);
        // Drop filters are added at the preference after the hash tables, so a packet reaches them
        // only if no lease IP element matched it first. They apply only to upload with
        // dropUnknownPackets set.
        if ((direction == TrafficDirection.UPLOAD) && flow.isDropUnknownPackets()) {
            if (flow.isLocalFlow()) {
                for (IPNetwork network : networksList) {
                    TCU32Filter defaultDropFilter = new TCU32Filter(flowQueue, null, prio);
                    defaultDropFilter.setSourceIp(IPUtils.ipLongToString(network.getBegin()) + "/" + network.getMaskBits());
                    defaultDropFilter.getPolicies().add("mtu 1 drop");
                    runTcBatchCommand("f add " + defaultDropFilter.generateTCParams());
                }
            } else {
                TCU32Filter defaultDropFilter = new TCU32Filter(flowQueue, null, prio);
                defaultDropFilter.setSourceIp("0.0.0.0/0");
                defaultDropFilter.getPolicies().add("mtu 1 drop");
                runTcBatchCommand("f add " + defaultDropFilter.generateTCParams());
            }

        }
    }

    /**
     * <source lang="bash">{@code
     * #Remove all leases from flow
     * #Remove leases filter from interface
     * #Remove flow lease queue and filters
     * #remove flow class
     * }
     * </source>
     *
     * @param flow
     */
    @Override
    protected void deactivateFlow(FlowDescriptor flow)
            throws IOException, BatchException {
        // removeFlowClasses returns null for a flow with no classes, and then nothing is deleted.
        FlowClasses flowClasses = removeFlowClasses(flow);
        if (flowClasses == null) {
            return;
        }
        LOGGER.fine(String.format("Deactivating flow %1$s", flow.getName()));
        startTcBatch();
        try {
            deleteFlow(flowClasses.getUploadClasses());
            deleteFlow(flowClasses.getDownloadClasses());
        } finally {
            closeTcBatch();
        }


    }

    private void deleteFlow(List<TCClass> flowClassesList) throws IOException {
        for (TCClass flowClass : flowClassesList) {
            // A class with no flow filters is skipped entirely, so neither its filters nor the
            // class itself are deleted here.
            if (flowClass.getFlowFilters().isEmpty()) {
                continue;
            }
            // Walks a copy of the filter list, because removeObject is called on each filter
            // during the loop.
            for (TCFilter flowFilter : new ArrayList<TCFilter>(flowClass.getFlowFilters())) {
                runTcBatchCommand("f del " + flowFilter.generateTCRemoveParams());
                flowFilter.removeObject();
            }

            // The class is deleted after its filters, matching the order in which tc requires
            // references to be removed.
            runTcBatchCommand("c del " + flowClass.generateTCRemoveParams());
            flowClass.removeObject();
        }
    }

    /**
     * Paths are built with the platform file separator, for example base + "/flows/flow_" + flow
     * id on Linux.
     */
    private String getFlowDataDirectory() {
        return databaseDirectory + System.getProperty("file.separator") + "flows";
    }

    private String getFlowDataFilePrefix() {
        return getFlowDataDirectory() + System.getProperty("file.separator") + "flow_";
    }

    @Override
    public void initialize()
            throws Exception {
        // The write lock is held for the whole teardown and rebuild, but not for posting the
        // FlowRequest afterwards.
        lock.writeLock().lock();
        try {
            // Existing root qdiscs on every configured interface are removed before anything is
            // rebuilt. removeRootQdisc ignores the error for an interface with no qdisc.
            removeRootQdisc(properties.getVirtualInterface());
            for (String intfName : properties.getInternalInterfaces()) {
                removeRootQdisc(intfName);
            }
            for (String intfName : properties.getExternalInterfaces()) {
                removeRootQdisc(intfName);
            }
            // Flushing the SMALL-PACKETS mangle chain keeps the -A rules that the interface setup
            // appends from piling up across restarts.
            executeIpTables("-F SMALL-PACKETS -t mangle");
            // The virtual interface must exist before the internal and external setups, which add
            // redirect filters naming it.
            setVirtualInterface(properties.getVirtualInterface());
            for (String intfName : properties.getInternalInterfaces()) {
                addInternalInterface(intfName);
            }
            for (String intfName : properties.getExternalInterfaces()) {
                addExternalInterface(intfName);
            }
            // Saved flows are loaded only after all interfaces exist, because activating a flow
            // walks the interface map.
            loadFlowData();
        } finally {
            lock.writeLock().unlock();
        }
        // A FlowRequest is posted after the lock is released; the answer comes back through
        // processMessage.
        messageQueue.postMessage(new FlowRequest(), 0, 2 * 24 * 60 * 60, null, false);
    }

    private void loadFlowData()
            throws TCException, IOException, InvalidIPFormatException, BatchException {
        File dbDirectory = new File(getFlowDataDirectory());
        // A missing directory is created, and no flows are loaded on that start.
        if (dbDirectory.exists()) {
            List<FlowDescriptor> flowList = new ArrayList<FlowDescriptor>();
            FlowDescriptor localFlow = null;
            File[] dbFiles = dbDirectory.listFiles();
            for (File leaseFile : dbFiles) {
                if (!leaseFile.getName().startsWith("flow_")) {
                    continue;
                }
                // Only files starting with "flow_" are read. If several local flows are found, the
                // last one read wins.
                FlowDescriptor flow = readFlowDescription(leaseFile);
                if (flow.isLocalFlow()) {
                    localFlow = flow;
                } else {
                    flowList.add(flow);
                }
            }
            // The local flow is registered first, because activating any other flow reads
            // getLocalFlow().getRealm().
            if (localFlow != null) {
                registerFlowDescriptor(localFlow);
            }
            for (FlowDescriptor flow : flowList) {
                registerFlowDescriptor(flow);
            }
        } else {
            dbDirectory.mkdirs();
        }
    }

    private FlowDescriptor readFlowDescription(File leaseFile)
            throws IOException {
        // Decoder and stream are closed in nested finally blocks, so both get closed even if
        // readObject throws.
        FileInputStream fis = new FileInputStream(leaseFile);
        try {
            XMLDecoder decoder = new XMLDecoder(fis);
            try {
                return (FlowDescriptor) decoder.readObject();
            } finally {
                decoder.close();
            }
        } finally {
            fis.close();
        }
    }

    private void rebuildFlows() {
        try {
            // Re-registers every known flow under the batch execution lock. A failure on one flow
            // is logged and does not stop the others.
            lockBatchExecution();
            try {
                for (FlowDescriptor flowDesc : getFlowList()) {
                    try {
                        registerFlowDescriptor(flowDesc);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Error while rebuilding shaper queues", e);
                    }
                }
            } finally {
                unlockBatchExecution();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }

    }

    /**
     * <source>{@code
     * # Release lease from flow queues
     * # Remove lease ranges from direction UPLOAD/DOWNLOAD
     * # Remove lease from interface
     * # If Last lease on network then remove flow lease queue from interface and flow class.
     * }
     * </source>
     *
     * @param lease
     */
    @Override
    protected void removeLease(Lease lease)
            throws IOException, BatchException {
        // Leases with no registered filters are ignored. Otherwise each IP filter is deleted, then
        // its class if it has no filters left.
        List<TCFilter> leaseFiltersList = removeLeaseFilterList(lease.getMarkerId());
        if (leaseFiltersList == null) {
            return;
        }
        LOGGER.fine(String.format("Removing lease for IP %1$s", lease.getIp()));
        startTcBatch();
        try {
            for (TCFilter leaseFilter : leaseFiltersList) {
                runTcBatchCommand("f del " + leaseFilter.generateTCRemoveParams());
                TCClass filterFlow = leaseFilter.getFlow();
                leaseFilter.removeObject();
                // A class is deleted only when its last lease filter is gone. Its parent class is
                // then deleted too if nothing is left under it.
                if (filterFlow.getFlowFilters().isEmpty()) {
                    runTcBatchCommand("c del " + filterFlow.generateTCRemoveParams());
                    TCClass parentClass = null;
                    if (filterFlow.getParentObject() instanceof TCClass) {
                        parentClass = (TCClass) filterFlow.getParentObject();
                    }
                    filterFlow.removeObject();
                    if (parentClass.isLeafObject()) {
                        runTcBatchCommand("c del " + parentClass.generateTCRemoveParams());
                        parentClass.removeObject();
                    }
                }
            }
        } finally {
            closeTcBatch();
        }
    }

    private void removeRootQdisc(String intfName)
            throws IOException {
        try {
            // Deleting a missing root qdisc makes tc answer with an RTNETLINK error. That error is
            // swallowed, and any other IOException is rethrown.
            executeTc("q del dev " + intfName + " root");
        } catch (IOException ex) {
            // The RTNETLINK answers: No such file or directory is normal and expected behavior.
            if (!ex.getMessage().startsWith("RTNETLINK answers:")) {
                throw ex;
            }
        }
    }

    private void saveFlowDescription(FlowDescriptor flowDesc)
            throws IOException {
        // Each flow is written to its own file named by flow id, so saving a flow again overwrites
        // its earlier file.
        FileOutputStream fos = new FileOutputStream(getFlowDataFilePrefix() + flowDesc.getFlowId());
        try {
            XMLEncoder encoder = new XMLEncoder(fos);
            try {
                encoder.writeObject(flowDesc);
            } finally {
                encoder.close();
            }
        } finally {
            fos.close();
        }
    }

    private TCClass setupFlow(String intfName, TCQueue rootQueue, Integer fromRealm, Integer toRealm, CBQFlowProperties flowProperties, TrafficDirection direction) throws IOException {
        // Builds a bounded CBQ class from given CBQ properties and a preference-1 route filter
        // matching traffic from fromRealm to toRealm. intfName is not read.
        TCCBQClass flowClass = new TCCBQClass(rootQueue, direction, flowProperties);
        flowClass.getCbqFlowProperties().setBounded(true);
        runTcBatchCommand("c add " + flowClass.generateTCParams());
        TCRouteFilter filter = new TCRouteFilter(rootQueue, flowClass, fromRealm, toRealm, 1);
        runTcBatchCommand("f add " + filter.generateTCParams());
        return flowClass;
    }

    private TCClass setupFlow(String intfName, TCQueue rootQueue, Integer fromRealm, Integer toRealm, String flowSpeed, TrafficDirection direction) throws IOException {
        // Same as the overload above, but both rates come from one speed string and the third
        // parameter is null.
        TCCBQClass flowClass = new TCCBQClass(rootQueue, direction, new CBQFlowProperties(flowSpeed, flowSpeed, null));
        flowClass.getCbqFlowProperties().setBounded(true);
        runTcBatchCommand("c add " + flowClass.generateTCParams());
        TCRouteFilter filter = new TCRouteFilter(rootQueue, flowClass, fromRealm, toRealm, 1);
        runTcBatchCommand("f add " + filter.generateTCParams());
        return flowClass;
    }

    @Override
    protected void setVirtualInterface(String intfName)
            throws IOException, BatchException {
        // setupVirtualInterface registers the interface model, and the model is stored so later
        // filters can read its name.
        virtualInterface = setupVirtualInterface(intfName);
    }

    private InterfaceModel setupVirtualInterface(String intfName)
            throws IOException, BatchException {

        try {
            // Brings the device up first; a "Cannot find device" error is tolerated here, and
            // checkInterface below decides whether the interface is usable.
            runtime.executeCommand("ip link set dev " + intfName + " up");
        } catch (IOException ex) {
            // The Cannot find device error message is normal and expected behavior.
            if (!ex.getMessage().startsWith("Cannot find device")) {
                throw ex;
            }
        }

        try {
            // TCException is wrapped in IOException to fit this method's throws clause.
            interfaces.checkInterface(intfName);
        } catch (TCException e) {
            throw new IOException(e);
        }

        LOGGER.fine(String.format("Initialize virtual interface %1$s", intfName));
        startTcBatch();
        InterfaceModel intf;
        try {
            // The interface is registered before the first tc command, so it is in the map even if
            // a command fails.
            TCCBQQueue rootQueue = new TCCBQQueue(intfName, rootSpeed);
            intf = new InterfaceModel(InterfaceType.Virtual, intfName);
            intf.setShaperQueue(rootQueue);
            registerInterface(intfName, intf);
            runTcBatchCommand("q add " + rootQueue.generateTCParams());
            // The default class on the virtual interface has a small 100kbit rate with "10kbit" as
            // its third parameter. It catches what no flow route filter matches.
            TCCBQClass defaultQueueClass = new TCCBQClass(rootQueue, TrafficDirection.DOWNLOAD, new CBQFlowProperties(_100KBIT, _100KBIT, "10kbit"));
            defaultQueueClass.getCbqFlowProperties().setPrio(4);
            intf.setRootQueue(rootQueue);
            runTcBatchCommand("c add " + defaultQueueClass.generateTCParams());
        } finally {
            closeTcBatch();
        }
        return intf;
    }

    public void processMessage(@Observes(notifyObserver = Reception.IF_EXISTS)
    @ObserverSelector("GatewayFlowsList")
            GatewayFlowsList flowList) {
        try {
            // Create list of existing in gateway flows
            List<FlowDescriptor> activeFlows = new ArrayList<FlowDescriptor>();

            // Local Flow must be activated first
            List<FlowDescriptor> orderedFlowList = new ArrayList<FlowDescriptor>(flowList.getFlowsList());
            // Sorts local flows before all others; Collections.sort is stable, so other flows keep
            // their order from the message.
            Collections.sort(orderedFlowList, new Comparator<FlowDescriptor>() {

                @Override
                public int compare(FlowDescriptor o1, FlowDescriptor o2) {
                    if (o1.isLocalFlow() && !o2.isLocalFlow()) {
                        return -1;
                    }
                    if (o2.isLocalFlow() && !o1.isLocalFlow()) {
                        return 1;
                    }
                    return 0;
                }
            });

            for (FlowDescriptor flowDesc : orderedFlowList) {
                // The registered descriptor returned here, not the one from the message, is the
                // one kept, saved and compared later.
                flowDesc = registerFlowDescriptor(flowDesc);
                activeFlows.add(flowDesc);
                // The file is written before the -1 service entry is added below, so the saved
                // copy does not contain that entry.
                saveFlowDescription(flowDesc);
                if (flowDesc.isLocalFlow()) {
                    // The local flow gets a 512kbit bandwidth under service id -1 in memory; this
                    // entry is added anew on every message.
                    flowDesc.getServiceFlowBandwidth().put(-1l, new FlowBandwidth("512kbit", "512kbit"));
                }
            }
            // Flows held locally but missing from the message are removed, so the gateway ends up
            // with exactly the flows the message lists.
            List<FlowDescriptor> currentFlows = getFlowList();
            currentFlows.removeAll(activeFlows);
            for (FlowDescriptor flow : currentFlows) {
                removeFlowDescriptor(flow);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
