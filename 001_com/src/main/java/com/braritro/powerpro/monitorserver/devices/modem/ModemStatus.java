/*
 * Holds one modem's monitoring state plus a two-step completion count. Each call to complete adds
 * one, and the state counts as complete only while that count is exactly two. A callback set with
 * onComplete runs when the second step lands, or at once if the count is already two when it is
 * registered.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.cablemodem.mserver.ChannelMonitoringInfo;
import com.braritro.powerpro.cablemodem.mserver.CmStatus;
import com.braritro.powerpro.cablemodem.mserver.ModemMonitoringData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.ToString;

@ToString(callSuper = true)
public class ModemStatus extends ModemMonitoringData {
    @Getter
    int completionStatus = 0;
    @Getter
    CmStatus status;
    /**
     * Both primary indexes stay at -1 until a value is assigned.
     */
    @Getter
    int primaryUpstreamIndex = -1;
    @Getter
    int primaryDownstreamIndex = -1;
    @Getter
    Set<Integer> upstreamIfIndex = new HashSet<>();
    @Getter
    Set<Integer> downstreamIfIndex = new HashSet<>();
    @Getter
    Map<Integer, ChannelMonitoringInfo> cmtsUpstreamInfoMap = new ConcurrentHashMap<>();
    @Getter
    Map<Integer, ChannelMonitoringInfo> cmtsDownstreamInfoMap = new ConcurrentHashMap<>();
    @Getter
    Map<Integer, ChannelMonitoringInfo> modemUpstreamInfoMap = new ConcurrentHashMap<>();
    @Getter
    Map<Integer, ChannelMonitoringInfo> modemDownstreamInfoMap = new ConcurrentHashMap<>();
    @Getter
    int macDomain;
    @Getter
    int rcsId;
    @Getter
    int tcsId;
    @Getter
    private Runnable completionStage;

    ModemStatus onComplete(Runnable r) {
        completionStage = r;
        // Running the callback here covers the case where both steps finished before it was set.
        if (isComplete() && completionStage != null) {
            completionStage.run();
        }
        return this;
    }

    void complete() {
        boolean done;
        // Locking on status means status must be non-null by the time complete is called, or a
        // NullPointerException is thrown.
        synchronized (status) {
            completionStatus++;
            done = isComplete();
        }
        // The count is read inside the lock, so only the call that makes it two runs the callback.
        if (done && completionStage != null) {
            completionStage.run();
        }
    }

    boolean isComplete() {
        // A third call to complete moves the count to three, after which this returns false again.
        return completionStatus == 2;
    }

}
