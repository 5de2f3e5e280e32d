package com.braritro.framework.client.util;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.util.client.StringUtil;

import java.util.StringTokenizer;

/**
 * Methods for working with IP addresses
 */
public class IPUtils {

	/**
	 * @param ip long number to be converted to IP representation
	 * @return ip representation of <code>ip<code>
	 */
	public static String ipLongToString(long ip) {
		// The top octet is not masked, so values above 32 bits print a first part over 255; for
		// example 0xC0A80001 gives 192.168.0.1.
		return String.format("%1$s.%2$s.%3$s.%4$s",
				(ip >> 24), (ip >> 16) & 0xff, (ip >> 8) & 0xff, ip & 0xff);
	}

	/**
	 * @param ipl long number to be converted to IP representation
	 * @return ip representation of <code>ipl<code> or null if <code>ipl</code> is null
	 */
	public static String ipLongToString(Long ipl) {
		if (ipl == null) {
			return null;
		}
		return ipLongToString(ipl.longValue());
	}
	
	/**
	 * Converts a representation of IP to long
	 * 
	 * @param ipString String containing IP in "***.***.***.***" form where relevant must be no more than 3 digits and less than 256
	 * @return IP as a long number
	 * @throws InvalidIPFormatException
	 */
	public static long ipStringToLong(String ipString) throws InvalidIPFormatException {
		long ip = 0;

		if (ipString != null) {

			StringTokenizer tokenizer = new StringTokenizer(ipString.trim(), ".");

			if (tokenizer.countTokens() != 4) {
				throw new InvalidIPFormatException(ipString);
			}

			while (tokenizer.hasMoreTokens()) {
				
				long num;
				try {
					// parseInt accepts a leading sign, so "+1" is taken as 1 and "-1" is rejected
					// by the range check below.
					num = Integer.parseInt(tokenizer.nextToken());
				} catch (NumberFormatException ex) {
					throw new InvalidIPFormatException(ipString);
				}
				
				if (num < 0 || num > 255) {
					throw new InvalidIPFormatException(ipString);
				} else {
					ip <<= 8;
					ip |= num;
				}
			}

		} else {
			// A null string is treated as 0, unlike ipStringToLong2 which returns null.
			ip = 0;
		}
		return ip;
	}

	/**
	 * Converts a representation of IP in "***.***.***.***" form to long
	 * 
	 * @param ipString String containing IP in "***.***.***.***" form
	 * @return IP represented as a long number, returns <code>null</code> if <code>ipString<code> is <code>null<code>
	 * @throws InvalidIPFormatException
	 * @see ipStringToLong
	 */
	public static Long ipStringToLong2(String ipString) throws InvalidIPFormatException {
		if (ipString == null) {
			return null;
		}
		return ipStringToLong(ipString);
	}

	/**
	 * Checks IP
	 * 
	 * @param ip
	 *            String containing IP
	 * @param acceptEmpty
	 *            if <code>true</code> IP can be empty( i.e. <code>return true</code> for <code>ip = ""</code> or <code>ip = null</code> )
	 * @return <code>true</code> if <code>ip</code> is valid IP<br>
	 *         <code>false</code> otherwise
	 */
	public static boolean checkIP(String ip, boolean acceptEmpty) {

		int i;

		if (acceptEmpty && StringUtil.isEmpty(ip)) {
			return true;
		}

		// Leading or trailing dots are rejected here because StringTokenizer would skip empty
		// tokens, so ".1.2.3.4" would count four tokens.
		if (StringUtil.isEmpty(ip) == true || ip.charAt(0) == '.'
				|| (ip.charAt(ip.length() - 1) == '.'))
			return false;

		StringTokenizer tok = new StringTokenizer(ip, ".");

		if (tok.countTokens() != 4) {
			return false;
		}
		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();

			try {
				i = Integer.parseInt(token);
				if (i < 0 || i > 255)
					return false;
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * calculate count of fields in mask
	 * 
	 * @param netAddress
	 *            Net address
	 * @param netMask
	 *            Long mask
	 * @return count of fields in mask
	 */
	public static int calculateMaskFields(long netAddress, long netMask) {
		long result = netAddress | (netMask ^ 0xFFFFFFFFL);
		result -= netAddress;
		int cnt = 0;
		while (result > 0) {
			result /= 2;
			cnt++;
		}
		return 32 - cnt;
	}

	public static long ipWithPortStringToLong(String strIP) throws InvalidIPFormatException {
		try {
			// With no "/" the index is -1 and substring throws; that exception is rewrapped as
			// InvalidIPFormatException.
			int index = strIP.indexOf("/");
			strIP = strIP.substring(0, index);
			long ipLong = ipStringToLong(strIP);
			return ipLong;
		} catch (Exception e) {
			if (e instanceof InvalidIPFormatException) {
				throw (InvalidIPFormatException) e;
			}
			throw new InvalidIPFormatException(e);
		}
	}

	public static  boolean isValidNetMask(String mask) {
		//split mask into entries
		StringTokenizer st = new StringTokenizer(mask, ".");
		int[] tetra = new int[4];
		for (int i = 0; i < 4; i++) {
			if (st.hasMoreTokens()) {
				// A non-numeric part throws NumberFormatException to the caller, and tokens after
				// the fourth are ignored.
				tetra[i] = Integer.parseInt(st.nextToken());
			} else {
				return false;
			}
		}
		//check whether mask grows
		boolean prevTetraIsBelow255 = false;
		for (int i = 0; i < 4; i++) {
			if (!prevTetraIsBelow255 && tetra[i] == 255) { //skip it, and continue to next tetra
				continue;
			} else if (tetra[i] == 0) { //mark it and continue
				prevTetraIsBelow255 = true;
			} else { //check whether in netmask is correct ones and correct zeroes
				if (prevTetraIsBelow255) {
					return false;
				}
				prevTetraIsBelow255 = tetra[i] != 255;
				if (tetra[i] == 128 || tetra[i] == 192 || tetra[i] == 224 || tetra[i] == 240 || tetra[i] == 248 ||
						tetra[i] == 252 || tetra[i] == 254) {
					continue;
				} else {
					return false;
				}
			}
		}
		return true;
	}
}
