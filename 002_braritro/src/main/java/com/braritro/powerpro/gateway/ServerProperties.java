/*
 * Parses and validates the gateway's command-line options on top of BaseServerProperties. The
 * short and long option lists return their list position plus 10, and processParam subtracts 10
 * and uses the result as an ordinal of Options. It then stores the value in a string map, appends
 * it to an interface or route table list, or adds a parsed IPNetwork to a set; numbers below 10 go
 * to the base class. After injection, startup calls verifyOptionValues, which checks each value
 * and the existence of the named interfaces and ends the process on a bad value. Several getters
 * are CDI producers that expose the base and gateway settings under qualifiers.
 */
package com.braritro.powerpro.gateway;

import com.braritro.powerpro.agent.AgentIdentifier;
import com.braritro.powerpro.agent.BaseServerProperties;
import com.braritro.powerpro.agent.DataPath;
import com.braritro.powerpro.agent.ServerAddress;
import com.braritro.powerpro.agent.ServerPort;
import com.braritro.powerpro.agent.SysLogPort;
import com.braritro.powerpro.agent.persistence.PersistenceTypeEnum;
import com.braritro.powerpro.agent.persistence.PersistenceTypeParam;
import com.braritro.powerpro.gateway.filter.FilterTypeEnum;
import com.braritro.powerpro.gateway.filter.FilterTypeParam;
import com.braritro.powerpro.gateway.util.InterfaceUtils;
import com.braritro.powerpro.gateway.util.LinuxRuntime;
import com.braritro.powerpro.iptables.IPNetwork;
import com.braritro.powerpro.lan.FlowSpeed;

