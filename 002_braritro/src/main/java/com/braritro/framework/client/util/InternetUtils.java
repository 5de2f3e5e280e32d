/*
 * Parses, checks and formats MAC addresses, and converts traffic amounts between text with a KB,
 * MB or GB suffix and a count in KB. MAC text is normalized first: a dotted form of exactly 14
 * characters is rewritten with colons and dashes become colons; it is then split on colons into at
 * most six hex octets, which can be packed into the low 48 bits of a long. The reverse methods
 * format octets or a long as lowercase colon-separated text. All methods are static and share no
 * state.
 */
package com.braritro.framework.client.util;

import com.braritro.framework.client.exception.InvalidMacAddress;
import com.braritro.framework.util.client.StringUtil;

import java.util.StringTokenizer;

public class InternetUtils
{
    /**
     * getMacTokenizer returns null until invoke has run, so invoke must be called first.
     */
    private static class MacPrepare
    {
	private String mac;
	private StringTokenizer macTokenizer;

	public MacPrepare(String mac)
	{
	    this.mac = mac;
	}

	public String getMac()
	{
	    return mac;
	}

	public StringTokenizer getMacTokenizer()
	{
	    return macTokenizer;
	}

	public MacPrepare invoke()
	{
	    // Fixing mac
	    mac = checkForCiscoFormat(mac);
	    // A null mac already fails with NullPointerException in checkForCiscoFormat.
	    mac = mac.replaceAll("-", ":");

	    // StringTokenizer skips empty groups, so "00::11" yields two tokens, not three.
	    macTokenizer = new StringTokenizer(mac, ":", false);
	    return this;
	}
    }

    /**
     * Example: "00-1A-2B-3C-4D-5E" becomes octets 0x00 to 0x5E and the long 0x001A2B3C4D5E; fewer
     * than six octets are accepted and padded with zero octets, so "01:02" gives 0x010200000000.
     */
    public static long macStringToLong(String mac) throws InvalidMacAddress
    {
	MacPrepare macPrepare = new MacPrepare(mac).invoke();
	return macStringToLong(macPrepare.getMacTokenizer(), macPrepare.getMac());
    }

    public static int[] macStringToByte(String mac) throws InvalidMacAddress
    {
	MacPrepare macPrepare = new MacPrepare(mac).invoke();
	return macStringToByte(macPrepare.getMacTokenizer(), macPrepare.getMac());
    }

    /**
     * Example: "0011.2233.4455" splits into "0011", "2233", "4455", each cut after two characters,
     * giving "00:11:22:33:44:55".
     */
    private static String checkForCiscoFormat(String mac)
    {
	if ((mac.contains(".")) && (mac.length() == 14))
	{
	    StringBuilder sb = new StringBuilder();
	    StringTokenizer macTokenizer = new StringTokenizer(mac, ".", false);
	    while (macTokenizer.hasMoreTokens())
	    {
		if (sb.length() > 0)
		{
		    sb.append(":");
		}
		String s = macTokenizer.nextToken();
		sb.append(s.substring(0, 2)).append(":").append(s.substring(2));
	    }
	    mac = sb.toString();
	}
	return mac;
    }

    /**
     * The array needs at least six elements; each is printed as at least two lowercase hex digits.
     */
    public static String macByteToString(int[] mac)
    {
	return String.format("%1$02x:%2$02x:%3$02x:%4$02x:%5$02x:%6$02x", mac[0], mac[1], mac[2],
		mac[3], mac[4], mac[5]);
    }

    private static int[] macStringToByte(StringTokenizer macTokenizer, String mac)
	    throws InvalidMacAddress
    {
	int macToken;
	int[] byteMac = new int[6];
	int index = 0;
	while ((macTokenizer.hasMoreTokens()) && (index < byteMac.length))
	{
	    try
	    {
		macToken = Integer.parseInt(macTokenizer.nextToken(), 16);
	    } catch (NumberFormatException ex)
	    {
		throw new InvalidMacAddress(mac);
	    }
	    // This range check rejects tokens such as "-1" or "100" that parseInt accepts.
	    if ((macToken < 0) || (macToken > 255))
	    {
		throw new InvalidMacAddress(mac);
	    }
	    byteMac[index++] = macToken;
	}
	// A token still left after six octets means the address has too many groups.
	if (macTokenizer.hasMoreTokens())
	{ // excessive octet
	    throw new InvalidMacAddress(mac);
	}
	return byteMac;
    }

    private static long macStringToLong(StringTokenizer macTokenizer, String mac)
	    throws InvalidMacAddress
    {
	long lmac = 0;
	int intMac[] = macStringToByte(macTokenizer, mac);
	for (int i = 0; i < 6; i++)
	{
	    // After six shifts the first octet sits in bits 40 to 47 and the last in bits 0 to 7.
	    lmac <<= 8;
	    lmac |= intMac[i];
	}
	return lmac;
    }

