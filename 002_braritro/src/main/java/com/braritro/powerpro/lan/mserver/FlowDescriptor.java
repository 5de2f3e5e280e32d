/*
 * Describes one traffic flow: its id, name, realm, gateway-wide bandwidth, local and drop flags,
 * plus maps of networks and of per-service and per-row bandwidths. equals and hashCode rest only
 * on flowId, name, realm and dropUnknownPackets, so descriptors that differ only in bandwidths,
 * networks or localFlow compare equal. The getters return the maps themselves and the setters
 * store the maps passed in, so changes made through either reach this object. marker is transient
 * and reads back as 0 after deserialization.
 */
package com.braritro.powerpro.lan.mserver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FlowDescriptor implements Serializable {


	
	private Integer flowId;
	private String name;
	
	/**
	 * Stored as int, so the constructor and setRealm unbox their Integer argument, and passing
	 * null throws NullPointerException.
	 */
	private int realm;
	/**
	 * Starts as an empty FlowBandwidth with null upload and download strings.
	 */
	private FlowBandwidth gatewayFlowSpeed = new FlowBandwidth();
	
	private boolean localFlow;
	private boolean dropUnknownPackets;

	/**
	 * Keyed by FlowNetwork, whose equality covers both address and mask bits, so networks equal in
	 * both share one entry.
	 */
	private Map<FlowNetwork,String> flowNetworks = new HashMap<FlowNetwork,String>();
	private Map<Long,FlowBandwidth> serviceFlowBandwidth = new HashMap<Long,FlowBandwidth>();

	private Map<String,FlowBandwidth> rowFlowBandwidth = new HashMap<String,FlowBandwidth>();

	private transient long marker;

	private static final long serialVersionUID = 1L;

	public FlowDescriptor() {
	}

	/**
	 * The supplied gatewayFlowSpeed replaces the default empty instance, even when null, while the
	 * three maps keep their fresh empty instances.
	 */
	public FlowDescriptor(Integer flowId, String name, Integer realm,
			FlowBandwidth gatewayFlowSpeed, boolean localFlow,
			boolean dropUnknownPackets) {
		this.flowId = flowId;
		this.name = name;
		this.realm = realm;
		this.gatewayFlowSpeed = gatewayFlowSpeed;
		this.localFlow = localFlow;
		this.dropUnknownPackets = dropUnknownPackets;
		
		
	}

	
	public Map<Long,FlowBandwidth> getServiceFlowBandwidth() {
		return serviceFlowBandwidth;
	}
	
	public Integer getRealm() {
		return realm;
	}

	public String getName() {
		return name;
	}

	public FlowBandwidth getGatewayFlowSpeed() {
		return gatewayFlowSpeed;
	}

	
	
	public Map<FlowNetwork,String > getFlowNetworks() {
		return flowNetworks;
	}

	public void setFlowId(Integer flowId) {
		this.flowId = flowId;
	}

	
	public void setServiceFlowBandwidth(
			Map<Long,FlowBandwidth> serviceFlowBandwidth) {
		this.serviceFlowBandwidth = serviceFlowBandwidth;
	}

	public void setRealm(Integer realm) {
		this.realm = realm;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGatewayFlowSpeed(FlowBandwidth gatewayFlowSpeed) {
		this.gatewayFlowSpeed = gatewayFlowSpeed;
	}

	public void setFlowNetworks(Map<FlowNetwork,String > flowNetworks) {
		this.flowNetworks = flowNetworks;
	}

	public void setLocalFlow(boolean localFlow) {
		this.localFlow = localFlow;
	}

	public void setDropUnknownPackets(boolean dropUnknownPackets) {
		this.dropUnknownPackets = dropUnknownPackets;
	}

	public void setMarker(long marker) {
		this.marker = marker;
	}

	public void setRowFlowBandwidth(Map<String, FlowBandwidth> rowFlowBandwidth) {
		this.rowFlowBandwidth = rowFlowBandwidth;
	}

	public Integer getFlowId() {
		return flowId;
	}

	public boolean isLocalFlow() {
		return localFlow;
	}

	public boolean isDropUnknownPackets() {
		return dropUnknownPackets;
	}

	public long getMarker() {
		return marker;
	}

	public Map<String, FlowBandwidth> getRowFlowBandwidth() {
		return rowFlowBandwidth;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((flowId == null) ? 0 : flowId.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// A true flag contributes 0 and a false one 17; the hash only has to agree with equals.
		result = prime * result + (dropUnknownPackets ? 0 : 17);
		result = prime * result + realm;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a FlowDescriptor.
		if (getClass() != obj.getClass())
			return false;
		FlowDescriptor other = (FlowDescriptor) obj;
		if (flowId == null) {
			if (other.flowId != null)
				return false;
		} else if (!flowId.equals(other.flowId))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (realm != other.realm)
			return false;
		if (dropUnknownPackets != other.dropUnknownPackets)
			return false;
		return true;
	}
}
