/*
 * Holds one named SNMP configuration: read and write communities, port, timeout, retries, context
 * name and id, and the protocol version. It also keeps SNMPv3 user, authentication and privacy
 * protocol and password settings. Two sets of device types record which types the configuration
 * applies to and which use it as the default, and a flag marks it as custom. Each setter passes
 * the old and new value to setModified before assigning. The version field is reachable through
 * two getter and setter pairs with different capitalisation.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.powerpro.network.client.dto.NetworkDeviceTypeRegisterDTO;

@ServerLoader("InetSNMPConfigLoaderLocal")
public class InetSnmpConfigDTO extends IntegerIdDTO{

    private String configName;
    private String readcomunity;
    private String writecomunity;
    private Integer port;
    /**
     * A primitive long, so it defaults to 0 and can't be null, unlike port and retries, which are
     * Integer and start as null.
     */
    private long timeout;
    private Integer retries;
    private String contextname;
    private String contextid;
    private String snmpVersion;
    private String authProtocol;
    private String authPassword;
    private String privProtocol;
    private String privPassword;
    private String securityUserName;

    /**
     * Two separate sets of the same element type; a device type may appear in both, in one, or in
     * neither.
     */
    private DTOSet<NetworkDeviceTypeRegisterDTO, Integer> devTypes = new DTOSet<NetworkDeviceTypeRegisterDTO, Integer>(NetworkDeviceTypeRegisterDTO.class);
    private DTOSet<NetworkDeviceTypeRegisterDTO, Integer> defaultForTypes = new DTOSet<NetworkDeviceTypeRegisterDTO, Integer>(NetworkDeviceTypeRegisterDTO.class);
    private boolean custom;

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
    	// setModified runs first so it can compare the old name with the new one.
    	setModified(this.configName,configName);
        this.configName = configName;
    }

    public String getReadcomunity() {
        return readcomunity;
    }

    public void setReadcomunity(String readcomunity) {
    	setModified(this.readcomunity,readcomunity);
        this.readcomunity = readcomunity;
    }

    public String getWritecomunity() {
        return writecomunity;
    }

    public void setWritecomunity(String writecomunity) {
    	setModified(this.writecomunity,writecomunity);
        this.writecomunity = writecomunity;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
    	setModified(this.port,port);
        this.port = port;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
    	// The long is passed to setModified like the boxed fields, so a timeout change is reported
    	// too.
    	setModified(this.timeout,timeout);
        this.timeout = timeout;
    }

    public Integer getRetries() {
        return retries;
    }

    public void setRetries(Integer retries) {
    	setModified(this.retries,retries);
        this.retries = retries;
    }

    public String getContextname() {
        return contextname;
    }

    public void setContextname(String contextname) {
    	setModified(this.contextname,contextname);
        this.contextname = contextname;
    }

    public String getContextid() {
        return contextid;
    }
    
    public String getSecurityUserName() {
  		return securityUserName;
  	}

    public String getPrivProtocol() {
  		return privProtocol;
  	}
    
    public String getPrivPassword() {
  		return privPassword;
  	}
    
    public String getAuthProtocol() {
  		return authProtocol;
  	}
    
    public String getAuthPassword() {
  		return authPassword;
  	}

    public DTOSet<NetworkDeviceTypeRegisterDTO, Integer> getDevTypes() {
        return devTypes;
    }

    public DTOSet<NetworkDeviceTypeRegisterDTO, Integer> getDefaultForTypes() {
        return defaultForTypes;
    }
    
    public void setContextid(String contextid) {
    	setModified(this.contextid,contextid);
        this.contextid = contextid;
    }
    
    public void setSecurityUserName(String securityUserName) {
  	  setModified(this.securityUserName,securityUserName);
		this.securityUserName = securityUserName;
	}
    
    public void setPrivProtocol(String privProtocol) {
  	  	setModified(this.privProtocol,privProtocol);
		this.privProtocol = privProtocol;
	}
    
    public void setPrivPassword(String privPassword) {
  	  	setModified(this.privPassword,privPassword);
		this.privPassword = privPassword;
	}
    
    public void setAuthPassword(String authPassword) {
  	  	setModified(this.authPassword,authPassword);
		this.authPassword = authPassword;
	}
    
    public void setAuthProtocol(String authProtocol) {
	    setModified(this.authProtocol,authProtocol);
		this.authProtocol = authProtocol;
	}
    /**
     * Writes the same field as setSNMPVersion, so a value set through either name is returned by
     * both getSnmpVersion and getSNMPVersion.
     */
    public void setSnmpVersion(String snmpVersion) {
	    setModified(this.snmpVersion,snmpVersion);
		this.snmpVersion = snmpVersion;
	}
    public void setCustom(boolean custom) {
    	// Setting the same flag value again still goes through setModified, which receives equal
    	// old and new values.
    	setModified(this.custom,custom);
		this.custom = custom;
	}
    
    /**
     * Duplicate of setSnmpVersion under another capitalisation; both update snmpVersion and call
     * setModified the same way.
     */
    public void setSNMPVersion(String snmpVersion) {
	    setModified(this.snmpVersion,snmpVersion);
		this.snmpVersion = snmpVersion;
	}

    public String getSNMPVersion() {
		return snmpVersion;
	}
    
	public boolean isCustom() {
		return custom;
	}

	public String getSnmpVersion() {
		return snmpVersion;
	}

	@Override
	public String toString() {
		// Returns configName itself, so the result is null until a name is set, and no community
		// strings or passwords appear in it.
		return configName;
	}
	 
}
