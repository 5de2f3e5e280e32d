/*
 * Holds the monitoring server's own command-line settings on top of the base server properties:
 * SNMP and ICMP thread pool sizes, the SNMP trap bind address and port, and the trap community.
 * Raw option text lives in propertiesMap, which the constructor seeds with defaults. The recognize
 * methods translate option names into indices offset by 10, and processParam stores the value for
 * such an index. When the container starts the component, start runs verifyOptionValues, which
 * parses and range-checks the text into the typed fields that the getters return.
 */
package com.braritro.powerpro.monitorserver;

import com.braritro.powerpro.agent.BaseServerProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.PostConstruct;

import org.picocontainer.annotations.Inject;

public class ServerProperties extends BaseServerProperties {
    /**
     * Keeps option values as unparsed strings keyed by Options; only the community is read from
     * here directly, the others through the parsed fields below.
     */
    private HashMap<Options, String> propertiesMap = new HashMap<Options, String>();

    /**
     * Parsed copies filled by verifyOptionValues; they hold 0 or null until it has run.
     */
    private int snmpPool;
    private int icmpPool;
    private int snmpTrapPort;
    private InetAddress snmpBindAddress;

    /**
     * Defaults go in first so an option absent from the command line still has text for
     * verifyOptionValues to parse.
     */
    public ServerProperties() {
        propertiesMap.put(Options.SNMP_POOL, "30");
        propertiesMap.put(Options.ICMP_POOL, "10");
        propertiesMap.put(Options.SNMP_COMMUNITY, "public");
        propertiesMap.put(Options.SNMP_TRAP_BIND, "0.0.0.0");
        propertiesMap.put(Options.SNMP_TRAP_PORT, "162");
    }

    protected void displayProductName() {
        System.out.println("PowerPro Monitoring Agent Version 2.0");
        System.out.println("Copyright (c) 2009, 2011 Acme Systems Inc.");
    }

    /**
     * The container calls this injected setter with the String[] registered at startup and passes
     * it on to the base class.
     */
    @Inject
    public void setArgs(String[] args) {
        super.setArgs(args);
    }

    /**
     * Invoked through the container's JavaEE5 lifecycle on start, after construction and setter
     * injection, so the arguments are already in place when they are checked.
     */
    @PostConstruct
    public void start() {
        verifyOptionValues();
    }

    protected void displayUsageOptions() {
        super.displayUsageOptions();
        System.out.println("  --snmp-pool=count     Provides the max number of threads for SNMP thread pool. Default is 30.");
        System.out.println("  --icmp-pool=count     Provides the max number of threads for ICMP thread pool. Default is 10.");
        System.out.println("  --snmp-trap-bind=ip   Provides the ip address where to listen for incoming trap packets. Default is to listen on all IP addresses.(0.0.0.0)");
        System.out.println("  --snmp-trap-port=port Provides port number where to listen for trap packets. Default is 162.");
        System.out.println("  --snmp-trap-community=community\n                        Community for trap packets. Default is \"public\"");
    }

    public int getIcmpPool() {
        return icmpPool;
    }

    public void setIcmpPool(int icmpPool) {
        this.icmpPool = icmpPool;
    }

    public int getSnmpPool() {
        return snmpPool;
    }

    public void setSnmpPool(int snmpPool) {
        this.snmpPool = snmpPool;
    }

    /**
     * Returns the raw text; unlike the other settings it goes through no validation.
     */
    public String getSnmpCommunity() {
        return propertiesMap.get(Options.SNMP_COMMUNITY);
    }

    /**
     * Returns the same field as getSnmpBindAddress.
     */
    public InetAddress getSnmpTrapAddress() {
        return snmpBindAddress;
    }

    public Integer getSnmpTrapPort() {
        return snmpTrapPort;
    }

    /**
     * Declaration order must match LONG_OPTIONS and SHORT_OPTIONS, because a position in those
     * lists becomes an index into Options.values().
     */
    enum Options {
        SNMP_POOL,
        ICMP_POOL,
        SNMP_TRAP_PORT,
        SNMP_TRAP_BIND,
        SNMP_COMMUNITY,
    }

