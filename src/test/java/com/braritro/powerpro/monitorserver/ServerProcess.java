/*
 * Launches the monitoring server as a separate JVM and drives it from outside. The constructor
 * creates the db directory and picks two UDP port numbers. command builds the argument list from
 * those values and a central port, start launches the process with its output appended to
 * server.log, and stop or close ends it. start may be called again after stop on the same object,
 * which reuses the same ports and db directory, so stored state carries over a restart.
 */
package com.braritro.powerpro.monitorserver;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs SNMPMonitoringServer in a JVM of its own (it ends with System.exit), with its data directory,
 * syslog and trap ports, pointed at a central server on loopback.
 */
class ServerProcess implements AutoCloseable {
    final File dir;
    final File db;
    final int syslogPort;
    final int trapPort;
    final File log;
    /**
     * Null until start; each start replaces it, so stop only ends the latest child.
     */
    Process process;

    ServerProcess(File dir) throws IOException {
        this.dir = dir;
        this.db = new File(dir, "db");
        db.mkdirs();
        this.syslogPort = freeUdpPort();
        this.trapPort = freeUdpPort();
        this.log = new File(dir, "server.log");
    }

    /**
     * Binds port 0 so the system picks a port, closes the socket at once and returns that number.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static int freeUdpPort() throws IOException {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    static List<String> java(String mainClass, String... args) {
        // Uses the java binary and classpath of the running tests, so the child sees the same
        // classes.
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        return command;
    }

    List<String> command(int centralPort) {
        return java(SNMPMonitoringServer.class.getName(), "-a", "agent1", "-s", "127.0.0.1", "-sp", String.valueOf(centralPort),
                "-db", db.getPath(), "-p", String.valueOf(syslogPort), "--snmp-trap-port=" + trapPort);
    }

    ServerProcess start(int centralPort) throws IOException {
        return start(command(centralPort));
    }

    ServerProcess start(List<String> command) throws IOException {
        // The working directory is the data directory, and output is appended, so after a restart
        // the log holds both runs.
        process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        return this;
    }

    /** Sends one syslog line (RFC 3164, daemon.info) with logger. */
    void syslog(String tag, String message) throws Exception {
        run("logger", "-n", "127.0.0.1", "-P", String.valueOf(syslogPort), "-d", "-p", "daemon.info", "--rfc3164", "-t", tag, message);
    }

    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        // The || short-circuits, so exitValue is read only once the process has ended; a timeout
        // and a nonzero exit both throw.
        if (!p.waitFor(20, TimeUnit.SECONDS) || p.exitValue() != 0)
            throw new IllegalStateException(String.join(" ", command) + " failed");
    }

    String log() throws IOException {
        // Empty before the first start, while the log file does not exist yet.
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    void stop() throws InterruptedException {
        if (process != null && process.isAlive()) {
            process.destroy();
            // Waits up to 20 seconds after the normal termination request, then kills the process
            // forcibly and waits for it.
            if (!process.waitFor(20, TimeUnit.SECONDS))
                process.destroyForcibly().waitFor();
        }
    }

    @Override
    public void close() throws InterruptedException {
        stop();
    }
}
