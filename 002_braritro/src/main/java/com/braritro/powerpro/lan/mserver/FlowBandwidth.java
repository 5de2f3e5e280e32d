package com.braritro.powerpro.lan.mserver;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds either plain upload and download strings or a pair of policy objects, depending on which
 * constructor is used; the other pair stays null.
 */
public class FlowBandwidth implements Serializable {
	private FlowProperties policyUpload;
	private FlowProperties policyDownload;


	private String upload;
	private String download;

	public FlowBandwidth(String upload, String download) {
		this.upload = upload;
		this.download = download;
	}

	public FlowBandwidth(FlowProperties policyUpload, FlowProperties policyDownload) {
		this.policyUpload = policyUpload;
		this.policyDownload = policyDownload;
	}

	public String getUpload() {
		return this.upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
	}

	public String getDownload() {
		return this.download;
	}

	public FlowProperties getPolicyUpload() {
		return policyUpload;
	}

	public FlowProperties getPolicyDownload() {
		return policyDownload;
	}
	
	/**
	 * True only when both policy directions are set.
	 */
	public boolean isPolicyProvisioned(){
		return policyDownload!=null && policyUpload!=null;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setPolicyUpload(FlowProperties policyUpload) {
		this.policyUpload = policyUpload;
	}

	public void setPolicyDownload(FlowProperties policyDownload) {
		this.policyDownload = policyDownload;
	}


	public FlowBandwidth() {
		super();
	}


	/**
	 * Uses only upload and download, so the policy fields play no part in hashing or equality.
	 * A null string is treated as a value of its own, including in objects made with the
	 * policy constructor or the no-argument one.
	 */
	public int hashCode() {
		// Upload and download share the factor 17, so swapping the two values gives the same hash.
		return 37 + Objects.hashCode(upload) * 17 + Objects.hashCode(download) * 17;
	}

	public boolean equals(Object obj) {
		if (obj instanceof FlowBandwidth) {
			FlowBandwidth that = (FlowBandwidth) obj;
			return Objects.equals(this.upload, that.upload)
					&& Objects.equals(this.download, that.download);
		} else
			return false;

	}
}
