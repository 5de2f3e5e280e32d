/*
 * Serializable record of a row state change: its state id, row id and the new and old start/stop
 * values.
 */
package com.braritro.powerpro.billingservice.client;

import java.io.Serializable;

public class RowStateChangeEvent implements Serializable {

    private Long rowStateId;
    private Long newStartStop;
    private Long oldStartStop;
    private Integer rowId;

    /**
     * Parameter order differs from field order: rowId comes second, and the new value comes before
     * the old one.
     */
    public RowStateChangeEvent(Long rowStateId, Integer rowId, Long newStartStop, Long oldStartStop) {
        this.rowStateId = rowStateId;
        this.newStartStop = newStartStop;
        this.oldStartStop = oldStartStop;
        this.rowId = rowId;
    }

    public Long getRowStateId() {
        return rowStateId;
    }

    public Long getNewStartStop() {
        return newStartStop;
    }

    public Long getOldStartStop() {
        return oldStartStop;
    }

    public Integer getRowId() {
        return rowId;
    }
}
