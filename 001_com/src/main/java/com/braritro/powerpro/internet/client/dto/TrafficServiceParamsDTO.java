/*
 * Groups a service's traffic meta entries with a flag for transferring extra traffic.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.BaseDTO;

import java.util.ArrayList;
import java.util.List;

public class TrafficServiceParamsDTO extends BaseDTO {

    private List<TrafficServiceMetaDTO> trafficMeta = new ArrayList<TrafficServiceMetaDTO>();
    private boolean transferExtraTraffic;

    public void setTransferExtraTraffic(boolean transferExtraTraffic) {
        this.transferExtraTraffic = transferExtraTraffic;
    }

    public boolean isTransferExtraTraffic() {
        return transferExtraTraffic;
    }

    /**
     * Returns the live list, so callers add or remove entries on it directly.
     */
    public List<TrafficServiceMetaDTO> getTrafficMeta() {
        return trafficMeta;
    }

}
