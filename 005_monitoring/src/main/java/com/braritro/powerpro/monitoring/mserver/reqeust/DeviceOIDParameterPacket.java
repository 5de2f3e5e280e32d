package com.braritro.powerpro.monitoring.mserver.reqeust;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;

import java.util.Collection;

/**
 * Carries one SNMP operation against a device: the target OIDs, the operation kind and the full
 * v1/v2c/v3 credential set.
 */
public class DeviceOIDParameterPacket extends DeviceRequestPacket {

	/**
	 * Communities serve v1/v2c, while the security user, auth/priv settings and context fields
	 * serve v3. Any of them may be null.
	 */
	private String readCommunity, writeCommunity, snmpVersion, privProtocol, 
		privPassword, authProtocol,	authPassword, securityUserName, contextName, contextId;
	/**
	 * nonRepeaters and maxRepetitions are only set by their setters and stay null unless a caller
	 * supplies them. Their names match the GETBULK parameters.
	 */
	private Integer port, retries, nonRepeaters, maxRepetitions;
	private Long timeout;
	private Collection<OIDParameterVariable> oidParameters;
	/**
	 * Holds one of the four constants below. Left unset it is 0, which is GET_OID.
	 */
	private int oidRequestType;
	
	/**
	 * These codes differ from the ones used by the ping packets, so keep them separate.
	 */
	public static final int GET_OID = 0;
	public static final int GETNEXT_OID = 1;
	public static final int SET_OID = 2;
	public static final int GETBULK_OID = 3;
	
	/**
	 * Default Constructor
	 */
	public DeviceOIDParameterPacket()
	{
		port = new Integer(161);
		timeout = new Long(5000);
		retries = new Integer(5);
	}
	
	
	/**
	 * @return the readCommunity
	 */
	public String getReadCommunity() {
		return readCommunity;
	}


	/**
	 * @return the port
	 */
	public Integer getPort() {
		return port;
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
	 * @param readCommunity the readCommunity to set
	 */
	public void setReadCommunity(String readCommunity) {
		this.readCommunity = readCommunity;
	}



	/**
	 * @param port the port to set
	 */
	public void setPort(Integer port) {
		this.port = port;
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
	 * @return the oidParameters
	 */
	public Collection<OIDParameterVariable> getOidParameters() {
		return oidParameters;
	}



	/**
	 * @param oidParameters the oidParameters to set
	 */
	public void setOidParameters(Collection<OIDParameterVariable> oidParameters) {
		// Stores the caller's collection itself rather than a copy, so later changes by the caller
		// show up in this packet.
		this.oidParameters = oidParameters;
	}


	/**
	 * @param oidRequestType the oidRequestType to set
	 */
	public void setOidRequestType(int oidRequestType) {
		this.oidRequestType = oidRequestType;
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
	 * @param privProtocol the privProtocol to set
	 */
	public void setPrivProtocol(String privProtocol) {
		this.privProtocol = privProtocol;
	}


	/**
	 * @param privPassword the privPassword to set
	 */
	public void setPrivPassword(String privPassword) {
		this.privPassword = privPassword;
	}


	/**
	 * @param nonRepeaters the nonRepeaters to set
	 */
	public void setNonRepeaters(Integer nonRepeaters) {
		this.nonRepeaters = nonRepeaters;
	}


	/**
	 * @param maxRepetitions the maxRepetitions to set
	 */
	public void setMaxRepetitions(Integer maxRepetitions) {
		this.maxRepetitions = maxRepetitions;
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


	/**
	 * @return the oidRequestType
	 */
	public int getOidRequestType() {
		return oidRequestType;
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
	 * @return the maxRepetitions
	 */
	public Integer getMaxRepetitions() {
		return maxRepetitions;
	}


	/**
	 * @return the nonRepeaters
	 */
	public Integer getNonRepeaters() {
		return nonRepeaters;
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
}
