package com.braritro.powerpro.monitoring.mserver.reqeust;

/**
 * SNMP access settings for one device. The v1/v2c communities and the v3 user, auth, priv and
 * context fields sit side by side, and the ones used depend on snmpVersion.
 */
public class ServerSNMPConfigPacket extends RequestPacket {

	/**
	 * The password fields hold plain strings and go wherever this packet is sent.
	 */
	private String readCommunity, writeCommunity, snmpVersion, privProtocol, 
		privPassword, authProtocol,	authPassword, securityUserName, contextName, contextId;
	/**
	 * id is null until set and is the only field without a default or credential meaning here.
	 */
	private Integer id, port, retries;
	private Long timeout;

	/**
	 * Default Constructor
	 */
	public ServerSNMPConfigPacket()
	{
		port = new Integer(161);
		timeout = new Long(5000);
		retries = new Integer(5);
	}
	
	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}


	/**
	 * @return the port
	 */
	public Integer getPort() {
		return port;
	}


	/**
	 * @return the readCommunity
	 */
	public String getReadCommunity() {
		return readCommunity;
	}


	/**
	 * @return the retries
	 */
	public Integer getRetries() {
		return retries;
	}


	/**
	 * @return the timeout
	 */
	public Long getTimeout() {
		return timeout;
	}


	/**
	 * @return the writeCommunity
	 */
	public String getWriteCommunity() {
		return writeCommunity;
	}


	/**
	 * @return the snmpVersion
	 */
	public String getSnmpVersion() {
		return snmpVersion;
	}


	/**
	 * @return the privProtocol
	 */
	public String getPrivProtocol() {
		return privProtocol;
	}


	/**
	 * @return the privPassword
	 */
	public String getPrivPassword() {
		return privPassword;
	}

	/**
	 * @return the contextName
	 */
	public String getContextName() {
		return contextName;
	}


	/**
	 * @return the contextId
	 */
	public String getContextId() {
		return contextId;
	}


	/**
	 * @return the authProtocol
	 */
	public String getAuthProtocol() {
		return authProtocol;
	}


	/**
	 * @return the authPassword
	 */
	public String getAuthPassword() {
		return authPassword;
	}


	/**
	 * @return the securityUserName
	 */
	public String getSecurityUserName() {
		return securityUserName;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}


	/**
	 * @param port the port to set
	 */
	public void setPort(Integer port) {
		this.port = port;
	}
	
	/**
	 * @param readCommunity the readCommunity to set
	 */
	public void setReadCommunity(String readCommunity) {
		this.readCommunity = readCommunity;
	}
	

	/**
	 * @param retries the retries to set
	 */
	public void setRetries(Integer retries) {
		this.retries = retries;
	}


	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}


	/**
	 * @param writeCommunity the writeCommunity to set
	 */
	public void setWriteCommunity(String writeCommunity) {
		this.writeCommunity = writeCommunity;
	}


	/**
	 * @param snmpVersion the snmpVersion to set
	 */
	public void setSnmpVersion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}


	/**
	 * @param privPassword the privPassword to set
	 */
	public void setPrivPassword(String privPassword) {
		this.privPassword = privPassword;
	}


	/**
	 * @param privProtocol the privProtocol to set
	 */
	public void setPrivProtocol(String privProtocol) {
		this.privProtocol = privProtocol;
	}


	/**
	 * @param authPassword the authPassword to set
	 */
	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	/**
	 * @param authProtocol the authProtocol to set
	 */
	public void setAuthProtocol(String authProtocol) {
		this.authProtocol = authProtocol;
	}


	/**
	 * @param contextId the contextId to set
	 */
	public void setContextId(String contextId) {
		this.contextId = contextId;
	}


	/**
	 * @param contextName the contextName to set
	 */
	public void setContextName(String contextName) {
		this.contextName = contextName;
	}


	/**
	 * @param securityUserName the securityUserName to set
	 */
	public void setSecurityUserName(String securityUserName) {
		this.securityUserName = securityUserName;
	}	
}
