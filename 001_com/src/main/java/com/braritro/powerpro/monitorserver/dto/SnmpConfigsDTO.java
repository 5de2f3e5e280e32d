/*
 * Holds SNMP connection settings as a persistence entity keyed by its integer id, covering
 * community strings plus user, authentication, privacy and context values. Lombok generates
 * accessors, a builder and both constructors. updateFields copies every field from another
 * instance through those setters, and primaryKey returns the id.
 */
package com.braritro.powerpro.monitorserver.dto;

import com.braritro.powerpro.agent.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SnmpConfigsDTO implements Entity<SnmpConfigsDTO, Integer>{

	private Integer id;

    private String readcommunity;

    private String writecommunity;

    private Integer port;

    /**
     * As a primitive long, timeout is 0 when never set, whereas boxed fields such as port and
     * retries stay null.
     */
    private long timeout;

    private Integer retries;

    private String snmpVersion;

    private String contextName;

    private String contextId;
    
    private String authProtocol;

    private String authPassword;

    private String privProtocol;

    private String privPassword;

    private String securityUserName;
	
	

	@Override
	public void updateFields(SnmpConfigsDTO entity) {
		// All fourteen fields are copied, including id and nulls from the source, so missing
		// values are not kept from this instance.
		setAuthPassword(entity.getAuthPassword());
		setAuthProtocol(entity.getAuthProtocol());
		setContextId(entity.getContextId());
		setContextName(entity.getContextName());
		setId(entity.getId());
		setPort(entity.getPort());
		setPrivPassword(entity.getPrivPassword());
		setPrivProtocol(entity.getPrivProtocol());
		setReadcommunity(entity.getReadcommunity());
		setRetries(entity.getRetries());
		setSecurityUserName(entity.getSecurityUserName());
		setSnmpVersion(entity.getSnmpVersion());
		setTimeout(entity.getTimeout());
		setWritecommunity(entity.getWritecommunity());
	}

	@Override
	public Integer primaryKey() {
		// An instance built without an id returns a null key.
		return getId();
	}
}
