/*
 * Thread pool labelled "Ping Thread pool", sized by the caller's thread count.
 */
package com.braritro.powerpro.monitorserver.icmp;

import com.braritro.powerpro.agent.pool.ThreadPool;

public class PingThreadPool extends ThreadPool {

    public PingThreadPool(int numThreads) {
        super(numThreads, "Ping Thread pool");
    }
}
