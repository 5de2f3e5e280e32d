/*
 * Turns rate strings such as "1.5mbit" into bits per second and checks them against six units.
 * Both public methods split the text through convertToParts, then look the unit up in speedUnits.
 * validateSpeed accepts only a number that parses, followed by an empty unit or one that matches a
 * listed name exactly, case included.
 */
package com.braritro.powerpro.lan;

import com.braritro.framework.util.client.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FlowSpeed {

	/**
	 * List positions drive the switch in convertToBit, so reordering entries changes conversions.
	 */
	private static final List<String> speedUnits = new ArrayList<String>() {
		{
			add("bps");
			add("kbps");
			add("mbps");
			add("kbit");
			add("mbit");
			add("gbit");
		}
	};

	public static final String hintText = "<html><body>" +
			"All parameters accept a floating point number, possibly followed by a unit.<p>" +
			"Bandwidths or rates can be specified in:" +
			"<dl compact>" +
			"<dt>kbps<dd>Kilobytes per second" +
			"<dt>mbps<dd>Megabytes per second" +
			"<dt>kbit<dd>Kilobits per second" +
			"<dt>mbit<dd>Megabits per second" +
			"<dt>gbit<dd>Gigabit per second" +
			"<dt>bps or a bare number<dd>Bytes per second" +
			"</dl>" +
			"</body></html>";

	static class SpeedParts {
		final String numericValue;
		final String speed;

		public String getNumericValue() {
			return numericValue;
		}

		public String getSpeed() {
			return speed;
		}

		public SpeedParts(String numericValue, String speed) {
			super();
			this.numericValue = numericValue;
			this.speed = speed;
		}
	};

	/**
	 * Byte units scale by 8 and powers of 1024, bit units by powers of 1000: "2kbps" gives 16384
	 * and "1.5mbit" gives 1500000. A string with no digits makes parseDouble throw
	 * NumberFormatException.
	 */
	public static long convertToBit(String speed) {
		SpeedParts parts = convertToParts(speed);
		double value = Double.parseDouble(parts.getNumericValue());
		speed = parts.getSpeed();
		if (StringUtil.isEmpty(speed) || speedUnits.indexOf(speed) == 0)
			return Math.round(value * 8.0);
		switch (speedUnits.indexOf(speed)) {
			case 1:
				return Math.round(value * 1024 * 8);
			case 2:
				return Math.round(value * 1024 * 1024 * 8);
			case 3:
				return Math.round(value * 1000);
			case 4:
				return Math.round(value * 1000 * 1000);
			case 5:
				return Math.round(value * 1000 * 1000 * 1000);
		}
		// Only an unlisted unit, such as " kbit" with a space, gets here, and the number comes
		// back unscaled.
		return Math.round(value);
	}

	private static SpeedParts convertToParts(String speed) {
		StringBuilder numericPart = new StringBuilder();
		StringBuilder speedPart = new StringBuilder();
		for (int i = 0; i < speed.length(); i++) {
			// Digits and dots are collected wherever they sit, so "1k2bps" splits into "12" and
			// "kbps".
			if (Character.isDigit(speed.charAt(i)) || speed.charAt(i) == '.') {

				numericPart.append(speed.charAt(i));
				continue;
			}
			speedPart.append(speed.charAt(i));
		}

		return new SpeedParts(numericPart.toString(), speedPart.toString());

	}

	public static boolean validateSpeed(String speed) {
		SpeedParts parts = convertToParts(speed);
		try {
			Double.parseDouble(parts.getNumericValue());
		} catch (NumberFormatException e) {
			return false;
		}
		return StringUtil.isEmpty(parts.getSpeed()) || speedUnits.contains(parts.getSpeed());
	}

}