    /**
     * Takes the low byte first and inserts at the front, so 0x001A2B3C4D5E gives
     * "00:1a:2b:3c:4d:5e"; bits above the low 48 are ignored.
     */
    public static String macLongToString(long mac)
    {
	StringBuilder strMac = new StringBuilder();
	for (int i = 0; i < 6; i++)
	{
	    String macToken = String.format("%1$02x", (mac & 0xff));
	    strMac.insert(0, macToken);
	    mac >>= 8;
	    if (i < 5)
	    {
		strMac.insert(0, ":");
	    }
	}
	return strMac.toString();
    }

    /**
     * Dashes are not converted here, so only colon or dotted forms can pass, and exactly six
     * groups are required, unlike macStringToLong.
     */
    public static boolean checkMac(String macAddress, boolean canBeEmpty)
    {
	if (canBeEmpty && StringUtil.isEmpty(macAddress))
	{
	    return true;
	}
	if (macAddress != null)
	{
	    // Fixing mac
	    macAddress = checkForCiscoFormat(macAddress);
	    StringTokenizer macTokenizer = new StringTokenizer(macAddress, ":", false);
	    if (macTokenizer.countTokens() != 6)
	    {
		return false;
	    }
	    try
	    {
		macStringToLong(macTokenizer, macAddress);
	    } catch (InvalidMacAddress e)
	    {
		return false;
	    }
	    return true;
	} else
	{
	    return false;
	}
    }
    
    /**
     * Converts traffic from string representation in format '<digits>[GB|MB|KB]' to long value in KB.
     * Number part must contain only digits.
     * If format of traffic not correspond to described above, return null.
     * @param text string representation of traffic
     * @return long representation of traffic
     */
    public static Long strTrafficToLong(String text) {
	if(StringUtil.isEmpty(text)) {
	    return null;
	}
	
	Long result = null;
	text = text.trim();
	int idx = 0;
	StringBuilder digits = new StringBuilder();
	StringBuilder suffix = new StringBuilder();
	// Digits are collected until the first non-digit; text starting with a non-digit, or digits
	// with no suffix such as "12", give null, and spaces before the suffix are skipped, so "10 mb"
	// gives 10240.
	loop : for(char c : text.toUpperCase().toCharArray()) {
	    if(!Character.isDigit(c)) {
		if(idx==0) {
		    break loop;
		}
		if(result==null) {
		    // A number too large for a long throws NumberFormatException out of this method.
		    result = Long.parseLong(digits.toString());
		}
		if(!Character.isSpaceChar(c)) {
		    suffix.append(Character.toUpperCase(c));
		}
	    } else {
		digits.append(c);
		idx++;
	    }
	}
	
	if(result!=null) {
	    if("GB".equals(suffix.toString())) {
		result = result*1024*1024;
	    } else if("MB".equals(suffix.toString())) {
		result = result*1024;
	    } else if("KB".equals(suffix.toString())) {
		// already in KB
	    } else {
		return null;
	    }
	}

	return result;
    }

    /**
     * Divides by 1024 while the remainder is zero, at most twice: 1048576 gives "1GB", 1536 gives
     * "1536KB", 0 gives "0GB", and null or -1 gives "unlimited".
     */
    public static String getTrafficAsString(Long traffic) {
	long maxTraffic = traffic != null ? traffic : -1L ;
	if(maxTraffic == -1L ){
	    return "unlimited";	    
	}
	String suffix = "KB";
	if(maxTraffic % 1024L == 0L) {
	    maxTraffic = maxTraffic / 1024L;
	    suffix = "MB";
	}
	if(maxTraffic % 1024L == 0L) {
	    maxTraffic = maxTraffic / 1024L;
	    suffix = "GB";	    
	}
	
	return String.valueOf(maxTraffic) + suffix;
    }
    
    public static String getTrafficAsDoubleString(Long longTraffic) {
        // Example: 1536 becomes 1.5 and is printed as "1.50MB", using the default locale's decimal
        // separator; null or -1 gives an empty string.
        double traffic = longTraffic != null ? longTraffic : -1 ;
	if(traffic == -1 ){
	    return "";	    
	}
	String suffix = "KB";
	if((traffic / 1024.0) >= 1) {
	    traffic = (traffic / 1024.0);
	    suffix = "MB";
	}
	if ((traffic / 1024.0) >= 1) {
	    traffic = (traffic / 1024.0);
	    suffix = "GB";
	}

	return String.format("%1$.2f%2$s", traffic, suffix);
    }

    /**
     * Pads with zeros to 12 characters, then inserts a colon every two characters until the text
     * reaches 17, so "001122" becomes "00:11:22:00:00:00"; text already 17 or more characters long
     * is returned trimmed but otherwise unchanged.
     */
    public static String fixMac(String mac) {
	mac = mac!=null ? mac.trim() : null;
	
	if(mac!=null) {
	    StringBuilder macBuilder = new StringBuilder(mac);
	    while(macBuilder.length()<12) {
		macBuilder.append("0");
	    }
	    mac = macBuilder.toString();
	    StringBuilder macSb = new StringBuilder(mac);
	    int idx=2;
	    while(macSb.length()<17) {
	        macSb.insert(idx, ":");
	        idx+=3;
	    }
	    mac = macSb.toString();
        }
	return mac;
    }
}
