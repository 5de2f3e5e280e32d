package com.braritro.framework.client.util;

import com.braritro.framework.client.exception.InvalidMacAddress;
import com.braritro.framework.util.client.StringUtil;

import java.util.StringTokenizer;

/**
 * Methods for working with MAC-addresses
 */
public class InternetUtils {

	/**
	 * Converts MAC address to long
	 * 
	 * @param mac
	 *            MAC string in "**:**:**:**:**:**" form, where ** is the HEX symbols
	 * @return <code>long</code> representation of MAC address contained in <code>mac</code> string
	 * @throws InvalidMacAddress
	 */
	public static long macStringToLong(String mac) throws InvalidMacAddress {
		StringTokenizer macTokenizer = new StringTokenizer(mac, ":", false);
		return macStringToLong(macTokenizer, mac);
	}

	/**
	 * Converts MAC address to byte array
	 * @param mac MAC string in "**:**:**:**:**:**" form, where ** is the HEX symbols
	 * @return <code>byte</code> representation of MAC address contained in <code>mac</code> string
	 * @throws InvalidMacAddress
	 */
	public static int[] macStringToByte(String mac) throws InvalidMacAddress {
		StringTokenizer macTokenizer = new StringTokenizer(mac, ":", false);
		return macStringToByte(macTokenizer, mac);
	}
	
	/**
	 * @param mac <code>byte</code> representation of MAC address
	 * @return string representation of MAC address contained in <code>mac</code>
	 */
	public static String macByteToString(int[] mac) {
		return String.format("%1$02x:%2$02x:%3$02x:%4$02x:%5$02x:%6$02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
	}
		
	private static int[] macStringToByte(StringTokenizer macTokenizer, String mac) throws InvalidMacAddress {
		int[] byteMac = new int[6];
		
		int index = 0;
		// Tokens after the sixth are not read here; the check below rejects them, while fewer than
		// six leaves the rest as 0.
		while (macTokenizer.hasMoreTokens() && index < byteMac.length) {
			int macToken;
			try {
				macToken = Integer.parseInt(macTokenizer
						.nextToken(), 16);
			} catch (NumberFormatException ex) {
				throw new InvalidMacAddress(mac);
			}
			
			if (macToken < 0 || macToken > 255) {
				throw new InvalidMacAddress(mac);
			} else {
				byteMac[index++] = macToken;
			}
		}

		if(macTokenizer.hasMoreTokens()){
			throw new InvalidMacAddress(mac);
		}
		return byteMac;
	}
	
	private static long macStringToLong(StringTokenizer macTokenizer, String mac) throws InvalidMacAddress {
		long lmac = 0;
		int[] intMac = macStringToByte(macTokenizer, mac);
		for (int i = 0; i < 6; i++) {
			// Six octets fill the low 48 bits, first octet highest; "00:00:00:00:01:02" gives 258.
			lmac <<= 8;
			lmac |= intMac[i];
		}
		return lmac;
	}
	
	/**
	 * Converts long to MAC string
	 * @param mac long to be converted
	 * @return string presentation of MAC address contained in <code>mac</code> long
	 */
	public static String macLongToString(long mac){
		StringBuilder strMac = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			// Octets are taken from the lowest byte and inserted at the front, so output order is
			// highest byte first.
			String macToken = String.format("%1$02x", mac & 0xFF);
			strMac.insert(0, macToken);
			mac >>= 8;
			if (i < 5) {
				strMac.insert(0, ":");
			}
		}
		return strMac.toString();
	}
	
