/*
 * Static helper that resolves message keys against the cablemodem client's resource bundle, using
 * the locale of the current client context.
 */
package com.braritro.powerpro.cablemodem.client;

import com.braritro.framework.client.context.ClientContextFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.braritro.powerpro.cablemodem.client.messages"; //$NON-NLS-1$

    private Messages() {
    }

    /**
     * getBundle runs outside the try, so a missing bundle still throws MissingResourceException;
     * only a missing key is caught.
     */
    public static String getString(String key) {
        // looked up on each call so the current client context's locale is used
        ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
            BUNDLE_NAME, ClientContextFactory.getClientContext().getLocale());
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A char plus a String concatenates, so the key title yields "!title!" and leaves the
            // gap visible.
            return '!' + key + '!';
        }
    }
}
