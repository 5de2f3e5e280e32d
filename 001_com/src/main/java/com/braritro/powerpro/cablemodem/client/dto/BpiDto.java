/*
 * Holds a group of BPI timer and retry values with preset defaults, an MD5 key string and an
 * enable flag, all reached through plain getters and setters. Unlike CableModemDto, the setters
 * here do not report changes; each one simply overwrites its field. The id and base text come from
 * IntegerIdDTO.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class BpiDto extends IntegerIdDTO {

    private static final String COMMA = ", ";
    /**
     * These defaults apply only to a freshly constructed instance. The fields are boxed Integers,
     * so a setter can store null and a later getter returns that null.
     */
    private Integer authWaitTimeout = 10;
    private Integer reAuthWaitTimeout = 10;
    private Integer authGraceTime = 600;
    private Integer operationalWaitTime = 10;
    private Integer reKeyWaitTimeout = 10;
    private Integer tekGraceTimeout = 3600;
    private Integer authRejectTimeout = 60;
    private Integer saMapWaitTime = 1;
    private Integer saMapMaxRetries = 4;
    /**
     * No default, so this stays null until setMd5Key is called.
     */
    private String md5Key;
    /**
     * A primitive boolean, so BPI starts disabled (false) and can never be null.
     */
    private boolean bpiEnabled;

    public Integer getAuthWaitTimeout() {
        return authWaitTimeout;
    }

    public void setAuthWaitTimeout(Integer authWaitTimeout) {
        this.authWaitTimeout = authWaitTimeout;
    }

    public Integer getReAuthWaitTimeout() {
        return reAuthWaitTimeout;
    }

    public void setReAuthWaitTimeout(Integer reAuthWaitTimeout) {
        this.reAuthWaitTimeout = reAuthWaitTimeout;
    }

    public Integer getAuthGraceTime() {
        return authGraceTime;
    }

    public void setAuthGraceTime(Integer authGraceTime) {
        this.authGraceTime = authGraceTime;
    }

    public Integer getOperationalWaitTime() {
        return operationalWaitTime;
    }

    public void setOperationalWaitTime(Integer operationalWaitTime) {
        this.operationalWaitTime = operationalWaitTime;
    }

    public Integer getReKeyWaitTimeout() {
        return reKeyWaitTimeout;
    }

    public void setReKeyWaitTimeout(Integer reKeyWaitTimeout) {
        this.reKeyWaitTimeout = reKeyWaitTimeout;
    }

    public Integer getTekGraceTimeout() {
        return tekGraceTimeout;
    }

    public void setTekGraceTimeout(Integer tekGraceTimeout) {
        this.tekGraceTimeout = tekGraceTimeout;
    }

    public Integer getAuthRejectTimeout() {
        return authRejectTimeout;
    }

    public String getMd5Key() {
        return md5Key;
    }

    public Integer getSaMapWaitTime() {
        return saMapWaitTime;
    }

    public Integer getSaMapMaxRetries() {
        return saMapMaxRetries;
    }

    public boolean isBpiEnabled() {
        return bpiEnabled;
    }

    public void setAuthRejectTimeout(Integer authRejectTimeout) {
        this.authRejectTimeout = authRejectTimeout;
    }

    public void setMd5Key(String md5Key) {
        this.md5Key = md5Key;
    }

    public void setSaMapWaitTime(Integer saMapWaitTime) {
        this.saMapWaitTime = saMapWaitTime;
    }

    public void setSaMapMaxRetries(Integer saMapMaxRetries) {
        this.saMapMaxRetries = saMapMaxRetries;
    }

    public void setBpiEnabled(boolean bpiEnabled) {
        this.bpiEnabled = bpiEnabled;
    }

    @Override
    public String toString() {
        // Appends the seven timeout values in declaration order after the superclass text, joined
        // by ", ". The MD5 key, the two SA map values and the enable flag are not part of the
        // string.
        return super.toString() + COMMA + authWaitTimeout + COMMA +
                reAuthWaitTimeout + COMMA + authGraceTime + COMMA +
                operationalWaitTime + COMMA + reKeyWaitTimeout + COMMA +
                tekGraceTimeout + COMMA + authRejectTimeout;
    }
}
