/*
 * Keeps an in-memory mirror of iptables chains and rules in the mangle table and applies every
 * change to the system as it is recorded. Construction fixes eth0 as the external interface and
 * eth1 as the internal one, reads the host's IPv4 interface addresses, builds merged network
 * ranges for the internal interfaces, and then installs initial PREROUTING rules that end with a
 * DROP policy. Chain and rule edits update the Java list first and then issue the matching sudo
 * iptables command. scanCurrentIpTables goes the other way: it parses the output of "iptables -S
 * -v" back into chain and rule objects.
 */
package com.braritro.powerpro.iptables;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.gateway.util.LinuxRuntime;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;

public class IPTablesParser {

    /**
     * Inner (non-static) class, so its methods call the enclosing parser's executeIpTables, which
     * works on the mangle table.
     */
    class IPTablesChain {

        String name;
        String defaultPolicy = "ACCEPT";
        List<IPTablesRule> chainRules = new ArrayList<>();
        long packets;
        long bytes;

        IPTablesChain(String name) {
            this.name = name;
        }

        public void addRule(IPTablesRule rule) throws IOException {
            chainRules.add(rule);
            executeIpTables("-A " + name + " " + rule.getRuleCommand());
        }

        /**
         * The list index is zero-based but iptables rule numbers start at 1, so the index is
         * incremented before the command is built. The same applies to removeRule(int).
         */
        public void insertRule(int index, IPTablesRule rule) throws IOException {
            chainRules.add(index, rule);
            index++;
            executeIpTables("-I " + name + " " + index + " " + rule.getRuleCommand());
        }

        public void removeRule(int index) throws IOException {
            chainRules.remove(index);
            index++;
            executeIpTables("-D " + name + " " + index);
        }

        /**
         * Matching uses the Lombok equality on source, destination, intf, module, proto and
         * dstport, so mac, target and counters are ignored. The iptables command is only issued
         * when a matching rule was actually in the list.
         */
        public void removeRule(IPTablesRule rule) throws IOException {
            if (chainRules.remove(rule)) { // was there
                executeIpTables("-D " + name + " " + rule.getRuleCommand());
            }
        }

    }

    /**
     * Holds the fields that scanCurrentIpTables can read back from iptables -S output. A field
     * left null is omitted from the generated command.
     */
    @EqualsAndHashCode(of = {"source", "destination", "intf", "module", "proto", "dstport"})
    class IPTablesRule {

        String source;
        String destination;
        String mac;
        String target = "ACCEPT";
        String intf, module, proto, dstport;
        long packets, bytes;

        public String getRuleCommand() {
            StringBuilder result = new StringBuilder();
            if (source != null) {
                result.append(" -s ").append(source);
            }
            if (destination != null) {
                result.append(" -d ").append(destination);
            }
            if (intf != null) {
                result.append(" -i ").append(intf);
            }
            if (proto != null) {
                result.append(" -p ").append(proto);
            }
            // A module of "mac" is skipped here because the mac branch below emits its own "-m
            // mac" together with --mac-source.
            if (module != null && !module.equals("mac")) {
                result.append(" -m ").append(module);
            }
            if (mac != null) {
                result.append(" -m mac --mac-source ").append(mac);
            }
            // The --dport option is emitted only when a protocol is also set.
            if (dstport != null && proto != null) {
                result.append(" --dport ").append(dstport);
            }
            if (target != null) {
                result.append(" -j ").append(target);
            }
            return result.toString();
        }

    }