    private static final ArrayList<String> SHORT_OPTIONS = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("");
            add("");
            add("");
            add("");
            add("");
        }
    };

    private static final ArrayList<String> LONG_OPTIONS = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("--snmp-pool");
            add("--icmp-pool");
            add("--snmp-trap-port");
            add("--snmp-trap-bind");
            add("--snmp-trap-community");
        }
    };

    // Own option indices are offset by 10 to keep them apart from the base class options.
    protected boolean processParam(String arg, int param) throws Exception {
        // Indices from 10 up belong to this class, and subtracting 10 gives the Options ordinal.
        // Example: --snmp-trap-bind sits at list position 3, so recognizeLongOption returns 13,
        // and 13 - 10 = 3 selects SNMP_TRAP_BIND. The index must stay below 10 plus the number of
        // Options, or values()[param] throws.
        if (param >= 10) {
            param -= 10;
            switch (Options.values()[param]) {
                case SNMP_POOL:
                case ICMP_POOL:
                case SNMP_COMMUNITY:
                case SNMP_TRAP_BIND:
                case SNMP_TRAP_PORT:
                    // A repeated option overwrites the earlier value, so the last occurrence wins.
                    propertiesMap.put(Options.values()[param], arg);
                    return true;
                default:
                    return false;
            }
        } else {
            // Indices below 10 are handed to the base class.
            return super.processParam(arg, param);
        }
    }

    protected int recognizeLongOption(String paramName) {
        // indexOf gives -1 for an unknown name, which sends the lookup to the base class; a match
        // is shifted by 10 so processParam can tell it apart.
        int result = LONG_OPTIONS.indexOf(paramName);
        if (result < 0) {
            return super.recognizeLongOption(paramName);
        } else {
            return result + 10;
        }
    }

    protected int recognizeShortOption(String paramName) {
        int result = SHORT_OPTIONS.indexOf(paramName);
        if (result < 0) {
            return super.recognizeShortOption(paramName);
        } else {
            return result + 10;
        }
    }

    /**
     * Base checks run first; each setting is then parsed and checked in turn, and any problem is
     * reported through showErrorAndExit with the offending text.
     */
    protected void verifyOptionValues() {
        super.verifyOptionValues();
        try {
            snmpPool = Integer.parseInt(propertiesMap.get(Options.SNMP_POOL));
            // Pool sizes must lie in 1..100: --snmp-pool=0 and --snmp-pool=101 are rejected here,
            // while non-numeric text lands in the NumberFormatException branch instead.
            if (snmpPool <= 0 || snmpPool > 100) {
                showErrorAndExit(String.format("Invalid value for SNMP thread pool size (%1$s)! Valid values are between 1 and 100.",
                        propertiesMap.get(Options.SNMP_POOL)));
            }
        } catch (NumberFormatException e) {
            showErrorAndExit(String.format("Invalid value for SNMP thread pool size (%1$s)!",
                    propertiesMap.get(Options.SNMP_POOL)));
        }
        try {
            icmpPool = Integer.parseInt(propertiesMap.get(Options.ICMP_POOL));
            if (icmpPool <= 0 || icmpPool > 100) {
                showErrorAndExit(String.format("Invalid value for ICMP thread pool size (%1$s)! Valid values are between 1 and 100.",
                        propertiesMap.get(Options.ICMP_POOL)));
            }
        } catch (NumberFormatException e) {
            showErrorAndExit(String.format("Invalid value for ICMP thread pool size (%1$s)!",
                    propertiesMap.get(Options.ICMP_POOL)));
        }

        try {
            snmpTrapPort = Integer.parseInt(propertiesMap.get(Options.SNMP_TRAP_PORT));
            // Ports run from 1 to 65535, so 0 and 65536 are both rejected.
            if (snmpTrapPort <= 0 || snmpTrapPort > 65535) {
                showErrorAndExit(String.format("Invalid value for SNMP Trap port (%1$s)! Valid values are between 1 and 65535.",
                        propertiesMap.get(Options.SNMP_TRAP_PORT)));
            }
        } catch (NumberFormatException e) {
            showErrorAndExit(String.format("Invalid value for SNMP Trap port (%1$s)!",
                    propertiesMap.get(Options.SNMP_TRAP_PORT)));
        }
        try {
            snmpBindAddress = InetAddress.getByName(propertiesMap.get(Options.SNMP_TRAP_BIND));
        } catch (UnknownHostException e) {
            showErrorAndExit(String.format("Invalid value for SNMP Trap bind address (%1$s)!",
                    propertiesMap.get(Options.SNMP_TRAP_BIND)));
        }
    }

    public InetAddress getSnmpBindAddress() {
        return snmpBindAddress;
    }
}
