/*
 * Holds one route's network (null for a default route), gateway, device, scope and realm, as
 * filled by the route-list parser or the constructors. equals and hashCode cover all five fields,
 * so two items match only when every field matches.
 */
package com.braritro.powerpro.gateway.iproute;

import com.braritro.powerpro.lan.mserver.FlowNetwork;

public class IPRouteItem {
	private FlowNetwork network;
	private String gateway;
	private String device;
	private String scope;
	/**
	 * Stays 0 when no realm is set.
	 */
	private int realm;

	public IPRouteItem() {
	}

	/**
	 * Leaves gateway null.
	 */
	public IPRouteItem(FlowNetwork network, String device, String scope, int realm) {
		this.network = network;
		this.device = device;
		this.scope = scope;
		this.realm = realm;
	}

	public IPRouteItem(FlowNetwork network, String gateway, String device, String scope, int realm) {
		this.network = network;
		this.gateway = gateway;
		this.device = device;
		this.scope = scope;
		this.realm = realm;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IPRouteItem other = (IPRouteItem) obj;
		if (device == null) {
			if (other.device != null) {
				return false;
			}
		} else {
			if (!device.equals(other.device)) {
				return false;
			}
		}
		if (gateway == null) {
			if (other.gateway != null) {
				return false;
			}
		} else {
			if (!gateway.equals(other.gateway)) {
				return false;
			}
		}
		if (network == null) {
			if (other.network != null) {
				return false;
			}
		} else {
			if (!network.equals(other.network)) {
				return false;
			}
		}
		if (realm != other.realm) {
			return false;
		}
		if (scope == null) {
			if (other.scope != null) {
				return false;
			}
		} else {
			if (!scope.equals(other.scope)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the device
	 */
	public String getDevice() {
		return device;
	}

	/**
	 * @return the gateway
	 */
	public String getGateway() {
		return gateway;
	}

	/**
	 * @return the network
	 */
	public FlowNetwork getNetwork() {
		return network;
	}

	/**
	 * @return the realm
	 */
	public int getRealm() {
		return realm;
	}

	/**
	 * @return the scope
	 */
	public String getScope() {
		return scope;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((device == null) ? 0 : device.hashCode());
		result = prime * result + ((gateway == null) ? 0 : gateway.hashCode());
		result = prime * result + ((network == null) ? 0 : network.hashCode());
		result = prime * result + realm;
		result = prime * result + ((scope == null) ? 0 : scope.hashCode());
		return result;
	}

	/**
	 * @param device the device to set
	 */
	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * @param gateway the gateway to set
	 */
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	/**
	 * @param network the network to set
	 */
	public void setNetwork(FlowNetwork network) {
		this.network = network;
	}

	/**
	 * @param realm the realm to set
	 */
	public void setRealm(int realm) {
		this.realm = realm;
	}

	/**
	 * @param scope the scope to set
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}

}
