/*
 * Links one server to one network service, with free-text details and a list of other entries of
 * the same type it depends on. The server and the net service are kept as ids and registered as
 * named properties in the constructor. The two getters load the objects through getPropertyValue
 * with the current id. When an id setter sees a change, it removes the property entry held under
 * the old id before overwriting the field.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;

@ServerLoader("InetServerServicesLoaderLocal")
public class InetServerServicesDTO extends IntegerIdDTO {

    private static final String SERVER = "server";
    private static final String NET_SERVICE = "netService";

    private String details;

    private Integer serverId;
    private Integer netServiceId;

    private DTOList<InetServerServicesDTO, Integer> dependsOn = new DTOListImpl<InetServerServicesDTO, Integer>(InetServerServicesDTO.class);

    public InetServerServicesDTO() {
        registerProperty(NetServiceRegisterDTO.class, NET_SERVICE, false);
        registerProperty(InetServerDTO.class, SERVER, false);
    }

    public InetServerDTO getInetServer() throws DTOFindException {
        // The current serverId is passed along, so the object returned depends on the id set at
        // call time.
        return (InetServerDTO) getPropertyValue(SERVER, serverId);
    }

    public NetServiceRegisterDTO getNetService() throws DTOFindException {
        return (NetServiceRegisterDTO) getPropertyValue(NET_SERVICE, netServiceId);
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        setModified(this.details, details);
        this.details = details;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        // removeProperty must run before the assignment below, because it needs the old id;
        // swapping the two lines would pass the new id instead.
        if (setModified(this.serverId, serverId)) {
            removeProperty(SERVER, this.serverId);
        }
        this.serverId = serverId;
    }

    public Integer getNetServiceId() {
        return netServiceId;
    }

    public DTOList<InetServerServicesDTO, Integer> getDependsOn() {
        return dependsOn;
    }

    public void setNetServiceId(Integer netServiceId) {
        // Same order as setServerId: the entry under the old net service id is dropped only when
        // setModified reports a change.
        if (setModified(this.netServiceId, netServiceId)) {
            removeProperty(NET_SERVICE, this.netServiceId);
        }
        this.netServiceId = netServiceId;
    }

    public String getDependencyAsString() {
        return "";
    }

    @Override
    public String toString() {
        // 128 is only the starting capacity; longer details text makes the buffer grow.
        StringBuffer returnStringBuffer = new StringBuffer(128);
        returnStringBuffer.append("[");
        returnStringBuffer.append("details:").append(details);
        returnStringBuffer.append("serverId:").append(serverId);
        returnStringBuffer.append("netServiceId:").append(netServiceId);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }


}
