/*
 * Holds one traffic accounting row for a time interval: consumed traffic, a coefficient, a row
 * identifier, period traffic, extra traffic amounts and an open flag. Setters assign directly,
 * without setModified. The interval is kept non-null so that equals and toString can call methods
 * on it.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.TimeInterval;
import com.braritro.framework.client.base.LongIdDTO;

public class TrafficRowAccountDTO extends LongIdDTO {
    /**
     * Starts as a fresh TimeInterval, and setInterval never stores null.
     */
    private TimeInterval interval = new TimeInterval();
    private boolean open;
    private Long consumedTraffic;
    private double coefficient;
    private String rowIdentifier;
    private long periodTraffic;
    private Long extraTraffic;
    private Long extraConsumed;

    public double getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    public String getRowIdentifier() {
        return rowIdentifier;
    }

    public void setRowIdentifier(String rowIdentifier) {
        this.rowIdentifier = rowIdentifier;
    }

    public long getPeriodTraffic() {
        return periodTraffic;
    }

    public TimeInterval getInterval() {
        return interval;
    }

    public boolean isOpen() {
        return open;
    }

    public Long getConsumedTraffic() {
        return consumedTraffic;
    }

    public Long getExtraTraffic() {
        return extraTraffic;
    }

    public Long getExtraConsumed() {
        return extraConsumed;
    }

    public void setPeriodTraffic(long periodTraffic) {
        this.periodTraffic = periodTraffic;
    }

    public void setInterval(TimeInterval interval) {
        // A null argument is replaced by an empty interval, so equals and toString never
        // dereference null.
        this.interval = interval != null ? interval : new TimeInterval();
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setConsumedTraffic(Long consumedTraffic) {
        this.consumedTraffic = consumedTraffic;
    }

    public void setExtraTraffic(Long extraTraffic) {
        this.extraTraffic = extraTraffic;
    }

    public void setExtraConsumed(Long extraConsumed) {
        this.extraConsumed = extraConsumed;
    }

    /**
     * Equal when the base-class equals holds and interval, open, coefficient, rowIdentifier and
     * periodTraffic all match. consumedTraffic, extraTraffic and extraConsumed are not compared,
     * so two rows that differ only in those fields count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TrafficRowAccountDTO)) return false;
        if (!super.equals(obj)) return false;

        TrafficRowAccountDTO that = (TrafficRowAccountDTO) obj;

        if (!that.interval.equals(interval)) return false;
        if (that.open != open) return false;
        // Compares bit patterns, so 0.0 and -0.0 count as different and NaN matches NaN, unlike
        // ==.
        if (Double.doubleToLongBits(that.coefficient) != Double.doubleToLongBits(coefficient)) return false;
        // Two null identifiers match; null against a non-null one does not.
        if (that.rowIdentifier == null ? rowIdentifier != null : !that.rowIdentifier.equals(rowIdentifier))
            return false;
        if (that.periodTraffic != periodTraffic) return false;

        return true;
    }

    @Override
    public String toString() {
        StringBuffer returnStringBuffer = new StringBuffer(288);
        returnStringBuffer.append("[");
        returnStringBuffer.append("id:").append(getId());
        returnStringBuffer.append("consumedTraffic:").append(consumedTraffic);
        returnStringBuffer.append("interval:").append(interval.toString());
        returnStringBuffer.append("open:").append(open);
        returnStringBuffer.append("coefficient:").append(coefficient);
        returnStringBuffer.append("rowIdentifier:").append(rowIdentifier);
        returnStringBuffer.append("periodTraffic:").append(periodTraffic);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }

}
