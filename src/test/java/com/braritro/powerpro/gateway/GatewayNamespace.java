package com.braritro.powerpro.gateway;

import static org.junit.Assume.assumeTrue;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.braritro.powerpro.lan.mserver.FlowDescriptor;
import com.braritro.powerpro.lan.mserver.GatewayFlowsList;
import com.braritro.powerpro.lan.mserver.LeaseActivatedNotification;

import stubs.central.CentralServer;

/**
 * Test harness: the gateway started by the README's script (stubs/gateway/start-gateway) in namespaces
 * of its own, its central server the in-process stand-in (joined through a Unix socket, as the gateway
 * cannot reach this machine's loopback), and commands run inside the namespaces. Root only.
 */
class GatewayNamespace implements AutoCloseable {

    final String name;
    final File dir;
    CentralServer central;
    private final Process bridge;
    private Process script;

    /** A fresh run: namespace gwtest-SUFFIX-PID and an empty data folder. */
    GatewayNamespace(String suffix) throws Exception {
        // When the user is not root, the assumption fails and the tests are skipped rather than
        // failed.
        assumeTrue("network namespaces need root", "root".equals(System.getProperty("user.name")));
        // The PID keeps namespaces, folders and sockets of concurrent runs apart.
        name = "gwtest-" + suffix + "-" + ProcessHandle.current().pid();
        dir = new File("target/gateway/" + name);
        run("rm", "-rf", dir.getPath());
        central = new CentralServer(0);
        central.setPrint(false);
        File socket = new File("target/gateway/" + name + ".sock");
        socket.getParentFile().mkdirs();
        // If an old socket file were left over, the wait loop below would return at once, before
        // socat listens.
        socket.delete();
        // With fork, socat opens a new TCP connection to the central server for every gateway
        // connection. A reconnect after centralBack therefore reaches the new server.
        bridge = new ProcessBuilder("socat", "UNIX-LISTEN:" + socket.getAbsolutePath() + ",fork",
                "TCP:127.0.0.1:" + central.getPort()).redirectErrorStream(true).redirectOutput(new File(socket + ".log")).start();
        // Waits until socat has created the socket, and gives up if socat has died.
        while (!socket.exists() && bridge.isAlive())
            Thread.sleep(20);
    }

    /** Takes the central server away (the gateway loses its connection) and brings it back on its port. */
    void centralAway() throws Exception {
        central.close();
    }

    void centralBack() throws Exception {
        // Reuses the old port, because the bridge always dials that one.
        central = new CentralServer(central.getPort());
        central.setPrint(false);
    }

    /** Starts the gateway with the script's options plus these. */
    GatewayNamespace start(String... options) throws IOException {
        List<String> command = new ArrayList<>(List.of("stubs/gateway/start-gateway", name));
        command.addAll(List.of(options));
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/gateway/" + name + ".script.log"));
        // The script reads the central server's address from CENTRAL.
        pb.environment().put("CENTRAL", "unix:" + new File("target/gateway/" + name + ".sock").getAbsolutePath());
        script = pb.start();
        return this;
    }

    /** Waits until the gateway (and with it the script) has ended; true if it did in time. */
    boolean awaitEnd(long seconds) throws InterruptedException {
        return script.waitFor(seconds, TimeUnit.SECONDS);
    }

    String output() throws IOException {
        File out = new File(dir, "gateway.out");
        return out.exists() ? Files.readString(out.toPath()) : "";
    }

    /** Runs a command in the gateway's namespace (ns "") or in NAME-sub / NAME-up; returns its output. */
    String in(String ns, String... command) throws Exception {
        String[] full = new String[command.length + 4];
        // The namespace is NAME followed by the suffix, so "" selects the gateway's own namespace
        // and "-sub" selects NAME-sub.
        full[0] = "ip"; full[1] = "netns"; full[2] = "exec"; full[3] = name + ns;
        System.arraycopy(command, 0, full, 4, command.length);
        return run(full);
    }

    /** Runs the tc stand-in on the gateway's tc record (show, set-counter); returns its output. */
    String tc(String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = "env";
        command[1] = "TC_STATE=" + new File(dir, "tc-state.json").getAbsolutePath();
        command[2] = "stubs/gateway/tc";
        System.arraycopy(args, 0, command, 3, args.length);
        return run(command);
    }

    /** Sends one syslog line to the gateway's syslog port (10514) inside its namespace. */
    void syslog(String line) throws Exception {
        // The line is passed as $0, so bash never parses its contents. printf '%s' sends it
        // without a trailing newline.
        in("", "bash", "-c", "printf '%s' \"$0\" > /dev/udp/127.0.0.1/10514", line);
    }

    /** The next LeaseActivatedNotification for that MAC that reaches the central server. */
    LeaseActivatedNotification activation(String mac) throws Exception {
        for (LeaseActivatedNotification n; (n = central.await(LeaseActivatedNotification.class, 60000)) != null;)
            if (n.getMac().equals(mac))
                return n;
        return null;
    }

    /** The first n flows of stubs/gateway/flows.xml (local, internet). */
    @SuppressWarnings("unchecked")
    static GatewayFlowsList flows(int n) throws Exception {
        GatewayFlowsList list = new GatewayFlowsList();
        try (XMLDecoder decoder = new XMLDecoder(new FileInputStream("stubs/gateway/flows.xml"))) {
            // The first n entries are copied into a new list. If n is larger than the file's list,
            // subList throws.
            list.setFlowsList(new ArrayList<>(((List<FlowDescriptor>) decoder.readObject()).subList(0, n)));
        }
        return list;
    }

    /**
     * The output of the command once it contains text (the gateway tells the server of a lease before
     * all its filters are in place), or after 10 s the last output.
     */
    static String until(String text, java.util.concurrent.Callable<String> command) throws Exception {
        String out = command.call();
        // Polls up to 100 × 100 ms = 10 s.
        for (int i = 0; i < 100 && !out.contains(text); i++, Thread.sleep(100))
            out = command.call();
        return out;
    }

    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot block the child.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /** Stops the gateway (the script removes the namespaces), the bridge and the central server. */
    void stop() throws Exception {
        // Only the script is stopped; the bridge and central server stay, so start() can run the
        // gateway again.
        if (script != null && script.isAlive()) {
            script.destroy();
            // Waits at most 30 s for the script to end.
            script.waitFor(30, TimeUnit.SECONDS);
        }
    }

    @Override
    public void close() throws Exception {
        stop();
        bridge.destroy();
        central.close();
    }
}
