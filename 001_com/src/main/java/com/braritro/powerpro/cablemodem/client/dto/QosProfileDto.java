package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

import java.util.Objects;

/**
 * Represents the QoS profile of Cable modem which contains the service flow of the cable modem
 * <p/>
 */
public class QosProfileDto extends IntegerIdDTO {
    /**
     * The name of the Qos Profile
     */
    private String name;
    /**
     * The down stream speed
     */
    private Integer downstreamSpeed;
    /**
     * The up stream speed
     */
    private Integer upstreamSpeed;
    /**
     * The up stream priority
     */
    private Integer upstreamPriority;
    /**
     * The real id of the qos profile
     */
    private Integer realId;
    /**
     * The up stream minimum speed
     */
    private Integer upstreamMin = -1;
    /**
     * The max burst for the up stream speed
     */
    private Integer upstreamMaxBurst = -1;
    /**
     * Whether the privacy is enabled for this QOS profile or not
     */
    private Boolean privacyEnabled;

    /**
     * Upstream minimum and max burst start at -1; the other speed fields start as null.
     */
    public QosProfileDto() {
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        setModified(this.name, name);
        this.name = name;
    }

    public Integer getDownstreamSpeed() {
        return downstreamSpeed;
    }

    public void setDownstreamSpeed(Integer downstreamSpeed) {
        setModified(this.downstreamSpeed, downstreamSpeed);
        this.downstreamSpeed = downstreamSpeed;
    }

    public Integer getUpstreamSpeed() {
        return upstreamSpeed;
    }

    public void setUpstreamSpeed(Integer upstreamSpeed) {
        setModified(this.upstreamSpeed, upstreamSpeed);
        this.upstreamSpeed = upstreamSpeed;
    }

    public Integer getUpstreamPriority() {
        return upstreamPriority;
    }

    public void setUpstreamPriority(Integer upstreamPriority) {
        setModified(this.upstreamPriority, upstreamPriority);
        this.upstreamPriority = upstreamPriority;
    }

    public Integer getRealId() {
        return realId;
    }

    public void setRealId(Integer realId) {
        setModified(this.realId, realId);
        this.realId = realId;
    }

    public Integer getUpstreamMin() {
        return upstreamMin;
    }

    public void setUpstreamMin(Integer upstreamMin) {
        setModified(this.upstreamMin, upstreamMin);
        this.upstreamMin = upstreamMin;
    }

    public Integer getUpstreamMaxBurst() {
        return upstreamMaxBurst;
    }

    public void setUpstreamMaxBurst(Integer upstreamMaxBurst) {
        setModified(this.upstreamMaxBurst, upstreamMaxBurst);
        this.upstreamMaxBurst = upstreamMaxBurst;
    }

    /**
     * A null privacyEnabled reads as false here, but compareSpeedProperties still tells null apart
     * from false.
     */
    public boolean isPrivacyEnabled() {
        return privacyEnabled != null && privacyEnabled;
    }

    public void setPrivacyEnabled(boolean privacyEnabled) {
        setModified(this.privacyEnabled, privacyEnabled);
        this.privacyEnabled = privacyEnabled;
    }

    /**
     * Compares only the speed related properties of the two QOS profiles.
     *
     * @param that The other qos profile
     * @return true If both Qos profiles have the same speed related fields
     */
    public boolean compareSpeedProperties(QosProfileDto that) {
        // Name and realId are left out, so two profiles under different names can still match; all
        // fields are null-safe through Objects.equals, but a null argument throws
        // NullPointerException.
        return Objects.equals(downstreamSpeed, that.downstreamSpeed)
                && Objects.equals(upstreamSpeed, that.upstreamSpeed)
                && Objects.equals(upstreamPriority, that.upstreamPriority)
                && Objects.equals(upstreamMin, that.upstreamMin)
                && Objects.equals(upstreamMaxBurst, that.upstreamMaxBurst)
                && Objects.equals(privacyEnabled, that.privacyEnabled);
    }

    /**
     * returns the name of the qos profile
     *
     * @return The qos profile name
     */
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}
