/*
 * Lists the host's network interfaces and maps each interface name to its non-IPv6 addresses,
 * logging every kept address as address/prefix, plus the broadcast address when one exists, at
 * FINE level. getInstance lazily creates and then reuses one object, but scanInterfaces is static
 * and needs no instance.
 */
package com.braritro.powerpro.monitorserver.util;

import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InterfaceUtils {
	private static final Logger LOGGER = Logger.getLogger(InterfaceUtils.class.getName());
	private static InterfaceUtils utils;

	private InterfaceUtils() {
		// do nothing
	}

	public static InterfaceUtils getInstance() {
		if (utils == null) {
			utils = new InterfaceUtils();
		}

		return utils;
	}

	public static HashMap<String, ArrayList<InterfaceAddress>> scanInterfaces() throws SocketException {
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		HashMap<String, ArrayList<InterfaceAddress>> result = new HashMap<String, ArrayList<InterfaceAddress>>();
		while (interfaces.hasMoreElements()) {
			NetworkInterface iface = interfaces.nextElement();

			LOGGER.log(Level.FINE, "Interface: " + iface.getName());
			ArrayList<InterfaceAddress> addressList = new ArrayList<InterfaceAddress>();
			// The entry is added before filtering, so an interface with only IPv6 addresses still
			// maps to an empty list.
			result.put(iface.getName(), addressList);

			List<InterfaceAddress> ifaceList = iface.getInterfaceAddresses();
			for (InterfaceAddress ifaceAddress : ifaceList) {
				// Anything other than an Inet6Address is kept.
				if (!(ifaceAddress.getAddress() instanceof Inet6Address)) {
					addressList.add(ifaceAddress);
					StringBuilder log = new StringBuilder(ifaceAddress.getAddress().getHostAddress() + "/"
							+ ifaceAddress.getNetworkPrefixLength());
					// getBroadcast can return null, so the broadcast address is appended only when
					// present.
					if (ifaceAddress.getBroadcast() != null) {
						log.append(" " + ifaceAddress.getBroadcast().getHostAddress());
					}
					LOGGER.log(Level.FINE, log.toString());
				}
			}
		}

		return result;
	}
}