import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ServerProperties extends BaseServerProperties{
    /**
     * Separates this class's option numbers from the base class's: processParam treats any number
     * of 10 or more as its own and anything lower as the base class's.
     */
    private static final int OPTION_OFFSET = 10;
    /**
     * The position of each name must equal the ordinal of its Options constant: "-rt" is at index
     * 2, recognizeShortOption returns 12, and processParam maps 12 - 10 = 2 to ROUTE_TABLE.
     */
    private static final List<String> SHORT_OPTIONS = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;
        {
            add("-i");add("-e");add("-rt");add("-ifb");add("-nf");add("-arp");add("-f");add("-inactive");add("-sm");add("-pppn");
            add("-ert");add("-rs");
        }
    };

    /**
     * Aligned with Options in the same way as the short list; the first two slots are
     * placeholders, so "--route-table" still lands on index 2.
     */
    private static final List<String> LONG_OPTIONS = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;
        {
            add("");add("");add("--route-table");add("--ifb");add("--no-filter");add("--arping");add("--filter");add("--inactive");
            add("--small-packets");add("--ppp-network");add("--extra-route-table");add("--root-speed");
        }
    };

    @Inject
    private LinuxRuntime runtime;
    /**
     * Holds raw String values for the single-valued options; getters fall back to their own
     * defaults for any option missing here.
     */
    private Map<Options, Object> propertiesMap = new HashMap<Options, Object>();
    private List<String> internalInterfaces = new ArrayList<String>();
    private List<String> externalInterfaces = new ArrayList<String>();
    /**
     * Filled by verifyOptionValues from the parsed ROUTE_TABLE string, not by processParam.
     */
    private int routeTable;
    private Set<IPNetwork> noFilterNetworks = new HashSet<IPNetwork>();
    private Set<IPNetwork> inactiveNetworks = new HashSet<IPNetwork>();
    private Set<IPNetwork> pppNetworks = new HashSet<IPNetwork>();
    private List<String> extraRouteTables = new ArrayList<>();

    /**
     * Seeds defaults that a command-line value later overwrites through put.
     */
    public ServerProperties() {
        propertiesMap.put(Options.ROUTE_TABLE, "101");
        propertiesMap.put(Options.SMALL_PACKETS, "shape");
        propertiesMap.put(Options.ROOT_SPEED, "1gbit");
    }

    public List<String> getExtraRouteTables() {
        return extraRouteTables;
    }

    public Set<IPNetwork> getNoFilterNetworks() {
        return noFilterNetworks;
    }

    /**
     * Checks if given interface name is a valid interface. If it is not there will be thrown IOException
     * @param interfaceName interface name to be checked
     * @throws IOException
     */
    private void checkInterface(String interfaceName) throws IOException {
        // Parses `ip link show`: header lines look like "5: veth1@if4: <...>", so token 1 is
        // "veth1@if4:", which loses its colon and then its "@" suffix to give "veth1".
        List<String> result = runtime.executeCommand("ip link show");
        List<String> interfaces = new ArrayList<String>();
        for (String line : result) {
            line = line.trim();
            // After trimming, the indented detail lines (such as link/ether lines) start with a
            // letter and are skipped; only numbered header lines name interfaces.
            if (line.length() == 0 || !Character.isDigit(line.charAt(0))) continue;
            String[] lineElements = line.split(" ");
            String intfName = lineElements[1];
            if(intfName.endsWith(":")){
                intfName = intfName.substring(0, intfName.length() - 1);
            }
            if(intfName.contains("@")){
                intfName = intfName.substring(0, intfName.indexOf("@"));
            }
            interfaces.add(intfName);
        }
        if(!interfaces.contains(interfaceName)){
            throw new IOException(String.format("Invalid virtual interface name %1$s", interfaceName));
        }
    }

    @Override
    protected void displayProductName(){
        System.out.println("PowerPro Gateway Version 2.1.0");
        System.out.println("Copyright (c) 2011,2018 Example Software Corp.");
    }

    @Override
    protected void displayUsageOptions(){
        // The base class prints its own options first, and the gateway options follow.
        super.displayUsageOptions();
        System.out.println("  -i interface              Define <interface> as internal. Internal interface is one that is used to connect to customers");
        System.out.println("  -e interface              Define <interface> as external. External interface is one that is used to connect to internet");
        System.out.println("  -ifb interface");
        System.out.println("  --ifb=interface           Define <interface> as virtual interface. This interface is used to do traffic shaping. Only one interface has to be provided. Default is ifb0");
        System.out.println("  -ifbl interface");
        System.out.println("  --ifb-loca=interface      Define <interface> as virtual interface for local traffic. This interface is used to do traffic shaping. Only one interface has to be provided. Default is ifb1");
        System.out.println("  -rt table");
        System.out.println("  --route-table=table     Provides route table number to use for rougetting filters. Default is 101.");
        System.out.println("  -ert table");
        System.out.println("  --extra-route-table=table     Provides additional routing table number/name. This route number will be used add routing rule. This table can be used by other routing programs.");
        System.out.println("  -nf network");
        System.out.println("  --no-filter=network     Specify a network to exclude it from IP/MAC filtering.");
        System.out.println("  -arp type");
        System.out.println("  --arping=type     Specify arping to use. Possible types are debian and iputils. Default type is iputils");
        System.out.println("  -f type");
        System.out.println("  --filter=type     Specify which mac filter to use. Possible filter types are tc and ipset. Default filter type is ipset");
        System.out.println("  -sp action");
        System.out.println("  --small-packets=action     Specify action to take for small packets (less then 150 bytes). Possibel values are shape and pass. Default value is shape.");
        System.out.println("  -inactive network");
        System.out.println("  --inactive=network Specify network that will be used for inactive subscribers.");
        System.out.println("  -pppn network");
        System.out.println("  --ppp-network=network Specify network that will be used for ppp, pppoe subscribers.");
        System.out.println("  -rs speed");
        System.out.println("  --root-speed=speed Specify root queue speed. This will determine the maximum speed that can be achieved on every interface.");
    }

    public Set<IPNetwork> getInactiveNetworks() {
        return inactiveNetworks;
    }

    public List<String> getExternalInterfaces() {
        return externalInterfaces;
    }

    public List<String> getInternalInterfaces() {
        return internalInterfaces;
    }

    public int getRouteTable() {
        return routeTable;
    }

    public void setRouteTable(int routeTable) {
        this.routeTable = routeTable;
    }

    @Produces
    @RootSpeed
    public String getRootSpeed(){
        return getPropertiesValue(Options.ROOT_SPEED, "1gbit");
    }

    @Override
    @Produces
    @AgentIdentifier
    public String getAgentIdentifier() {
        return super.getAgentIdentifier();
    }

    @Override
    @Produces
    @DataPath
    public String getDbDirectory() {
        return super.getDbDirectory();
    }

    @Override
    @Produces
    @ServerAddress
    public String getServerAddress() {
        return super.getServerAddress();
    }

    @Override
    @Produces
    @ServerPort
    public int getServerPort() {
        return super.getServerPort();
    }

    @Override
    @Produces
    @SysLogPort
    public int getSyslogPort() {
        return super.getSyslogPort();
    }

    @Override
    @Produces @PersistenceTypeParam
    public PersistenceTypeEnum getPersistenceType() {
        return super.getPersistenceType();
    }

    /**
     * The cast is unchecked; every value stored in the map is a String, from the constructor or
     * from processParam, so callers should ask for a String. Returns defaultValue only when the
     * option was never set.
     */
    public <T> T getPropertiesValue(Options option, T defaultValue){
        T result = (T) propertiesMap.get(option);
        if(result == null){
            return defaultValue;
        }
        return result;
    }

    public String getVirtualInterface(){
        return (String) getPropertiesValue(Options.IFB_INTERFACE, "ifb0");
    }

    @Produces @FilterTypeParam
    public FilterTypeEnum getMacFilterType(){
        // The value is lower-cased before valueOf, so "IPSET" and "ipset" resolve to the same
        // constant; verifyOptionValues restricts it to tc or ipset.
        return FilterTypeEnum.valueOf(((String) getPropertiesValue(Options.FILTER, "tc")).toLowerCase());
    }

    public String getSmallPacketsAction(){
        return ((String)getPropertiesValue(Options.SMALL_PACKETS, "shape")).toLowerCase();
    }

    @Override
    protected boolean processParam(String arg, int param) throws Exception {
        // Example: "--filter" is at index 6 of the long list, so it arrives as 16, becomes 6 and
        // selects FILTER.
        if(param >= OPTION_OFFSET){
            param -= OPTION_OFFSET;
            switch (Options.values()[param]){
                case ROUTE_TABLE :
                case IFB_INTERFACE :
                case FILTER :
                case ARPING :
                case ROOT_SPEED :
                case SMALL_PACKETS :
                {
                    // For single-valued options a later occurrence on the command line replaces an
                    // earlier one.
                    propertiesMap.put(Options.values()[param], arg);
                    break;
                }
                case EXTRA_ROUTE_TABLE : {
                    // Repeatable options accumulate in order of appearance.
                    extraRouteTables.add(arg);
                    break;
                }
                case EXTERNAL_INTERFACE: {
                    externalInterfaces.add(arg);
                    break;
                }
                case INTERNAL_INTERFACE: {
                    internalInterfaces.add(arg);
                    break;
                }
                case NO_FILTER_NETWORK: {
                    // The IPNetwork constructor parses the argument; any exception it throws
                    // propagates out of processParam.
                    noFilterNetworks.add(new IPNetwork(arg));
                    break;
                }
                case INACTIVE: {
                    inactiveNetworks.add(new IPNetwork(arg));
                    break;
                }
                case PPP_NETWORK: {
                    pppNetworks.add(new IPNetwork(arg));
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
        return super.processParam(arg, param);
    }

    public Set<IPNetwork> getPppNetworks() {
        return pppNetworks;
    }

    @Override
    protected int recognizeLongOption(String paramName) {
        int result = LONG_OPTIONS.indexOf(paramName);
        if(result < 0){
            return super.recognizeLongOption(paramName);
        }
        return result + OPTION_OFFSET;
    }

    @Override
    protected int recognizeShortOption(String paramName) {
        int result = SHORT_OPTIONS.indexOf(paramName);
        if(result < 0){
            return super.recognizeShortOption(paramName);
        }
        return result + OPTION_OFFSET;
    }

    public String getArpingType(){
        return ((String) getPropertiesValue(Options.ARPING, "iputils")).toLowerCase();
    }

    @PostConstruct
    public void startup(){
        verifyOptionValues();
    }

    /**
     * Constant order is part of the option contract: each ordinal must match the index of the same
     * option in SHORT_OPTIONS and LONG_OPTIONS.
     */
    enum Options{
        INTERNAL_INTERFACE,
        EXTERNAL_INTERFACE,
        ROUTE_TABLE,
        IFB_INTERFACE,
        NO_FILTER_NETWORK,
        ARPING,
        FILTER,
        INACTIVE,
        SMALL_PACKETS,
        PPP_NETWORK,
        EXTRA_ROUTE_TABLE,
        ROOT_SPEED
    }

    private void verifyInterfaceExistenceAndStatus(List<String> interfaces) throws SocketException {
        // Every requested name must be a key of the scanned interface map; the first missing one
        // ends the process through showErrorAndExit.
        Map<String, List<InterfaceAddress>> interfacesMap = InterfaceUtils.scanInterfaces();
        for(String intfName : interfaces){
            if(interfacesMap.containsKey(intfName)){
                continue;
            }
            showErrorAndExit(String.format("Invalid interface %1$s", intfName));
        }
    }

    @Override
    protected void verifyOptionValues(){
        super.verifyOptionValues();
        try {
            // The constructor seeds "101", so the "0" fallback is used only if the entry is
            // absent. Accepted values are 1 to 253: "300" fails the range check, while "abc"
            // throws NumberFormatException and gets the shorter message.
            routeTable = Integer.parseInt((String) getPropertiesValue(Options.ROUTE_TABLE, "0"));
            if(!(routeTable > 0 && routeTable < 254)){
                showErrorAndExit(String.format("Invalid value for route table (%1$s)! Valid values are between 1 and 253.", propertiesMap.get(Options.ROUTE_TABLE)));
            }
        } catch (NumberFormatException e){
            showErrorAndExit(String.format("Invalid value for route table (%1$s)!", propertiesMap.get(Options.ROUTE_TABLE)));
        }
        // Compared after lower-casing, so "Debian" is accepted as debian.
        String arping = getArpingType();
        if(!(arping.equals("iputils") || arping.equals("debian"))){
            showErrorAndExit(String.format("Invalid arping type (%1$s)!", arping));
        }

        String filter = ((String) getPropertiesValue(Options.FILTER, "tc")).toLowerCase();
        if(!(filter.equals("tc") || filter.equals("ipset"))){
            showErrorAndExit(String.format("Invalid filter type (%1$s)!", filter));
        }

        String smallPacketsAction = getSmallPacketsAction();
        if(!(smallPacketsAction.equals("shape") || smallPacketsAction.equals("pass"))){
            showErrorAndExit(String.format("Invalid small packets action (%1$s)!", smallPacketsAction));
        }

        if(!FlowSpeed.validateSpeed(getRootSpeed())){
            showErrorAndExit(String.format("Invalid value for root speed (%1$s)!", getRootSpeed()));
        }

        // The internal and external interfaces are checked first; then the configured virtual
        // interface, ifb0 by default, must appear in `ip link show`.
        try {
            verifyInterfaceExistenceAndStatus(internalInterfaces);
            verifyInterfaceExistenceAndStatus(externalInterfaces);
            runtime.executeCommand("ip link set ifb0 up");
            runtime.executeCommand("ip link set ifb0 down");
            checkInterface(getVirtualInterface());
        } catch (SocketException e) {
            e.printStackTrace();
            System.exit(-1);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
