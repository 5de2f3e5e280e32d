/*
 * Holds the timeout and retry count shared by device liveness checks.
 */
package com.braritro.powerpro.monitorserver.snmp;

import java.net.UnknownHostException;

public abstract class MonitoringMethod {

    protected int timeout ;
    protected  int retry;

    public MonitoringMethod(int timeout,int retry) {

        // A zero timeout becomes 5000 and a negative retry becomes 4. A retry of zero stays zero.
        this.timeout = (timeout != 0) ? timeout : 5000;
        this.retry = (retry >= 0) ? retry : 4;
    }

    public abstract boolean isDeviceLive(String address,Object monitor,Object object) throws Exception, InterruptedException, UnknownHostException;


}
