package com.braritro.powerpro.monitoring.mserver.reqeust;

/**
 * <p>This is a container class that holds device information passed to a 
 * monitoring server for it to use in the process of monitoring a new 
 * device</p>
 * 
 *
 */
public class RegisterDevicePacket extends DeviceRequestPacket {

	/**
	 * Fields stay null until set. validFrom and validTo are boxed Long values, so either bound may
	 * be absent.
	 */
	private Integer typeId, configId, serviceId;
	private String deviceTypeName, mac;
	private Long validFrom, validTo;
	private String rowIdentifier;
	/**
	 * The SNMP settings for the registered device travel as a nested packet. When it is null, no
	 * SNMP settings are sent with the registration.
	 */
	private ServerSNMPConfigPacket snmpConfig;
	
	/**
	 * @return the typeId
	 */
	public Integer getTypeId() {
		return typeId;
	}

	/**
	 * @return the configId
	 */
	public Integer getConfigId() {
		return configId;
	}

	/**
	 * @param typeId the typeId to set
	 */
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	/**
	 * @param configId the configId to set
	 */
	public void setConfigId(Integer configId) {
		this.configId = configId;
	}

	/**
	 * @return the snmpConfig
	 */
	public ServerSNMPConfigPacket getSnmpConfig() {
		return snmpConfig;
	}

	/**
	 * @return the deviceTypeName
	 */
	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	/**
	 * @return the validTo
	 */
	public Long getValidTo() {
		return validTo;
	}

	/**
	 * @return the validFrom
	 */
	public Long getValidFrom() {
		return validFrom;
	}

	/**
	 * @return the serviceId
	 */
	public Integer getServiceId() {
		return serviceId;
	}

	/**
	 * @return the mac
	 */
	public String getMac() {
		return mac;
	}

	/**
	 * @return the rowIdentifier
	 */
	public String getRowIdentifier() {
		return rowIdentifier;
	}
	
	/**
	 * @param snmpConfig the snmpConfig to set
	 */
	public void setSnmpConfig(ServerSNMPConfigPacket snmpConfig) {
		this.snmpConfig = snmpConfig;
	}

	/**
	 * @param deviceTypeName the deviceTypeName to set
	 */
	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	/**
	 * @param validTo the validTo to set
	 */
	public void setValidTo(Long validTo) {
		this.validTo = validTo;
	}

	/**
	 * @param validFrom the validFrom to set
	 */
	public void setValidFrom(Long validFrom) {
		this.validFrom = validFrom;
	}

	/**
	 * @param serviceId the serviceId to set
	 */
	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * @param mac the mac to set
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * @param rowIdentifier the rowIdentifier to set
	 */
	public void setRowIdentifier(String rowIdentifier) {
		this.rowIdentifier = rowIdentifier;
	}
}
