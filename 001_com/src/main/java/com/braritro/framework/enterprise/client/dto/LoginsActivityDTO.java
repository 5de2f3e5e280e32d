/*
 * Login activity record: a destination as raw bytes, the login and last-alive times, a queue name
 * and the account id. These are held as plain fields without setModified calls. The class defines
 * its own equality, hash and text form.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.base.BaseDTO;

import java.util.Arrays;

public class LoginsActivityDTO extends BaseDTO {
    private byte[] destination;
    private Long logintime;
    private Long lastalive;
    private String queueName;
    private Integer accountId;


    public byte[] getDestination() {
        return destination;
    }

    public void setDestination(byte[] destination) {
        this.destination = destination;
    }

    public Long getLogintime() {
        return logintime;
    }

    public void setLogintime(Long logintime) {
        this.logintime = logintime;
    }

    public Long getLastalive() {
        return lastalive;
    }

    public void setLastalive(Long lastalive) {
        this.lastalive = lastalive;
    }

    public String getQueueName() {
        return queueName;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public void setQueueName(String queuename) {
        this.queueName = queuename;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    /**
     * Equality covers the destination, login time and last-alive time; queueName and accountId are
     * not compared, so two records that differ only there are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LoginsActivityDTO)) return false;
        LoginsActivityDTO that = (LoginsActivityDTO) obj;
        // Destination is compared by array content, so equal bytes in separate arrays
        // match.
        if (!Arrays.equals(that.destination, this.destination)) return false;
        // Two nulls count as equal; a null against a value does not.
        if (that.logintime == null ? this.logintime != null : !that.logintime.equals(this.logintime)) return false;
        if (that.lastalive == null ? this.lastalive != null : !that.lastalive.equals(this.lastalive)) return false;
        return true;
    }

    /**
     * Uses the 17/37 scheme over the login time, last-alive time and queue name, with null fields
     * adding 0; the destination array is left out.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + (this.logintime == null ? 0 : this.logintime.hashCode());
        result = 37 * result + (this.lastalive == null ? 0 : this.lastalive.hashCode());
        result = 37 * result + (this.queueName == null ? 0 : this.queueName.hashCode());
        return result;
    }

    public String toString() {
        StringBuffer returnStringBuffer = new StringBuffer(128);
        returnStringBuffer.append("[");
        // Appends the array through String.valueOf(Object), which gives its type and identity hash
        // rather than its bytes.
        returnStringBuffer.append("destination:").append(destination);
        returnStringBuffer.append("logintime:").append(logintime);
        returnStringBuffer.append("lastalive:").append(lastalive);
        returnStringBuffer.append("queuename:").append(queueName);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }
}
