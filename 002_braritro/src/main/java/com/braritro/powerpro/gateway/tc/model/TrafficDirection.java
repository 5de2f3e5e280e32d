package com.braritro.powerpro.gateway.tc.model;

import com.braritro.powerpro.gateway.tc.TCUtil;

/**
 * Direction of the traffic a class or filter shapes; the code is the one sent in the statistics.
 */
public enum TrafficDirection {
	/**
	 * Upload is shaped as ingress traffic and download as egress.
	 */
	UPLOAD(TCUtil.INGRESS), DOWNLOAD(TCUtil.EGRESS);

	private final int direction;

	TrafficDirection(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}
}
