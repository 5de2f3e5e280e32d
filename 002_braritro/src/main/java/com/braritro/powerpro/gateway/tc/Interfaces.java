/*
 * Scans the host's network interfaces and turns each address with a prefix of 31 bits or less into
 * intervals of at most 256 addresses. For each interval it records the owning interface and local
 * IP. The constructor and checkInterface both go through rescanInterfaces, which rebuilds every
 * lookup before swapping in the new raw map. getIPNetwork finds the interval holding a numeric
 * address, and that interval is the key getNetworkInterface and getLocalIp expect.
 */
package com.braritro.powerpro.gateway.tc;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.gateway.util.InterfaceUtils;
import com.braritro.powerpro.iptables.IPNetwork;

import java.net.InterfaceAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Singleton;

@Singleton
public class Interfaces
{
	private final static Logger LOGGER = Logger.getLogger(Interfaces.class.getName());
	private Map<String, List<IPNetwork>> networksMap = new HashMap<String, List<IPNetwork>>();
	private List<IPNetwork> intervalsList = new ArrayList<IPNetwork>();
	private Map<IPNetwork, String> netToInterfaceMap = new HashMap<IPNetwork, String>();
	private Map<IPNetwork, String> netToLocalIpMap = new HashMap<IPNetwork, String>();
	private Map<String, List<InterfaceAddress>> interfacesMap;

	public Interfaces()
	{
		try
		{
			rescanInterfaces();
		}
		catch (SocketException e)
		{
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			// If the first scan fails, the process ends, so an instance never exists without
			// interface data.
			System.exit(-1);
		}
	}

	private void buildNetworksMap(Map<String, List<InterfaceAddress>> interfacesMap)
	{
		netToInterfaceMap.clear();
		intervalsList.clear();
		networksMap.clear();
		netToLocalIpMap.clear();
		for (String intf : interfacesMap.keySet())
		{
			List<IPNetwork> networkIntervals = new ArrayList<IPNetwork>();
			List<InterfaceAddress> intAddressList = interfacesMap.get(intf);
			for (InterfaceAddress ifAdr : intAddressList)
			{
				// A prefix of 32 or longer gives no range, so that address is skipped.
				if (ifAdr.getNetworkPrefixLength() > 31)
				{
					continue;
				}
				String localIp = null;
				long start = -1, end = -1;
				try
				{
					localIp = ifAdr.getAddress().getHostAddress();
					start = IPUtils.ipStringToLong(localIp);
					if (ifAdr.getBroadcast()==null)
					{
						end = start;
					}
					else
					{
						end = IPUtils.ipStringToLong(ifAdr.getBroadcast().getHostAddress());
					}
					long mask = (((1 << (32 - ifAdr.getNetworkPrefixLength())) - 1) ^ 0xFFFFFFFFl);
					start = start & mask;
					IPNetwork net = new IPNetwork(IPUtils.ipLongToString(start) + "/" + IPUtils.ipLongToString(mask));
					if (!net.contains(end))
					{
						end = net.getEnd();
					}
				}
				catch (InvalidIPFormatException e)
				{
				}
				// Split the network into intervals of at most 256 addresses
				List<IPNetwork> ipNetworkIntervals = new ArrayList<IPNetwork>();
				for (; (end - start) > 255; start += 256)
				{
					IPNetwork ipNetwork = new IPNetwork(start, (start + 255));
					ipNetworkIntervals.add(ipNetwork);
				}
				// A range of one address adds no interval. Examples are a /31 with a null
				// broadcast on its even address, or a failed conversion that leaves start and end
				// both at -1.
				if (start != end)
				{
					ipNetworkIntervals.add(new IPNetwork(start, end));
				}
				for (IPNetwork longInterval : ipNetworkIntervals)
				{
					netToInterfaceMap.put(longInterval, intf);
					netToLocalIpMap.put(longInterval, localIp);
				}
				networkIntervals.addAll(ipNetworkIntervals);
			}
			intervalsList.addAll(networkIntervals);
			networksMap.put(intf, networkIntervals);
		}
		Collections.sort(intervalsList);
	}

	public void checkInterface(String intfName) throws SocketException, TCException
	{
		if (System.getProperty("os.name").contains("Windows"))
		{
			return;
		}
		// An unknown name triggers one rescan, which picks up interfaces added since, before the
		// name is rejected.
		if (!interfacesMap.containsKey(intfName))
		{
			rescanInterfaces();
			if (!interfacesMap.containsKey(intfName))
			{
				throw new TCException(String.format("Invalid interface name %1$s", intfName));
			}
		}
	}

	public List<InterfaceAddress> getInterfaceAddresses(String intfName)
	{
		if (interfacesMap.containsKey(intfName))
		{
			return new ArrayList<InterfaceAddress>(interfacesMap.get(intfName));
		}
		return new ArrayList<InterfaceAddress>();
	}

	public List<IPNetwork> getInterfaceNetworks(String intfName)
	{
		return networksMap.get(intfName);
	}

	public IPNetwork getIPNetwork(long ipl)
	{
		// The comparator reports a match when the list element contains the probe address and
		// otherwise orders by begin address, so the search relies on the sorted, non-overlapping
		// intervals.
		int idx = Collections.<IPNetwork>binarySearch(intervalsList, new IPNetwork(ipl, ipl), new Comparator<IPNetwork>()
		{
			@Override
			public int compare(IPNetwork first, IPNetwork second)
			{
				return first.contains(second.getBegin()) ? 0 : ((Long)first.getBegin()).compareTo(second.getBegin());
			}
		});
		if (idx < 0)
		{
			return null;
		}
		return intervalsList.get(idx);
	}

	public String getNetworkInterface(IPNetwork network)
	{
		return netToInterfaceMap.get(network);
	}

	public String getLocalIp(IPNetwork network)
	{
		return netToLocalIpMap.get(network);
	}

	private void rescanInterfaces() throws SocketException
	{
		Map<String, List<InterfaceAddress>> tmpMap = InterfaceUtils.scanInterfaces();
		// The intervals are rebuilt before interfacesMap is replaced, so any name found there
		// already has its intervals mapped.
		buildNetworksMap(tmpMap);
		this.interfacesMap = tmpMap;
	}
}
