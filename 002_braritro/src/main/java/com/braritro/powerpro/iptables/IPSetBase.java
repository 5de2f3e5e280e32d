/*
 * Base for classes that drive the ipset and iptables command-line tools through an injected
 * LinuxRuntime. Between startBatch and closeBatch, ipset commands go through the runtime's batch
 * channel, while iptables commands are queued and only run when closeBatch is called.
 */
package com.braritro.powerpro.iptables;

import com.braritro.powerpro.monitorserver.util.BatchException;
import com.braritro.powerpro.gateway.util.LinuxRuntime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class IPSetBase {

    private static final String IPSET_BATCH = "/usr/sbin/ipset -";

    @Inject
    protected LinuxRuntime runtime;

    protected List<String> executeIpSet(String commandOptions) throws IOException {
        return runtime.executeCommand("/usr/sbin/ipset " + commandOptions);
    }

    /**
     * Holds iptables command options that arrive while batch is true; closeBatch runs them in
     * arrival order and then empties the list.
     */
    private List<String> ipTablesBatch = new ArrayList<>();
    private boolean batch;

    protected List<String> executeIpTables(String commandOptions) throws IOException {
        return runtime.executeCommand("/sbin/iptables " + commandOptions, null, 0L, true);
    }

    protected void runIpTablesBatch(String command) throws IOException {
        if (batch) {
            ipTablesBatch.add(command);
        } else {
            executeIpTables(command);
        }
    }

    /**
     * If the runtime reports that the command was not taken by a batch, it is run directly as a
     * single ipset call.
     */
    protected void runBatchCommand(String command) throws IOException {
        if (!runtime.runBatchCommand(IPSET_BATCH, command)) {
            executeIpSet(command);
        }
    }

    /**
     * Clears the flag before sending "q" and flushing the queue. Without clearing it first,
     * commands issued afterwards would be queued and never run.
     */
    protected void closeBatch() throws IOException {
        batch = false;
        runtime.closeBatch(IPSET_BATCH, "q");
        if (!ipTablesBatch.isEmpty()) {
            for (String command : ipTablesBatch) {
                executeIpTables(command);
            }
            ipTablesBatch.clear();
        }
    }

    protected void startBatch() throws BatchException, IOException {
        batch = true;
        runtime.startBatch(IPSET_BATCH);
    }
}
