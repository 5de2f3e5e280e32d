/*
 * Supplies the pool for arping tasks, built by passing 5 and a name to ThreadPool.
 */
package com.braritro.powerpro.gateway.arpping;

import com.braritro.powerpro.gateway.agent.pool.ThreadPool;

public class ArPingThreadPool extends ThreadPool {

    public ArPingThreadPool() {
        super(5, "ArPing Thread pool");
    }
}
