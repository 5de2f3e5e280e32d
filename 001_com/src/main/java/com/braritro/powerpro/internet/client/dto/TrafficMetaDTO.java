/*
 * Describes one traffic level of a service: its level number, whether traffic is aggregated, a
 * maximum traffic amount and a service to switch to. The switch target is registered as a property
 * in the constructor and held by id under SWITCHSERVICE. getSwitchToService resolves that id and
 * may throw DTOFindException. Instances sort by level through compareTo.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;

public class TrafficMetaDTO extends HistoryDTO implements Comparable<TrafficMetaDTO> {

    private Integer level;
    private boolean aggregateTraffic;
    private Long maxTraffic;
    public static final String SWITCHSERVICE = "SWITCHSERVICE";

    public Integer getSwitchToServiceId() {
        return (Integer) getObjectValue(SWITCHSERVICE);
    }

    public void setSwitchToServiceId(Integer switchToServiceId) {
        putObjectValue(SWITCHSERVICE, switchToServiceId);
    }

    public BaseServiceDTO getSwitchToService() throws DTOFindException {
        return (BaseServiceDTO) getPropertyValue(SWITCHSERVICE);
    }

    public TrafficMetaDTO() {
        registerProperty(BaseServiceDTO.class, SWITCHSERVICE, false);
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


    @Override
    public String toString() {
        // Labels follow the base-class text with no separators, e.g. level 2, no aggregation and
        // no maximum give "[<base>level:2aggregateTraffic:falsemaxTraffic:null]".
        StringBuffer returnStringBuffer = new StringBuffer(288);
        returnStringBuffer.append("[");
        returnStringBuffer.append(super.toString());
        returnStringBuffer.append("level:").append(level);
        returnStringBuffer.append("aggregateTraffic:").append(aggregateTraffic);
        returnStringBuffer.append("maxTraffic:").append(maxTraffic);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }

    @Override
    public int compareTo(TrafficMetaDTO o) {
        // Orders ascending by level, e.g. level 1 sorts before level 3 because 1 compared to 3 is
        // negative; both levels must be non-null for the Integer comparison.
        return level.compareTo(o.level);
    }
}
