/*
 * Builds a map from each network interface's name to its non-IPv6 interface addresses, using the
 * JDK's interface enumeration. It logs each interface at FINE and each kept address, with its
 * prefix length and any broadcast address, at FINER.
 */
package com.braritro.powerpro.gateway.util;

import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InterfaceUtils {

	private static final Logger LOGGER = Logger.getLogger(InterfaceUtils.class.getName());

	public static Map<String, List<InterfaceAddress>> scanInterfaces() throws SocketException {
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		Map<String, List<InterfaceAddress>> result = new HashMap<String, List<InterfaceAddress>>();
		while (interfaces.hasMoreElements()) {
			NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
			LOGGER.log(Level.FINE, "Scanning interface: " + networkInterface.getName());
			List<InterfaceAddress> addressList = new ArrayList<InterfaceAddress>();
			// The list is put in the map before it is filled, so an interface with no addresses,
			// or only IPv6 ones, still appears with an empty list.
			result.put(networkInterface.getName(), addressList);
			List<InterfaceAddress> interfaceAddressList = networkInterface.getInterfaceAddresses();
			for (InterfaceAddress address : interfaceAddressList) {
				// IPv6 entries are skipped, so the lists hold only the other address families, in
				// practice IPv4.
				if (address.getAddress() instanceof Inet6Address)
					continue;
				addressList.add(address);
				StringBuilder log = new StringBuilder(address.getAddress().getHostAddress() + "/" + address.getNetworkPrefixLength());
				// Broadcast can be null, so it is appended to the log line only when present.
				if (address.getBroadcast() != null)
					log.append(" ").append(address.getBroadcast().getHostAddress());
				LOGGER.log(Level.FINER, log.toString());
			}
		}
		return result;
	}

}
