/*
 * Hands out filter hash table numbers from 1 to 256, one per combination of address interval,
 * direction and queue handle, from static tables that all threads share. When the calling thread's
 * TCQueueHandleUtil.giveHandle is false, requests return -1 and releases do nothing.
 */
package com.braritro.powerpro.gateway.tc;

import com.braritro.powerpro.iptables.IPNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TCHashHandlesUtil
{
	/**
	 * Map key that adds direction and queue handle to the interval's equality, so the same
	 * interval under another queue or direction gets its own table.
	 */
	static class HashKey extends IPNetwork
	{
		private static final long serialVersionUID = 1L;
		private int direction;
		private int qHandle;

		public HashKey(IPNetwork interval, int direction, int qHandle)
		{
			super(interval);
			this.direction = direction;
			this.qHandle = qHandle;
		} 

		@Override
		public boolean equals(Object obj)
		{
			if (super.equals(obj))
			{
				HashKey other = (HashKey)obj;
				return other.direction == this.direction && other.qHandle == this.qHandle;
			}

			return false;
		}

		@Override
		public int hashCode()
		{
			return qHandle * 17 + direction * 17 + super.hashCode();
		} 
	}

	private static final Map<HashKey, Integer> filterHashTableMap = new HashMap<HashKey, Integer>();
	private static Integer[] hashArray = new Integer[256];

	public static Integer getHashList(IPNetwork network, int direction, int qHandle)
	{
		HashKey key = new HashKey(network, direction, qHandle);
		return filterHashTableMap.get(key);
	}

	public static void releaseHashList(Integer handle)
	{
		if(TCQueueHandleUtil.giveHandle.get()!=null && !TCQueueHandleUtil.giveHandle.get())
		{
			return;
		}
		synchronized(filterHashTableMap)
		{
			// The loop runs over a copy of the keys so entries can be removed during it. Every key
			// mapped to the released handle is dropped.
			for (HashKey key : new ArrayList<HashKey>(filterHashTableMap.keySet()))
			{
				if(filterHashTableMap.get(key).equals(handle))
				{
					filterHashTableMap.remove(key);
				}
			}
			hashArray[handle-1]=null;
		}
	}

	public static Integer requestHashList(IPNetwork network, int direction, int qHandle) throws TCException
	{
		if(TCQueueHandleUtil.giveHandle.get()!=null && !TCQueueHandleUtil.giveHandle.get())
		{
			return -1;
		}
		
		HashKey key = new HashKey(network, direction, qHandle);
		Integer hash = null;
		synchronized(filterHashTableMap)
		{
			hash = filterHashTableMap.get(key);
			if (hash == null)
			{
				int newHash = 0;
				// The scan takes the lowest free slot: with slots 0 and 1 in use, slot 2 is chosen
				// and table number 3 is returned.
				for(;newHash<hashArray.length && hashArray[newHash]!=null;newHash++)
				{
					;
				}
				if(newHash == hashArray.length)
				{
					throw(new TCException("Filter hash tables are exhaused!"));
				}
				hashArray[newHash]=newHash+1;
				hash = newHash+1;
				filterHashTableMap.put(key, hash);
			}
		}
		return hash;
	}
}
