/*
 * A ThreadPool of the requested size that carries a fixed SNMP pool name.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.agent.pool.ThreadPool;

public class SnmpThreadPool extends ThreadPool {

    public SnmpThreadPool(int numThreads) {
        super(numThreads, "SNMP Thread pool");
    }
}