	/**
	 * Checks MAC address
	 * 
	 * @param macAddress
	 *            MAC string in "**:**:**:**:**:**" form, where ** is the HEX symbols
	 * @param canBeEmpty if <code>true</code> MAC string can be empty
	 * @return <code>true</code> if <code>macAddress</code> contain valid MAC address represented as a string<br>
	 *         <code>false</code> otherwise
	 */
	public static boolean checkMac(String macAddress, boolean canBeEmpty) {
		if (canBeEmpty && StringUtil.isEmpty(macAddress)) {
			return true;
		}
		if (macAddress != null) {
			
			StringTokenizer macTokenizer = new StringTokenizer(macAddress, ":", false);
			// The count check is needed because macStringToByte alone accepts fewer than six
			// parts.
			if (macTokenizer.countTokens() != 6) {
				return false;
			}
			
			try {
				macStringToLong(macTokenizer, macAddress);
			} catch (InvalidMacAddress ex) {
				return false;
			}
			
			return true;
			
		} else {
			return false;
		}
	}
	
	public static Long strTrafficToLong(String text) {
		if (StringUtil.isEmpty(text)) {
			return null;
		}
		Long res = null;
		text = text.trim();
		int idx = 0;
		StringBuilder dig = new StringBuilder();
		StringBuilder unit = new StringBuilder();
		for (char c : text.toUpperCase().toCharArray()) {
			if (Character.isDigit(c)) {
				dig.append(c);
				idx ++;
			} else {
				// A string starting with a non-digit, such as "KB", gives null.
				if (idx == 0) { // letter without number before
					return null;
				}
				if (res == null) {
					// Only the first run of digits is parsed; digits after a unit letter are
					// appended to dig but ignored.
					res = Long.parseLong(dig.toString());
				}
				if (Character.isSpaceChar(c)) {
					continue;
				}
				unit.append(Character.toUpperCase(c));
			}
		}
		if (res != null) {
			if ("GB".equals(unit.toString())) {
				// The result is in kilobytes: "2 GB" gives 2097152, "5MB" gives 5120, "KB" keeps
				// the number and any other unit gives null.
				res *= 1024*1024;
			} else if ("MB".equals(unit.toString())) {
				res *= 1024;
			} else if ("KB".equals(unit.toString())) {
				
			} else {
				res = null;
			}
		}
		return res;
	}
	
	public static String getTrafficAsString(Long traffic) {
		// Null and -1 both mean unlimited; 0 is divisible by 1024, so it prints "0GB".
		long trf = traffic != null ? traffic : -1;
		if (trf == -1) {
			return "unlimited";
		} else {
			String unit = "KB";
			// Only exact multiples move up a unit: 2048 gives "2MB", 1536 stays "1536KB".
			if ((trf % 1024) == 0) {
				trf = trf/1024;
				unit = "MB";
			}
			if ((trf % 1024) == 0) {
				trf = trf/1024;
				unit = "GB";
			}
			return trf + unit;
		}
	}
	
	public static String getTrafficAsDoubleString(Long longTraffic) {
		// Unlike getTrafficAsString, values are scaled while at least 1024 and shown with two
		// decimals: 1536 gives "1.50MB" with a locale-dependent decimal sign.
		double traffic = longTraffic != null ? longTraffic : -1;
		if (traffic == -1) {
			return "";
		} else {
			String unit = "KB";
			if (traffic / 1024 >= 1) {
				traffic = traffic/1024;
				unit = "MB";
			}
			if (traffic / 1024 >= 1) {
				traffic = traffic/1024;
				unit = "GB";
			}
			return String.format("%1$.2f%2$s", traffic, unit);
		}
	}
	
	public static String fixMac(String mac) {
		mac = mac != null ? mac.trim() : null;
		if (mac != null) {
			StringBuilder mac_sb = new StringBuilder(mac);

			// Input is padded with zeros to 12 characters, then a colon is put after every two,
			// giving 17 characters; "0011223344" becomes "00:11:22:33:44:00". Input that already
			// has colons is not normalized.
			while(mac_sb.length() < 12){
				mac_sb.append("0");
			}

			mac = mac_sb.toString();
			mac_sb = new StringBuilder(mac);
			
			int idx = 2;
			while(mac_sb.length() < 17){
				mac_sb.insert(idx, ":");
				idx += 3;
			}

			return mac_sb.toString();
		} else {
			return null;
		}
	}

}
