package com.braritro.powerpro.monitoring.mserver;

import java.io.Serializable;

/**
 * Holder for one SNMP variable binding: the OID, its value and the value's type, plus the address
 * of the device that answered. It is Serializable so it can travel inside request packets.
 */
public class OIDParameterVariable implements Serializable{

	private String oidParameter, responderIp;
    private Object oidVariable;
    private int type;
    
    /**
     * Leaves every field unset: strings and value are null and type is 0.
     */
    public OIDParameterVariable(){}

	/**
	 * Builds a bare OID entry for a request, with no value, type 0 and no responder.
	 */
	public OIDParameterVariable(String oidParameter)
    {
    	this.oidParameter = oidParameter;
    }
    
    public OIDParameterVariable(String oidParameter, Object oidVariable, int type, String responderIp)
    {
    	this.oidParameter = oidParameter;
    	this.oidVariable = oidVariable;
    	this.type = type;
    	this.responderIp = responderIp;
    }
    
    /**
	 * @return the oidParameter
	 */
	public String getOidParameter() {
		return oidParameter;
	}

	/**
	 * @return the oidVariable
	 */
	public Object getOidVariable() {
		return oidVariable;
	}

	/**
	 * @param oidParameter the oidParameter to set
	 */
	public void setOidParameter(String oidParameter) {
		this.oidParameter = oidParameter;
	}

	/**
	 * @param oidVariable the oidVariable to set
	 */
	public void setOidVariable(Object oidVariable) {
		this.oidVariable = oidVariable;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the responderIp
	 */
	public String getResponderIp() {
		return responderIp;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param responderIp the responderIp to set
	 */
	public void setResponderIp(String responderIp) {
		this.responderIp = responderIp;
	}
	
}
