package com.braritro.framework.util.client;

import java.text.DateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * Formats a time in milliseconds as a short date of the default locale.
	 */
	public static String getShortDate(Long millis) {
		// millis must not be null, because unboxing a null throws NullPointerException.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(millis));
	}
}
