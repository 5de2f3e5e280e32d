/*
 * Lists the host kinds, gives each one a localized label, and packs sets of kinds into an int
 * bitmask keyed by ordinal.
 */
package com.braritro.powerpro.internet.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Тип на хоста
 */
public enum InetHostType {
	DYNAMIC_HOST,

	PSEUDO_DYNAMIC_HOST,

	PSEUDO_STATIC_HOST,

	STATIC_HOST;

	@Override
	public String toString() {
		String[] values = new String[] {
			Messages.getString("InetHostType.0"), //$NON-NLS-1$
			Messages.getString("InetHostType.1"), //$NON-NLS-1$
			Messages.getString("InetHostType.2"), //$NON-NLS-1$
			Messages.getString("InetHostType.3") //$NON-NLS-1$
		};
		// Labels are picked by ordinal, so the constant order must match the message keys.
		// Reordering the constants also changes the bits used by fromSet and toSet.
		return values[ordinal()];
	}

	public static InetHostType[] fromSet(int inetHostTypeSet) {
		List<InetHostType> list = new ArrayList<InetHostType>();
		if (inetHostTypeSet != 0) {
			for (InetHostType value : InetHostType.values()) {
				// Bit n stands for the constant with ordinal n. A set of 5 (binary 101) yields
				// DYNAMIC_HOST and PSEUDO_STATIC_HOST, and 0 yields an empty array.
				int mask = 1 << value.ordinal();
				if ((mask & inetHostTypeSet) != 0) {
					list.add(value);
				}
			}
		}
		return list.toArray(new InetHostType[list.size()]);
	}

	public static int toSet(InetHostType[] hostTypes) {
		int result = 0;
		if (hostTypes != null) {
			for (InetHostType value : hostTypes) {
				int mask = 1 << value.ordinal();
				// Duplicates set the same bit once, and a null array gives 0.
				result |= mask;
			}
		}
		return result;
	}
}
