package com.braritro.framework.util.client;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;

public class StringUtil {
	private static final String UTF_8 = "utf-8";//$NON-NLS-1$
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/**
	 * Checks that the string fits into the given length in UTF-8 bytes.
	 */
	public static boolean checkStringLength(String string, int length) throws UnsupportedEncodingException {
		// A null string throws NullPointerException. The limit counts UTF-8 bytes, not chars, so
		// "é" counts as 2.
		return string.getBytes(UTF_8).length <= length;
	}

	/**
	 * Return string text as hex.
	 */
	public static String stringToHex(String text, String encoding) throws UnsupportedEncodingException {
		byte[] textAsBytes = text.getBytes(encoding);
		StringBuilder buf = new StringBuilder();
		for (byte textAsByte : textAsBytes) {
			// Each byte becomes exactly two uppercase hex digits, including negative bytes, so "A"
			// in UTF-8 gives "41".
			buf.append(String.format("%1$02X", textAsByte)); //$NON-NLS-1$
		}
		return buf.toString();
	}

	/**
	 * Returns string with specific length in bytes.
	 */
	public static String subString(String string, int length) throws UnsupportedEncodingException {
		byte[] buffer = string.getBytes(UTF_8);

		if (buffer.length > length) {
			// Cutting at a byte count can split a multi-byte character, so the cut moves back to
			// the first byte of that character.
			while (length > 0 && (buffer[length] & 0xC0) == 0x80) {
				length--;
			}
			return new String(buffer, 0, length, UTF_8);
		} else {
			return string;
		}
	}
	
	/**
	 * This functions normalize the string, to be used in SQL query. It doubles
	 * single quotes (') that are not already doubled.
	 */
	public static String normalizeString(String str) {
		if (str == null) {
			return null;
		}
		String result = EMPTY_STRING;
		boolean apostrophe = false;
		// The flag tracks an unpaired quote. A second quote in a row clears it, so "''" stays as
		// it is, while a lone quote gets one extra quote before the next character.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\'') {
				apostrophe = !apostrophe;
			} else {
				if (apostrophe) {
					apostrophe = false;
					result = result + '\'';
				}
			}
			result = result + c;
		}
		// Handles a single quote at the very end of the input, which has no following character to
		// trigger the doubling.
		if (apostrophe) {
			result = result + '\'';
		}
		return result;
	}

	/**
	 * Checks emptiness of a string
	 * 
	 * @param string
	 *          the string that need to be checked
	 * @return true if string is empty.
	 */
	public static boolean isEmpty(String string) {
		// Whitespace-only strings also count as empty.
		return string == null || string.trim().length() == 0;
	}

	/**
	 * Returns a buffer of spaces (0x20) of the given length.
	 */
	public static byte[] fillEmptyResult(int length) {
		byte[] res = new byte[length];
		Arrays.fill(res, (byte) 0x20);
		return res;
	}

	/**
	 * Formats string to the given length, cutting it if longer.
	 * Attaches Empty chars to left.
	 */
	public static String formatStringRight(String str, int length, String emptyChar) throws UnsupportedEncodingException {
		// An empty input gives all spaces, whatever emptyChar is. A null input throws.
		if (str.equals(EMPTY_STRING)) {
			return new String(fillEmptyResult(length));
		}

		if (str.length() > length) {
			str = str.substring(0, length);
		}

		// If emptyChar is longer than one char, the result can overrun the length. If it is empty,
		// this loop never ends.
		while (str.length() < length) {
			str = emptyChar + str;
		}
		return str;
	}

	/**
	 * Formats string to the given length, cutting it if longer.
	 * Attaches Empty chars to right.
	 */
	public static String formatStringLeft(String str, int length, String emptyChar) throws UnsupportedEncodingException {
		if (str.equals(EMPTY_STRING)) {
			return new String(fillEmptyResult(length));
		}

		if (str.length() > length) {
			str = str.substring(0, length);
		}

		// Same padding rule as formatStringRight, with the pad added on the right.
		while (str.length() < length) {
			str = str + emptyChar;
		}
		return str;
	}

	/**
	 * Writes a list in string, separated by commas
	 */
	public static String listToString(Collection<?> list) {
		return listToString(list, ", "); //$NON-NLS-1$
	}

	/**
	 * Writes a list in string, separated by the given separator
	 */
	public static String listToString(Collection<?> list, String separator) {
		StringBuilder builder = new StringBuilder();

		for (Object value : list) {
			if (builder.length() > 0) {
				builder.append(separator);
			}

			// A null element throws NullPointerException.
			builder.append(value.toString());
		}

		return builder.toString();
	}

	private static class DecomposedNumber implements Comparable<DecomposedNumber> {
		String prefix;
		/**
		 * Stays MIN_VALUE when no digits are present, so such values sort before any numbered
		 * value that has the same prefix.
		 */
		int num = Integer.MIN_VALUE;
		String suffix;

		@Override
		public int compareTo(DecomposedNumber o) {
			// Ordering is by prefix text, then numeric part, then suffix text. For example, "A9"
			// sorts before "A10".
			int result = prefix.compareTo(o.prefix);

			if (result == 0) {
				result = Integer.compare(num, o.num);
			}

			return (result == 0) ? suffix.compareTo(o.suffix) : result;
		}
	}

	/**
	 * Splits a string into leading non-digits, the first run of digits, and the rest. For example,
	 * "B12a" gives "B", 12 and "a". Returns null when the string is null or blank.
	 */
	private static DecomposedNumber decomposeNumber(String num) {
		if (isEmpty(num)) {
			return null;
		}

		DecomposedNumber n = new DecomposedNumber();

		StringBuilder buf = new StringBuilder();
		int i;
		for (i = 0; i < num.length() && !Character.isDigit(num.charAt(i)); i++) {
			buf.append(num.charAt(i));
		}
		n.prefix = buf.toString();

		buf = new StringBuilder();
		for (; i < num.length() && Character.isDigit(num.charAt(i)); i++) {
			buf.append(num.charAt(i));
		}
		if (buf.length() > 0) {
			// A digit run past Integer.MAX_VALUE makes this throw NumberFormatException.
			n.num = Integer.parseInt(buf.toString());
		}

		buf = new StringBuilder();
		for (; i < num.length(); i++) {
			buf.append(num.charAt(i));
		}
		n.suffix = buf.toString();

		return n;
	}

	/**
	 * Compares two numbers that are in string format
	 * 
	 * @return 0, if numbers are equals <br/>
	 *         positive, if numberOne > numberTwo <br/>
	 *         negative, if numberOne < numberTwo
	 */
	public static int compareNumbers(String numberOne, String numberTwo) {
		DecomposedNumber n1 = decomposeNumber(numberOne);
		DecomposedNumber n2 = decomposeNumber(numberTwo);

		// Null or blank values sort before any non-empty value.
		if (n1 == null) {
			if (n2 == null) {
				return 0;
			}
			return -1;
		}
		if (n2 == null) {
			return 1;
		}

		return n1.compareTo(n2);
	}

}
