/*
 * Picks a main row and an active row from a collection of device rows. Valid non-extension rows
 * compete for both slots by service priority, where the lower number wins. A valid extension
 * marked override fills the active slot only when it is empty. Invalid rows compete only for main,
 * and the row whose current interval begins latest wins. Fields are not reset, so results
 * accumulate across calls, and the method returns this for chaining.
 */
package com.braritro.powerpro.network.client;

import com.braritro.framework.client.TimeInterval;
import com.braritro.powerpro.network.client.dto.NetDeviceRowsDto;

import java.util.Collection;

import javax.ejb.FinderException;

public class NetworkDeviceRowHelper {
    private NetworkDeviceRowFilter filter;
    private ServicePriority servicePriority;

    /**
     * Both stay null if no qualifying row is seen.
     */
    private NetDeviceRowsDto activeDevRow = null;
    private NetDeviceRowsDto mainDevRow = null;

    public NetworkDeviceRowHelper(NetworkDeviceRowFilter filter, ServicePriority servicePriority) {
        this.filter = filter;
        this.servicePriority = servicePriority;
    }

    public NetDeviceRowsDto getActiveDevRow() {
        return activeDevRow;
    }

    /**
     * Get main device row.
     *
     * @return main device row.
     */
    public NetDeviceRowsDto getMainDevRow() {
        return mainDevRow;
    }

    public NetworkDeviceRowHelper processNetDeviceRows(Collection<NetDeviceRowsDto> deviceRows) throws Exception {
        for (NetDeviceRowsDto devRow : deviceRows) {
            if (filter != null && filter.ignore(devRow)) {
                continue;
            }
            if (devRow.isValid()) {
                if (devRow.isExtension() && devRow.isOverride()) {
                    // A later non-extension row with a lower priority number still replaces this
                    // row in the active comparison below.
                    if (activeDevRow == null) {
                        activeDevRow = devRow;
                    }
                    continue;
                }
                // A valid extension row without override is skipped.
                if (!devRow.isExtension()) {
                    if (mainDevRow == null) {
                        mainDevRow = devRow;
                    } else {
                        int newPrio = getPriority(devRow);
                        int mainPrio = getPriority(mainDevRow);
                        // A strict less-than keeps the earlier row on ties: priorities 2 then 2
                        // keep the first row, while 2 then 1 pick the second.
                        if (newPrio < mainPrio) {
                            mainDevRow = devRow;
                        }
                    }

                    if (activeDevRow == null) {
                        activeDevRow = devRow;
                    } else {
                        int currentPriority = getPriority(devRow);
                        int activePriority = getPriority(activeDevRow);
                        if (currentPriority < activePriority) {
                            activeDevRow = devRow;
                        }
                    }
                }
            } else {
                TimeInterval currentInterval = devRow.getCurrentInterval();
                // Invalid rows with no current interval are ignored.
                if (mainDevRow == null && currentInterval != null) {
                    mainDevRow = devRow;
                } else if (currentInterval != null && mainDevRow.getCurrentInterval().getBegin() < currentInterval.getBegin()) {
                    mainDevRow = devRow;
                }
            }
        }

        return this;
    }

    private int getPriority(NetDeviceRowsDto devRow) throws FinderException {
        // Without a ServicePriority every row scores 0, so the first qualifying row keeps each
        // slot.
        return servicePriority != null ? servicePriority.getServicePriority(devRow.getServiceId()) : 0;
    }
}
