/*
 * Sets up Linux tc ingress filtering that drops traffic by source address. For an internal or
 * virtual interface it clears the root qdisc, adds ingress qdisc ffff: with a prio 5 u32 filter,
 * then for each network on the interface links a source-keyed hash table from table 800:: whose
 * buckets each hold one /32 drop rule. External interfaces are only checked and cleared, and the
 * flow and lease hooks do nothing.
 */
package com.braritro.powerpro.gateway.tc.flow;

import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.gateway.lease.Lease;
import com.braritro.powerpro.gateway.tc.Interfaces;
import com.braritro.powerpro.gateway.tc.TCException;
import com.braritro.powerpro.gateway.tc.TCHashHandlesUtil;
import com.braritro.powerpro.iptables.IPNetwork;
import com.braritro.powerpro.lan.mserver.FlowDescriptor;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@TCFlowType(TCFlowTypeEnum.Subscriber)
public class TCTrafficModelSubscriber extends TCFlow {

	public static void main(String[] args) {
		try {
			TCTrafficModelSubscriber trafficModel = new TCTrafficModelSubscriber();
			trafficModel.setVirtualInterface("ifb0");
			trafficModel.addInternalInterface("vlan6");
			trafficModel.addExternalInterface("vlan2");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Inject
	private Interfaces interfaces;

	public TCTrafficModelSubscriber() {
		this.debugModeTC = false;
	}

	@Override
	protected void activateFlow(FlowDescriptor flow) {
	}

	@Override
	protected void addExternalInterface(String intfName) throws IOException, TCException {
		interfaces.checkInterface(intfName);
		// An IOException carrying exactly this RTNETLINK message is ignored so setup carries on;
		// any other message is rethrown.
		try {
			executeTc("q del dev " + intfName + " root");
		} catch (IOException ex) {
			if (!ex.getMessage().equals("RTNETLINK answers: Invalid argument"))
				throw ex;
		}
	}

	@Override
	protected void addInternalInterface(String intfName) throws TCException, IOException {
		interfaces.checkInterface(intfName);
		try {
			executeTc("q del dev " + intfName + " root");
		} catch (IOException ex) {
			if (!ex.getMessage().equals("RTNETLINK answers: Invalid argument"))
				throw ex;
		}
		// The ingress qdisc ffff: must exist before the prio 5 u32 filter under ffff:0, and both
		// must exist before createNetworkFilters adds link rules to table 800::.
		executeTc(String.format("qdis add dev %1$s handle ffff: ingress", intfName));
		executeTc(String.format("filter add dev %1$s parent ffff:0 prio 5 protocol ip u32", intfName));
		List<IPNetwork> networks = interfaces.getInterfaceNetworks(intfName);
		createNetworkFilters(intfName, networks);
	}

	@Override
	protected void addLease(FlowDescriptor iflow, Lease lease) {

	}

	@Override
	protected void changeLease(Lease activeLeas, Lease newLease) {
	}

	@Override
	protected void deactivateFlow(FlowDescriptor flow) {
	}

	@Override
	public void initialize() throws Exception {
	}

	@Override
	protected void removeLease(Lease lease) {

	}

	@Override
	protected void setVirtualInterface(String intfName) throws Exception {
		try {
			executeTc("q del dev " + intfName + " root");
		} catch (IOException ex) {
			if (!ex.getMessage().equals("RTNETLINK answers: Invalid argument"))
				throw ex;
		}
		executeTc(String.format("qdis add dev %1$s handle ffff: ingress", intfName));
		executeTc(String.format("filter add dev %1$s parent ffff:0 prio 5 protocol ip u32", intfName));
		List<IPNetwork> networks = interfaces.getInterfaceNetworks(intfName);
		createNetworkFilters(intfName, networks);
	}

	private void createNetworkFilters(String intfName, List<IPNetwork> networks) throws TCException, IOException {
		for (IPNetwork network : networks) {
			// For a /24, end - begin is 255, so the table gets 256 buckets; a single-host network
			// gives 0 and one bucket.
			long netSize = network.getEnd() - network.getBegin();
			// Reserves a hash table handle for this network; 0xFFFF sits where TCDivisor passes
			// its queue's handle, here the ffff: ingress qdisc.
			int hashTable = TCHashHandlesUtil.requestHashList(network, 2, 0xFFFF);
			executeTc(String.format(
					"filter add dev %1$s parent ffff:0 prio 5 handle %2$x: protocol ip u32 divisor %3$d", intfName,
					hashTable, netSize + 1));
			// number of host bits needed to cover the network range
			int bits = 0;
			// netSize 255 gives 8 bits and prefix 32 - 8 = 24; netSize 0 gives 0 bits and a /32
			// match.
			for (long tmp = netSize; tmp > 0; tmp /= 2) {
				bits++;
			}
			// Offset 12 in the IPv4 header is the source address; masking it with netSize
			// (0x000000ff for 255) keeps the low bits, which select the bucket in the linked
			// table.
			executeTc(String.format(
					"filter add dev %1$s protocol ip parent ffff:0 prio 5 u32 ht 800:: match ip src %3$s/%4$d hashkey mask 0x%5$08x at 12 link %2$x:",
					intfName, hashTable, IPUtils.ipLongToString(network.getBegin()), 32 - bits, netSize));
			// The bucket is ip - begin in hex, so begin + 10 lands in bucket a, where its rule
			// drops packets from that one source.
			for (long ip = network.getBegin(); ip <= network.getEnd(); ip++) {
				executeTc(String.format(
						"filter add dev %1$s protocol ip parent ffff:0 prio 5 u32 ht %2$x:%3$x: match ip src %4$s/32 action gact drop",
						intfName, hashTable, ip - network.getBegin(), IPUtils.ipLongToString(ip)));

			}
		}
	}
}
