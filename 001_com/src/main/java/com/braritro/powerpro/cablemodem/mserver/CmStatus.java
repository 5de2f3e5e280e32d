/*
 * Lists cable modem states and turns each one into a display label through statusName.
 */
package com.braritro.powerpro.cablemodem.mserver;

public enum CmStatus {
    undefined,
    other,
    ranging,
    rangingAborted,
    rangingComplete,
    ipComplete,
    registrationComplete,
    accessDenied,
    operational,
    registeredBPIInitializing;

    /**
     * A null status throws NullPointerException at the switch, because Java throws it when
     * switching on a null enum.
     */
    public static String statusName(CmStatus status) {
        // Stays empty only for undefined, the one constant with no case; every other constant gets
        // a spaced, capitalized label, so rangingAborted gives "Ranging Aborted".
        String statusName = "";
        switch (status) {
            case other: statusName = "Other";
                break;
            case ranging: statusName = "Ranging";
                break;
            case rangingAborted: statusName = "Ranging Aborted";
                break;
            case rangingComplete: statusName = "Ranging Complete";
                break;
            case ipComplete: statusName = "Ip Complete";
                break;
            case registrationComplete: statusName = "Registration Complete";
                break;
            case accessDenied: statusName = "Access Denied";
                break;
            case operational: statusName = "Operational";
                break;
            case registeredBPIInitializing: statusName = "Registered BPI Initializing";
                break;
        }

        return statusName;
    }
}
