/*
 * Looks up localized message text by key in a resource bundle chosen by the client context's
 * locale.
 */
package com.braritro.powerpro.service.client;

import com.braritro.framework.client.context.ClientContextFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.braritro.powerpro.service.client.messages"; //$NON-NLS-1$

    private Messages() {
    }

    public static String getString(String key) {
        // The bundle is fetched on each call, so the locale current at call time is used.
        ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME,ClientContextFactory.getClientContext().getLocale());
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, so title becomes !title!.
            return '!' + key + '!';
        }
    }
}
