/*
 * Allocates reusable queue handles from 1 and, per handle, sub-handles from 1. Each list slot
 * holds -1 while its number is in use and null once it is released. Freed numbers are reused
 * lowest first, and a thread whose giveHandle is false gets -1 instead.
 */
package com.braritro.powerpro.gateway.tc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCQueueHandleUtil
{
	private static final List<Integer> handleList = new ArrayList<Integer>();
	private static final Map<Integer,List<Integer>> subHandles = new HashMap<Integer, List<Integer>>();
	
	public static ThreadLocal<Boolean> giveHandle = new ThreadLocal<Boolean>();

	public static void releaseHandle(int handle)
	{
		synchronized(handleList)
		{
			if (handleList.size() >= handle)
			{
				handleList.set(handle - 1, null);
			}
		}
	}

	public static void releaseSubHandle(int handle, int subHandle)
	{
		synchronized(subHandles)
		{
			List<Integer> subHandleList = subHandles.get(handle);
			if(subHandleList==null)
			{
				return;
			}
			if (subHandleList.size() >= subHandle)
			{
				subHandleList.set(subHandle - 1, null);
			}
			// Once none of this handle's sub-handles is in use, its whole list is dropped.
			if (subHandleList.indexOf(-1)<0)
			{
				subHandles.remove(handle);
			}
		}
	}

	public static int requestHandle()
	{
		if(giveHandle.get()!=null && !giveHandle.get())
		{
			return -1;
		}
		
		int idx;
		synchronized(handleList)
		{
			// If handles 1, 2 and 3 were issued and 2 was released, the null at index 1 is found
			// and 2 is returned.
			idx = handleList.indexOf(null);
			if (idx < 0)
			{
				idx = handleList.size();
				handleList.add(-1);
			}
			else
			{
				handleList.set(idx, -1);
			}
		}
		return idx + 1;
	}

	public static int requestSubHandle(int handle)
	{
		if(giveHandle.get()!=null && !giveHandle.get())
		{
			return -1;
		}
		
		synchronized(subHandles)
		{
			List<Integer> subHandleList;
			// A missing list is created on the first pass and read back on the second.
			while(true)
			{
				subHandleList = subHandles.get(handle);
				if(subHandleList==null)
				{
					subHandles.put(handle, new ArrayList<Integer>());
				}
				else
				{
					break;
				}
			}
			int idx = subHandleList.indexOf(null);
			if (idx < 0)
			{
				idx = subHandleList.size();
				subHandleList.add(-1);
			}
			else
			{
				subHandleList.set(idx, -1);
			}
			return idx + 1;
		}
	}
}
