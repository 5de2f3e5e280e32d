package com.braritro.powerpro.internet.client;

import com.braritro.framework.client.context.ClientContextFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.braritro.powerpro.internet.client.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Връща локализираната версия на подадения ключ
	 * за езика на текущия клиентски контекст
	 * @param key ключа в ResourceBundle документите
	 * @return локализираният стринг или ключът, ограден с '!', ако липсва
	 */
	public static String getString(String key) {
		// The bundle is looked up on every call so that it follows the locale of the current
		// client context.
		ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, 
				ClientContextFactory.getClientContext().getLocale());
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned wrapped in '!' instead of throwing, so gaps show up in the
			// UI.
			return '!' + key + '!';
		}
	}
}
