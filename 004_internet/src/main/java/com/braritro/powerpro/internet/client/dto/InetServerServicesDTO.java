/*
 * Links a server to a registered network service, with free-text details and a list of other
 * server-service entries it depends on. Unlike the other DTOs here, the two ids are kept in plain
 * fields and passed explicitly to getPropertyValue when a linked object is requested. When a
 * setter changes an id, it calls removeProperty with the old id before the field is overwritten.
 * The static block registers this class's loader name.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.DTOLoaderFactory;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;

public class InetServerServicesDTO extends IntegerIdDTO {

    private String details;
    private Integer serverId;
    private Integer netServiceId;
    /**
     * Built from the element class only, with no owner argument. It is not included in toString.
     */
    private DTOList<InetServerServicesDTO, Integer> dependsOn = new DTOList<InetServerServicesDTO, Integer>(InetServerServicesDTO.class);
    private static final String SERVER = "server";
    private static final String NET_SERVICE = "netService";

    public InetServerServicesDTO() {
        registerProperty(NetServiceRegisterDTO.class, NET_SERVICE, false);
        registerProperty(InetServerDTO.class, SERVER, false);
    }

    public InetServerDTO getInetServer() throws DTOFindException {
        // Resolves the server for the current serverId field rather than for a key stored under
        // the property name.
        return (InetServerDTO) getPropertyValue(SERVER, serverId);
    }

    public NetServiceRegisterDTO getNetService() throws DTOFindException {
        return (NetServiceRegisterDTO) getPropertyValue(NET_SERVICE, netServiceId);
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.setModified(this.details, details);
        this.details = details;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(final Integer aServerId) {
        // Removal runs only when setModified reports a change, and it must run before the
        // assignment so that it receives the old id. Assigning first would pass the new id
        // instead.
        if (this.setModified(this.serverId, aServerId)) {
            removeProperty(SERVER, this.serverId);
        }
        this.serverId = aServerId;
    }

    public Integer getNetServiceId() {
        return netServiceId;
    }


    public DTOList<InetServerServicesDTO, Integer> getDependsOn() {
        return dependsOn;
    }

    public void setNetServiceId(final Integer aNetServiceId) {
        // Same ordering as setServerId: the old netServiceId is removed before the field is
        // replaced.
        if (this.setModified(this.netServiceId, aNetServiceId)) {
            removeProperty(NET_SERVICE, this.netServiceId);
        }
        this.netServiceId = aNetServiceId;
    }

    public String getDependencyAsString(){
        return "";
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints only details, serverId and netServiceId. The id and dependsOn are left out.
        StringBuffer returnStringBuffer = new StringBuffer(128);
        returnStringBuffer.append("[");
        returnStringBuffer.append("details:").append(details);
        returnStringBuffer.append("serverId:").append(serverId);
        returnStringBuffer.append("netServiceId:").append(netServiceId);
        returnStringBuffer.append("]");
        return (returnStringBuffer.toString());
    }

    static {
        DTOLoaderFactory.getLoader().registerLoader(InetServerServicesDTO.class, "InetServerServicesLoaderLocal");
    }
}
