/*
 * Carries a status request: a primitive timeout that defaults to 0, a monitoring-active flag that
 * defaults to false, and OID strings held in a collection that starts as an empty ArrayList.
 * equals and hashCode include the superclass result, and toString embeds super.toString() ahead of
 * these three fields.
 */
package com.braritro.powerpro.monitoring.mserver.request;

import java.util.ArrayList;
import java.util.Collection;

public class RequestStatusPacket extends DeviceRequestPacket {
   
    private long timeout;
    private boolean deviceMonitoringActive;
    /**
     * Starts empty rather than null, but setOidParameters stores whatever is passed, null
     * included, and the getter returns the live collection.
     */
    private Collection<String> oidParameters = new ArrayList<String>();

    public RequestStatusPacket() {
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isDeviceMonitoringActive() {
        return deviceMonitoringActive;
    }

    public Collection<String> getOidParameters() {
        return oidParameters;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setDeviceMonitoringActive(boolean deviceMonitoringActive) {
        this.deviceMonitoringActive = deviceMonitoringActive;
    }

    public void setOidParameters(Collection<String> oidParameters) {
        this.oidParameters = oidParameters;
    }

    @Override
    public String toString() {
        return "RequestStatusPacket(super=" + super.toString() + ", timeout=" + this.getTimeout() + ", deviceMonitoringActive=" + this.isDeviceMonitoringActive() + ", oidParameters=" + this.getOidParameters() + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RequestStatusPacket)) {
            return false;
        }
        RequestStatusPacket other = (RequestStatusPacket) o;
        // canEqual accepts any RequestStatusPacket, so packets of two different subclasses can be
        // equal when all their fields match.
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (this.getTimeout() != other.getTimeout()) {
            return false;
        }
        if (this.isDeviceMonitoringActive() != other.isDeviceMonitoringActive()) {
            return false;
        }
        Object this$oidParameters = this.getOidParameters();
        Object other$oidParameters = other.getOidParameters();
        if (this$oidParameters == null ? other$oidParameters != null : !this$oidParameters.equals(other$oidParameters)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof RequestStatusPacket;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * 59 + super.hashCode();
        long $timeout = this.getTimeout();
        // Folds the 64-bit timeout into an int by XORing its high and low halves; for 5000 the
        // high half is 0, so 5000 is added.
        result = result * 59 + (int) ($timeout >>> 32 ^ $timeout);
        // Fixed constants stand in for the flag: 79 when monitoring is active and 97 when it is
        // not.
        result = result * 59 + (this.isDeviceMonitoringActive() ? 79 : 97);
        Object $oidParameters = this.getOidParameters();
        result = result * 59 + ($oidParameters == null ? 43 : $oidParameters.hashCode());
        return result;
    }


}
