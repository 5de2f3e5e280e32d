/*
 * Holds one traffic account row: a time interval, an open flag, consumed traffic, a coefficient, a
 * row identifier and the period traffic. interval is never null, because the field starts as
 * TimeInterval(null, null) and setInterval puts the same value in place of null. equals and
 * toString both depend on that. Setters here assign fields directly, without calling setModified.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.LongIdDTO;
import com.braritro.powerpro.servicebase.client.TimeInterval;

public class TrafficRowAccountDTO extends LongIdDTO{

    /**
     * Starts as an interval with both ends null, so interval can be dereferenced before any setter
     * runs.
     */
    private TimeInterval interval = new TimeInterval(null, null);
    private boolean open;
    private Long consumedTraffic;
    private double coefficient;
    private String rowIdentifier;
    private long periodTraffic;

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

    public void setPeriodTraffic(long periodTraffic) {
        this.periodTraffic = periodTraffic;
    }

    public void setInterval(TimeInterval interval) {
        // A null argument becomes an empty interval, which keeps interval non-null.
        this.interval = interval != null ? interval : new TimeInterval(null, null);
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setConsumedTraffic(Long consumedTraffic) {
        this.consumedTraffic = consumedTraffic;
    }

    public boolean equals(Object obj)
    {

        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof TrafficRowAccountDTO))
        {
            return false;
        }

        // The base class comparison must pass before any field of this class is compared.
        if (!super.equals(obj))
        {
            return false;
        }

        TrafficRowAccountDTO d = (TrafficRowAccountDTO) obj;

        // Called on d.interval without a null check, which depends on interval never being null.
        if (!d.interval.equals(interval))
        {
            return false;
        }

        if (d.open != open)
        {
            return false;
        }

        // Compares the bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
        if (Double.doubleToLongBits(d.coefficient) != Double.doubleToLongBits(coefficient))
        {
            return false;
        }

        // A null rowIdentifier matches only another null.
        if (d.rowIdentifier == null ? rowIdentifier != null : !d.rowIdentifier.equals(rowIdentifier))
        {
            return false;
        }

        if (d.periodTraffic != periodTraffic)
        {
            return false;
        }

        // consumedTraffic is not among the compared fields, so rows that differ only there are
        // equal.
        return true;
    }


	public String toString() {
		StringBuffer returnStringBuffer = new StringBuffer(288);
		returnStringBuffer.append("[");
		returnStringBuffer.append("id:").append(getId());
		returnStringBuffer.append("consumedTraffic:").append(consumedTraffic);
		// interval.toString() is called directly, which again depends on interval never being
		// null.
		returnStringBuffer.append("interval:").append(interval.toString());
		returnStringBuffer.append("open:").append(open);
		returnStringBuffer.append("coefficient:").append(coefficient);
		returnStringBuffer.append("rowIdentifier:").append(rowIdentifier);
		returnStringBuffer.append("periodTraffic:").append(periodTraffic);
		returnStringBuffer.append("]");
		return returnStringBuffer.toString();
	}
}
