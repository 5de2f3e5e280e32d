/*
 * Holds the traffic settings of a service: a level, an aggregation flag and a maximum traffic,
 * plus two service references. The references are BaseServiceDTO properties registered under the
 * SERVICE and SWITCHSERVICE keys. Their ids are set and read through
 * putObjectValue/getObjectValue. Only the switch service has a getter that resolves the object,
 * through getPropertyValue. Instances sort by level.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;

/**
 * Natural ordering is by level.
 */
public class TrafficServiceMetaDTO extends HistoryDTO implements
        Comparable<TrafficServiceMetaDTO> {

    private Integer level;
    private boolean aggregateTraffic;
    private Long maxTraffic;

    /**
     * Key names used by registerProperty and the id accessors; the registration and the accessors
     * for each key must use the same constant.
     */
    public static final String SERVICE = "SERVICE";
    public static final String SWITCHSERVICE = "SWITCHSERVICE";

    public TrafficServiceMetaDTO() {
        // Both keys are registered before any id accessor or getSwitchToService can use them.
        registerProperty(BaseServiceDTO.class, SWITCHSERVICE, false);
        registerProperty(BaseServiceDTO.class, SERVICE, false);
    }

    public Integer getServiceId() {
        return (Integer) getObjectValue(SERVICE);
    }

    public void setServiceId(Integer serviceId) {
        putObjectValue(SERVICE, serviceId);
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        setModified(this.level, level);
        this.level = level;
    }

    public boolean isAggregateTraffic() {
        return aggregateTraffic;
    }

    public void setAggregateTraffic(boolean aggregateTraffic) {
        setModified(this.aggregateTraffic, aggregateTraffic);
        this.aggregateTraffic = aggregateTraffic;
    }

    public Long getMaxTraffic() {
        return maxTraffic;
    }

    public void setMaxTraffic(Long maxTraffic) {
        setModified(this.maxTraffic, maxTraffic);
        this.maxTraffic = maxTraffic;

    }

    public Integer getSwitchToServiceId() {
        return (Integer) getObjectValue(SWITCHSERVICE);
    }

    /**
     * Stores only the id; getSwitchToService reads the service through the same SWITCHSERVICE key.
     */
    public void setSwitchToServiceId(Integer switchToServiceId) {
        putObjectValue(SWITCHSERVICE, switchToServiceId);
    }

    public BaseServiceDTO getSwitchToService() throws DTOFindException {
        return (BaseServiceDTO) getPropertyValue(SWITCHSERVICE);
    }

    public String toString() {
        StringBuffer returnStringBuffer = new StringBuffer(288);
        returnStringBuffer.append("[");
        // The text from the base class comes first inside the brackets, before level,
        // aggregateTraffic and maxTraffic.
        returnStringBuffer.append(super.toString());
        returnStringBuffer.append("level:").append(level);
        returnStringBuffer.append("aggregateTraffic:").append(aggregateTraffic);
        returnStringBuffer.append("maxTraffic:").append(maxTraffic);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }

    /**
     * Integer.compareTo is called directly on level, so both objects need a non-null level. Levels
     * 1 and 3 give a negative result, which puts level 1 first in an ascending sort.
     */
    public int compareTo(TrafficServiceMetaDTO o) {
        return level.compareTo(o.level);
    }
}
