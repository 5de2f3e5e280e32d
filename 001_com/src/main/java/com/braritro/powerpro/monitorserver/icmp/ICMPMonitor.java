/*
 * Checks whether a host answers by resolving its name and calling InetAddress.isReachable up to
 * retry times, stopping at the first success; a name that cannot be resolved or an I/O failure
 * gives false instead of an exception.
 */
package com.braritro.powerpro.monitorserver.icmp;

import com.braritro.powerpro.monitorserver.snmp.MonitoringMethod;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class ICMPMonitor extends MonitoringMethod {

    private static final int DEFAULT_MAX_HOPS = 3;

    public ICMPMonitor() {
        // The defaults give a 3000 ms timeout for each attempt and four attempts.
        super(3000, 4);

    }

    public ICMPMonitor(int timeout, int retry) {
        super(timeout, retry);
    }

    @Override
    public boolean isDeviceLive(String address,Object mapKey,Object router) throws InterruptedException, UnknownHostException {

        try
        {
            boolean res = false;
            InetAddress iNetAddress = InetAddress.getByName(address);
            // With retry 0 the loop never runs and the method returns false.
            for (int i = 0; i < retry; i++)
            {
                res = iNetAddress.isReachable(null,DEFAULT_MAX_HOPS, timeout);
                if (res)
                    return res;
            }
            return res;
        }
        catch (UnknownHostException ex)
        {
            return false;
        }
        catch (IOException ex)
        {
            return false;
        }
    }

}
