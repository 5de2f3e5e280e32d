/*
 * Looks up localized client message strings by key, using the client context locale.
 */
package com.braritro.powerpro.billingservice.client;

import com.braritro.framework.client.context.ClientContextFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.braritro.powerpro.billingservice.client.messages";

	private Messages() {
	}

	public static String getString(String key) {
        // The bundle is fetched on every call, so a locale change in the client context applies to
        // the next lookup.
        ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, ClientContextFactory.getClientContext().getLocale());

        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in '!', e.g. "title" gives "!title!", instead of
            // throwing.
            return '!' + key + '!';
        }
    }
}
