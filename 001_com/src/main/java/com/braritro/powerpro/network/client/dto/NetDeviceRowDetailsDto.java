package com.braritro.powerpro.network.client.dto;

import java.io.Serializable;

/**
 * Plain serializable holder linking a device to a client, service and contract number; every field
 * may be null.
 */
public class NetDeviceRowDetailsDto implements Serializable {
	/**
	 * Keep this value fixed while the serialized form is unchanged, or old serialized rows will no
	 * longer read back.
	 */
	private static final long serialVersionUID = -8105785403901278132L;

	private String contractNo;
	private Integer clientId;
	private Integer serviceId;
	private Integer deviceId;
	/**
	 * @return the clientId
	 */
	public Integer getClientId() {
		return clientId;
	}
	/**
	 * @return the contractNo
	 */
	public String getContractNo() {
		return contractNo;
	}
	/**
	 * @return the deviceId
	 */
	public Integer getDeviceId() {
		return deviceId;
	}
	/**
	 * @return the serviceId
	 */
	public Integer getServiceId() {
		return serviceId;
	}
	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(Integer clientId) {
		this.clientId = clientId;
	}
	/**
	 * @param contractNo the contractNo to set
	 */
	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}
	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * @param serviceId the serviceId to set
	 */
	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}
}
