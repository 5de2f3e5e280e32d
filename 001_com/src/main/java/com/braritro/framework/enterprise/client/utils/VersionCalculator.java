package com.braritro.framework.enterprise.client.utils;

public class VersionCalculator {

	/**
	 * Converts a dotted version string (up to four parts) into a comparable number.
	 * Returns 0 for null, empty or non-numeric input.
	 */
	public static long getVersionLong(String version) {
		if(version == null || version.length() == 0)
			return 0;
		try {
			String []tmp = version.split("\\.");
			long l = Long.parseLong(tmp[0])*1000000000;
			if(tmp.length > 1)
				l += Long.parseLong(tmp[1])*1000000;
			if(tmp.length > 2)
				l += Long.parseLong(tmp[2])*1000;
			if(tmp.length > 3)
				l +=  Long.parseLong(tmp[3]);
			return l;
		} catch(NumberFormatException ex) {
			return 0;
		}
	}
}
