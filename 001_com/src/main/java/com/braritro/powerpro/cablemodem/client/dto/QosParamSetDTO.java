/*
 * Holds one set of QoS parameters as nullable boxed fields, each read by a getter and written by a
 * setter. Every setter passes the field's current value and the incoming value to the inherited
 * setModified, and only then stores the incoming one. The constants give the numeric codes for
 * stream direction, scheduling type and request-policy bits, but no setter checks a value against
 * them. The only derived output is toString, which returns the name alone.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class QosParamSetDTO extends IntegerIdDTO
{
    /**
     * Stream direction codes are 0 for up and 1 for down. setStreamType stores any Integer, so
     * other numbers or null pass through unchecked.
     */
    public static final int STREAM_TYPE_UP = 0;
    public static final int STREAM_TYPE_DOWN = 1;
    /**
     * Scheduling codes run from 1 to 6, so 0 is not among them, and setSchedulingType does no
     * range check.
     */
    public static final int SCHED_UNDEFINED = 1;
    public static final int SCHED_BEST_EFFORT = 2;
    public static final int SCHED_NON_REALTIME_POLLING = 3;
    public static final int SCHED_REALTIME_POLLING = 4;
    public static final int SCHED_UNSOLICITED_GRANT_SERVICE_AND_AD = 5;
    public static final int SCHED_UNSOLICITED_GRANT_SERVICE = 6;
    /**
     * Each request-policy value is a distinct power of two, one bit apiece, so several can be
     * joined with bitwise OR and tested with AND without clashing. For example,
     * RPO_BROADCASTREQOPP | RPO_REQDATAFORDATA is 1 | 8 = 9, and 9 & 8 is non-zero while 9 & 2 is
     * zero. All nine powers from 1 to 256 are taken, though declared out of order, so another flag
     * would need 512.
     */
    public static final int RPO_BROADCASTREQOPP = 1;
    public static final int RPO_SUPPRESSPAYLOADHEADERS = 128;
    public static final int RPO_CONCATENATEDATA = 32;
    public static final int RPO_REQDATAFORDATA = 8;
    public static final int RPO_PRIORREQMULTIREQ = 2;
    public static final int RPO_FRAGMENTDATA = 64;
    public static final int RPO_PIGGYBACKREQWITHDATA = 16;
    public static final int RPO_REQDATAFORREQ = 4;
    public static final int RPO_DROPPKTSEXCEED = 256;
    /**
     * All fields start as null and stay null until their setter runs, so every getter can return
     * null and callers must check before unboxing.
     */
    private String name;
    private Integer streamType;
    private String serviceClassName;
    private Integer priority;
    /**
     * Each field's type is fixed per value: Long for maxTrafficRate, maxTrafficBurst,
     * minReservedRate, maxLatency and the poll and grant intervals and jitters, and Integer for
     * the rest. Each getter and setter uses its field's type.
     */
    private Long maxTrafficRate;
    private Long maxTrafficBurst;
    private Long minReservedRate;
    private Integer minReservedPkt;
    private Integer activeTimeout;
    private Integer admittedTimeout;
    private Long maxLatency;
    private Integer schedulingType;
    private Integer maxConcatBurst;
    private Long nomPollInterval;
    private Long tolPollJitter;
    private Integer unsolicitGrantSize;
    private Long nomGrantInterval;
    private Long tolGrantJitter;
    private Integer grantsPerInterval;
    private Integer tosAndMask;
    private Integer tosOrMask;
    /**
     * This is held as a single Integer. Nothing here combines or splits it, so getRequestPolicyOct
     * returns whatever number the setter received, unchanged.
     */
    private Integer requestPolicyOct;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // setModified is given this.name before it is overwritten. Swapping these two lines would
        // hand it the new value as both old and new. Every setter below keeps the same order.
        setModified(this.name, name);
        this.name = name;
    }

    public Integer getStreamType()
    {
        return streamType;
    }

    public void setStreamType(Integer streamType)
    {
        setModified(this.streamType, streamType);
        this.streamType = streamType;
    }

    public String getServiceClassName()
    {
        return serviceClassName;
    }

    public void setServiceClassName(String serviceClassName)
    {
        setModified(this.serviceClassName, serviceClassName);
        this.serviceClassName = serviceClassName;
    }

    public Integer getPriority()
    {
        return priority;
    }

    public void setPriority(Integer priority)
    {
        setModified(this.priority, priority);
        this.priority = priority;
    }

    public Long getMaxTrafficRate()
    {
        return maxTrafficRate;
    }

    public void setMaxTrafficRate(Long maxTrafficRate)
    {
        setModified(this.maxTrafficRate, maxTrafficRate);
        this.maxTrafficRate = maxTrafficRate;
    }

    public Long getMaxTrafficBurst()
    {
        return maxTrafficBurst;
    }

    public void setMaxTrafficBurst(Long maxTrafficBurst)
    {
        setModified(this.maxTrafficBurst, maxTrafficBurst);
        this.maxTrafficBurst = maxTrafficBurst;
    }

    public Long getMinReservedRate()
    {
        return minReservedRate;
    }

    public void setMinReservedRate(Long minReservedRate)
    {
        setModified(this.minReservedRate, minReservedRate);
        this.minReservedRate = minReservedRate;
    }

    public Integer getMinReservedPkt()
    {
        return minReservedPkt;
    }

    public void setMinReservedPkt(Integer minReservedPkt)
    {
        setModified(this.minReservedPkt, minReservedPkt);
        this.minReservedPkt = minReservedPkt;
    }

    public Integer getActiveTimeout()
    {
        return activeTimeout;
    }

    public void setActiveTimeout(Integer activeTimeout)
    {
        setModified(this.activeTimeout, activeTimeout);
        this.activeTimeout = activeTimeout;
    }

    public Integer getAdmittedTimeout()
    {
        return admittedTimeout;
    }

    public void setAdmittedTimeout(Integer admittedTimeout)
    {
        setModified(this.admittedTimeout, admittedTimeout);
        this.admittedTimeout = admittedTimeout;
    }

    public Integer getMaxConcatBurst()
    {
        return maxConcatBurst;
    }

    public void setMaxConcatBurst(Integer maxConcatBurst)
    {
        setModified(this.maxConcatBurst, maxConcatBurst);
        this.maxConcatBurst = maxConcatBurst;
    }

    public Integer getSchedulingType()
    {
        return schedulingType;
    }

    public void setSchedulingType(Integer schedulingType)
    {
        setModified(this.schedulingType, schedulingType);
        this.schedulingType = schedulingType;
    }

    public Long getNomPollInterval()
    {
        return nomPollInterval;
    }

    public void setNomPollInterval(Long nomPollInterval)
    {
        setModified(this.nomPollInterval, nomPollInterval);
        this.nomPollInterval = nomPollInterval;
    }

    public Long getTolPollJitter()
    {
        return tolPollJitter;
    }

    public void setTolPollJitter(Long tolPollJitter)
    {
        setModified(this.tolPollJitter, tolPollJitter);
        this.tolPollJitter = tolPollJitter;
    }

    public Integer getUnsolicitGrantSize()
    {
        return unsolicitGrantSize;
    }

    public void setUnsolicitGrantSize(Integer unsolicitGrantSize)
    {
        setModified(this.unsolicitGrantSize, unsolicitGrantSize);
        this.unsolicitGrantSize = unsolicitGrantSize;
    }

    public Long getNomGrantInterval()
    {
        return nomGrantInterval;
    }

    public void setNomGrantInterval(Long nomGrantInterval)
    {
        setModified(this.nomGrantInterval, nomGrantInterval);
        this.nomGrantInterval = nomGrantInterval;
    }

    public Long getTolGrantJitter()
    {
        return tolGrantJitter;
    }

    public void setTolGrantJitter(Long tolGrantJitter)
    {
        setModified(this.tolGrantJitter, tolGrantJitter);
        this.tolGrantJitter = tolGrantJitter;
    }

    public Integer getGrantsPerInterval()
    {
        return grantsPerInterval;
    }

    public void setGrantsPerInterval(Integer grantsPerInterval)
    {
        setModified(this.grantsPerInterval, grantsPerInterval);
        this.grantsPerInterval = grantsPerInterval;
    }

    public Integer getTosAndMask()
    {
        return tosAndMask;
    }

    public void setTosAndMask(Integer tosAndMask)
    {
        setModified(this.tosAndMask, tosAndMask);
        this.tosAndMask = tosAndMask;
    }

    public Integer getTosOrMask()
    {
        return tosOrMask;
    }

    public void setTosOrMask(Integer tosOrMask)
    {
        setModified(this.tosOrMask, tosOrMask);
        this.tosOrMask = tosOrMask;
    }

    public Long getMaxLatency()
    {
        return maxLatency;
    }

    public void setMaxLatency(Long maxLatency)
    {
        setModified(this.maxLatency, maxLatency);
        this.maxLatency = maxLatency;
    }

    public Integer getRequestPolicyOct()
    {
        return requestPolicyOct;
    }

    public void setRequestPolicyOct(Integer requestPolicyOct)
    {
        setModified(this.requestPolicyOct, requestPolicyOct);
        this.requestPolicyOct = requestPolicyOct;
    }

    public String toString()
    {
        // Returns only name, which is null if it was never set. Two sets with equal names but
        // different parameters therefore print the same.
        return name;
    }
}