    public static void main(String[] args) {
        try {
            // Constructing the parser already scans the interfaces and issues iptables commands.
            // Any failure, including a non-zero exit from iptables reported on stderr, is only
            // printed.
            IPTablesParser dhcpParser = new IPTablesParser();
            processArgs(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void processArgs(String[] args) {

    }

    /**
     * Returns a map from interface name to its IPv4 addresses. Every interface gets an entry,
     * possibly with an empty list, because IPv6 addresses are skipped. Each address is also
     * printed with its prefix length and, if present, its broadcast address.
     */
    private static Map<String, List<InterfaceAddress>> scanInterfaces() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        Map<String, List<InterfaceAddress>> result = new HashMap<>();
        while (interfaces.hasMoreElements()) {
            NetworkInterface iface = interfaces.nextElement();
            System.out.println("Interface: " + iface.getName());
            List<InterfaceAddress> addressList = new ArrayList<>();
            result.put(iface.getName(), addressList);
            List<InterfaceAddress> ifaceList = iface.getInterfaceAddresses();
            for (InterfaceAddress ifaceAddress : ifaceList) {
                if (ifaceAddress.getAddress() instanceof Inet6Address) {
                    continue;
                }
                addressList.add(ifaceAddress);
                System.out.print(ifaceAddress.getAddress().getHostAddress() + "/" + ifaceAddress.getNetworkPrefixLength());
                if (ifaceAddress.getBroadcast() != null) {
                    System.out.println(" " + ifaceAddress.getBroadcast().getHostAddress());
                } else {
                    System.out.println();
                }
            }
        }
        return result;
    }

    private List<String> extInterfaces = new ArrayList<>();
    private List<String> intInterfaces = new ArrayList<>();
    private Map<String, List<IPNetwork>> networksMap = new HashMap<>();
    private Map<String, IPTablesChain> iptRulesMap = new HashMap<>();

    IPTablesParser() throws IOException {
        extInterfaces.add("eth0");
        intInterfaces.add("eth1");
        Map<String, List<InterfaceAddress>> interfacesMap = scanInterfaces();

        // The network ranges are built before any rule is installed, using the internal interfaces
        // only.
        buildNetworksMap(intInterfaces, interfacesMap);
        buildInitialRules(interfacesMap);
    }

    /**
     * The ACCEPT rules for external traffic, DHCP on internal interfaces and loopback are appended
     * before the DROP policy is applied by putChainIntoMap.
     */
    private void buildInitialRules(Map<String, List<InterfaceAddress>> interfacesMap) throws IOException {
        IPTablesChain prerouting = requestExistingChain("PREROUTING");
        for (String intf : extInterfaces) {
            IPTablesRule rule = new IPTablesRule();
            rule.intf = intf;
            prerouting.addRule(rule);
        }
        for (String intf : intInterfaces) {
            IPTablesRule rule = new IPTablesRule();
            rule.intf = intf;
            rule.proto = "udp";
            // UDP ports 67 to 68 are the DHCP server and client ports.
            rule.dstport = "67:68";
            prerouting.addRule(rule);
        }
        IPTablesRule ruleLocalhost = new IPTablesRule();
        ruleLocalhost.intf = "lo";
        prerouting.addRule(ruleLocalhost);
        prerouting.defaultPolicy = "DROP";
        putChainIntoMap(prerouting);
    }

    private void buildNetworksMap(List<String> intInterfaces, Map<String, List<InterfaceAddress>> interfacesMap) {

        for (String intf : intInterfaces) {
            List<IPNetwork> networkIntervals = new ArrayList<>();
            List<InterfaceAddress> intAddressList = interfacesMap.get(intf);
            for (InterfaceAddress ifAdr : intAddressList) {
                // If an address cannot be parsed, start and end keep the value -1.
                long start = -1, end = -1;
                try {
                    start = IPUtils.ipStringToLong(ifAdr.getAddress().getHostAddress());
                    end = IPUtils.ipStringToLong(ifAdr.getBroadcast().getHostAddress());
                } catch (InvalidIPFormatException ex) {
                }

                // The mask uses an int shift. For prefix 24, 1 << 8 is 256, minus 1 gives 255, and
                // XOR with the all-ones value gives 0xFFFFFF00. start is then aligned down to the
                // network, and end is the broadcast address.
                long mask = ((1 << (32 - ifAdr.getNetworkPrefixLength())) - 1) ^ 0xFFFFFFFFL;
                start &= mask;
                networkIntervals.add(new IPNetwork(start, end));
            }
            // Overlapping ranges from several addresses on the same interface collapse into
            // sorted, disjoint ranges.
            networkIntervals = IPNetwork.mergeIntervals(networkIntervals);
            networksMap.put(intf, networkIntervals);
        }
    }

    private void executeIpTables(String commandOptions) throws IOException {
        // Every command runs through sudo against the mangle table. Success is judged only by an
        // empty stderr; the first stderr line becomes the IOException message.
        Process p = Runtime.getRuntime().exec("sudo /sbin/iptables -t mangle " + commandOptions);
        List<String> errorLines = LinuxRuntime.readStream(p.getErrorStream());
        if (errorLines.isEmpty()) {
            return;
        } else {
            throw new IOException(errorLines.iterator().next());
        }
    }

    public void processLease(Map<String, String> leaseParameters) {
    }

    /**
     * PREROUTING is a built-in chain, so only its default policy is set. Any other name is created
     * as a new chain, and its policy is not applied.
     */
    private void putChainIntoMap(IPTablesChain chain) throws IOException {
        iptRulesMap.put(chain.name, chain);
        if (chain.name.equals("PREROUTING")) {
            executeIpTables("-P " + chain.name + " " + chain.defaultPolicy);
        } else {
            executeIpTables("-N " + chain.name);
        }
    }

    /**
     * Returns the cached chain or a new empty one. Either way the chain is stored in the map, so
     * later calls with the same name return the same object.
     */
    private IPTablesChain requestExistingChain(String name) {
        IPTablesChain chain = iptRulesMap.get(name);
        if (chain == null) {
            chain = new IPTablesChain(name);
        }
        iptRulesMap.put(name, chain);
        return chain;
    }

    private Map<String, IPTablesChain> scanCurrentIpTables() throws IOException {
        // Builds a local map, separate from the iptRulesMap field, so a scan never changes the
        // parser's own state.
        Map<String, IPTablesChain> iptRulesMap = new HashMap<>();
        Process p = Runtime.getRuntime().exec("sudo /sbin/iptables -S -v -t mangle");
        List<String> inputLines = LinuxRuntime.readStream(p.getInputStream());
        // An empty stdout is taken as failure, and stderr is printed in its place.
        if (inputLines.isEmpty()) {
            List<String> errorLines = LinuxRuntime.readStream(p.getErrorStream());
            for (String line : errorLines) {
                System.out.println(line);
            }
        } else {
            for (String line : inputLines) {
                System.out.println(line);
                String[] lineOptions = line.split(" ");
                if (lineOptions[0].equals("-P")) {
                    IPTablesChain chain = new IPTablesChain(lineOptions[1]);
                    chain.defaultPolicy = lineOptions[2];
                    // Index 2 holds the policy itself. The loop then looks for "-c" followed by
                    // the packet and byte counters.
                    for (int i = 2; i < lineOptions.length; ++i) {
                        if (lineOptions[i].equals("-c")) {
                            chain.packets = Long.parseLong(lineOptions[++i]);
                            chain.bytes = Long.parseLong(lineOptions[++i]);
                        }
                    }
                    iptRulesMap.put(chain.name, chain);
                }
                if (lineOptions[0].equals("-N")) {
                    IPTablesChain chain = new IPTablesChain(lineOptions[1]);
                    iptRulesMap.put(chain.name, chain);
                }
                if (lineOptions[0].equals("-A")) {
                    String chain = lineOptions[1];
                    IPTablesRule rule = new IPTablesRule();
                    // Options not listed here are skipped one token at a time, so their arguments
                    // are also looked at as possible option names.
                    for (int i = 2; i < lineOptions.length; ++i) {
                        if (lineOptions[i].equals("-i")) {
                            rule.intf = lineOptions[++i];
                        } else if (lineOptions[i].equals("-d")) {
                            rule.destination = lineOptions[++i];
                        } else if (lineOptions[i].equals("-s")) {
                            rule.source = lineOptions[++i];
                        } else if (lineOptions[i].equals("-j")) {
                            rule.target = lineOptions[++i];
                        } else if (lineOptions[i].equals("-m")) {
                            rule.module = lineOptions[++i];
                        } else if (lineOptions[i].equals("--mac-source")) {
                            rule.mac = lineOptions[++i];
                        } else if (lineOptions[i].equals("-p")) {
                            rule.proto = lineOptions[++i];
                        } else if (lineOptions[i].equals("--dport")) {
                            rule.dstport = lineOptions[++i];
                        } else if (lineOptions[i].equals("-c")) {
                            rule.packets = Long.parseLong(lineOptions[++i]);
                            rule.bytes = Long.parseLong(lineOptions[++i]);
                        }
                    }
                    // The chain must already be in the map from an earlier -P or -N line in the
                    // same output; otherwise get returns null.
                    iptRulesMap.get(chain).chainRules.add(rule);
                }
            }
        }
        return iptRulesMap;
    }

}
