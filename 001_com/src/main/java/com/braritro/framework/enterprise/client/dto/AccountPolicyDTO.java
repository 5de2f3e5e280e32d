/*
 * Weekly access schedule stored as a 168-entry byte array addressed by day and hour, with changes
 * reported through setModified. Days run 1 to 7 and hours 0 to 23; other values index outside the
 * array and throw.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.base.BaseDTO;

import java.util.Arrays;

public class AccountPolicyDTO extends BaseDTO {
    // one byte per hour of the week, 1 means access is allowed
    byte[] policyAsBytes;

    public AccountPolicyDTO() {
        policyAsBytes = new byte[7 * 24];
    }

    /**
     * Keeps the caller's array itself, unlike the copy constructor, which clones it.
     */
    public AccountPolicyDTO(byte[] policy) {
        policyAsBytes = policy;
    }

    public AccountPolicyDTO(AccountPolicyDTO ap) {
        policyAsBytes = ap.policyAsBytes.clone();
    }

    public void setPolicyFor(int dayOfWeek, int hour, boolean enabledAccess) {
        // The slot is (dayOfWeek - 1) * 24 + hour, so day 3, hour 5 gives 53. The call passes
        // whether the stored byte differs from the new one and runs before the byte is
        // overwritten.
        setModified(Boolean.valueOf(policyAsBytes[(dayOfWeek - 1) * 24 + hour] != (byte) (enabledAccess ? 1 : 0)), false, "policy");
        policyAsBytes[(dayOfWeek - 1) * 24 + hour] = (byte) (enabledAccess ? 1 : 0);
    }

    public boolean getPolicyFor(int dayOfWeek, int hour) {
        return policyAsBytes[(dayOfWeek - 1) * 24 + hour] != 0;
    }

    public void setBytes(byte[] bytes) {
        // A change is reported only when the contents differ, compared element by element.
        setModified(Boolean.valueOf(!Arrays.equals(this.policyAsBytes, bytes)), false, "policy");
        policyAsBytes = bytes;
    }

    public byte[] getBytes() {
        return policyAsBytes;
    }


    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof AccountPolicyDTO)) return false;
        AccountPolicyDTO that = (AccountPolicyDTO) obj;
        return Arrays.equals(this.policyAsBytes, that.policyAsBytes);
    }
}
