/*
 * Converts IPv4 and MAC addresses between text and packed long values, checks their text form, and
 * counts network prefix bits. IPv4 parsing runs through ipStringToLong, which ipStringToLong2 and
 * ipWithPortStringToLong wrap. MAC parsing runs through the private macStringToByte, which the
 * public macStringToByte, macStringToLong and checkMac all reach. All methods are static and share
 * no state.
 */
package com.braritro.powerpro.internet.client;

import com.braritro.framework.util.client.StringUtil;
import com.braritro.framework.client.exception.InvalidIPFormatException;

import java.util.StringTokenizer;

public class InternetUtils {

    public static String ipLongToString(long ip) {
        String str = String.format("%1$s.%2$s.%3$s.%4$s",
                ip >> 24,
                (ip >> 16) & 0xFF,
                (ip >> 8) & 0xFF,
                ip & 0xFF
        );
        return str;
    }

    public static String ipLongToString(Long ipl) {
        // A null boxed value gives null rather than an exception.
        if (ipl == null)
            return null;
        return ipLongToString(ipl.longValue());
    }

    public static long ipStringToLong(String str) throws InvalidIPFormatException {
        long ip = 0;

        if (str != null) {
            StringTokenizer tokenizer = new StringTokenizer(str, ".");

            // StringTokenizer merges adjacent dots, so this count covers only non-empty fields.
            if (tokenizer.countTokens() != 4)
                throw new InvalidIPFormatException(str);

            while (tokenizer.hasMoreTokens()) {
                long num;
                try {
                    num = Integer.parseInt(tokenizer.nextToken());
                } catch (NumberFormatException ex) {
                    throw new InvalidIPFormatException(str);
                }

                if (num < 0 || num > 0xFF)
                    throw new InvalidIPFormatException(str);

                // The value is shifted before the OR, so after four rounds the first field sits in
                // bits 24 to 31.
                ip <<= 8;
                ip |= num;

            }
            return ip;

        }
        return 0;
    }

    public static Long ipStringToLong2(String str) throws InvalidIPFormatException {
        // Unlike ipStringToLong, which returns 0 for null, this returns null.
        if (str == null) {
            return null;
        }

        return new Long(ipStringToLong(str));
    }

    public static long macStringToLong(String mac) throws InvalidMacAddress {
        StringTokenizer macTokenizer = new StringTokenizer(mac, ":", false);
        return macStringToLong(macTokenizer, mac);
    }

    /**
     * If there are fewer than six fields, the later entries stay 0, so "1:2" gives {1, 2, 0, 0, 0,
     * 0}.
     */
    public static int[] macStringToByte(String mac) throws InvalidMacAddress {
        StringTokenizer macTokenizer = new StringTokenizer(mac, ":", false);
        return macStringToByte(macTokenizer, mac);
    }

    /**
     * The array needs at least six entries, and each prints as two lowercase hex digits.
     */
    public static String macByteToString(int[] mac) {
        return String.format("%1$02x:%2$02x:%3$02x:%4$02x:%5$02x:%6$02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
    }

    /**
     * Reads up to six hexadecimal fields from the tokenizer; more fields are rejected.
     */
    private static int[] macStringToByte(StringTokenizer macTokenizer, String mac) throws InvalidMacAddress {
        int[] byteMac = new int[6];
        int macToken;
        int index = 0;
        // The bound on index stops the loop at six fields and leaves any extra token for the check
        // after the loop.
        while (macTokenizer.hasMoreTokens() && index < byteMac.length) {
            try {
                macToken = Integer.parseInt(macTokenizer.nextToken(), 16);
            } catch (NumberFormatException ex) {
                throw new InvalidMacAddress(mac);
            }

            // Integer.parseInt accepts a leading sign, so "-1" parses and must be rejected here.
            if (macToken < 0 || macToken > 0xFF) {
                throw new InvalidMacAddress(mac);
            }
            byteMac[index++] = macToken;
        }

        if (macTokenizer.hasMoreTokens()) {
            throw new InvalidMacAddress(mac);
        }

        return byteMac;
    }

    /**
     * Packs six bytes into the low 48 bits with the first field highest, so "03:05:99:11:23:FF"
     * gives 0x0305991123FF.
     */
    private static long macStringToLong(StringTokenizer macTokenizer, String mac) throws InvalidMacAddress {
        long lmac = 0;
        int[] intMac = macStringToByte(macTokenizer, mac);

        for (int i = 0; i < 6; i++) {
            lmac <<= 8;
            lmac |= intMac[i];

        }
        return lmac;
    }

    public static boolean checkIP(String ip, boolean acceptEmpty) {
        if (acceptEmpty && StringUtil.isEmpty(ip))
            return true;
        if (StringUtil.isEmpty(ip))
            return false;
        // A leading or trailing dot would be skipped by the tokenizer, so ".1.2.3.4" would
        // otherwise pass as four fields.
        if (ip.charAt(0) == '.' || ip.charAt(ip.length() - 1) == '.')
            return false;

        StringTokenizer tok = new StringTokenizer(ip, ".");
        if (tok.countTokens() != 4)
            return false;
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();

            try {
                int i = Integer.parseInt(token);
                if (i < 0 || i > 255)
                    return false;
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the text from the lowest byte upward by prepending each byte. A colon goes in front
     * of the first five bytes only, and bits above 48 are ignored; 0xFD11012243 gives
     * "00:fd:11:01:22:43".
     */
    public static String macLongToString(long mac) {
        String strMac = "";
        for (int i = 0; i < 6; i++) {
            String macToken = String.format("%1$02x", mac & 0xFF);

            strMac = macToken + strMac;
            mac >>= 8;

            if (i < 5) {
                strMac = ":" + strMac;
            }
        }

        return strMac;
    }

    /**
     * This path needs exactly six fields, whereas macStringToByte on its own accepts fewer. A null
     * address returns false unless the empty case has already returned.
     */
    public static boolean checkMac(String macAddress, boolean canBeEmpty) {
        if (canBeEmpty && StringUtil.isEmpty(macAddress))
            return true;

        if (macAddress != null) {
            StringTokenizer macTokenizer = new StringTokenizer(macAddress, ":", false);
            if (macTokenizer.countTokens() != 6) {
                return false;
            }

            try {
                // countTokens does not consume tokens, so the tokenizer passed in still starts at
                // the first field.
                macStringToLong(macTokenizer, macAddress);
            } catch (InvalidMacAddress ex) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets every host bit, meaning those that are zero in the mask, subtracts the address, and
     * halves the result until it reaches zero to count host bits; the result is 32 minus that
     * count. With address 0xC0A80A00 and mask 0xFFFFFF00, tmp is 255, it halves 8 times, and the
     * result is 24.
     */
    public static int calcualateMaskFields(long netAddress, long netMask) {
        int maskBits = 0;
        long tmp;
        tmp = ((netAddress | (netMask ^ 0xFFFFFFFFL)) - netAddress);
        while (tmp > 0) {
            tmp /= 2;
            maskBits++;
        }

        return 32 - maskBits;
    }

    public static long ipWithPortStringToLong(String ipstr) throws InvalidIPFormatException {
        try {
            long ipLong = 0;
            int index = ipstr.indexOf("/");
            ipstr = ipstr.substring(0, index);
            ipLong = ipStringToLong(ipstr);
            return ipLong;
        } catch (Exception e) {
            // A parse error passes through as it is, so it is not wrapped a second time.
            if (e instanceof InvalidIPFormatException)
                throw (InvalidIPFormatException) e;

            throw new InvalidIPFormatException(e);
        }
    }

}
