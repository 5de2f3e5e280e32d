/*
 * Looks up localized address labels, loading the bundle on every call with the locale of the
 * current client context.
 */
package com.braritro.powerpro.address.client;

import com.braritro.framework.client.context.ClientContextFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.braritro.powerpro.address.client.messages"; //$NON-NLS-1$

  private Messages() {
  }

  public static String getString(String key) {
    ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, ClientContextFactory.getClientContext().getLocale());

    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key gives the key wrapped in exclamation marks, for example "!AddressUtils.1!",
      // instead of an exception.
      return '!' + key + '!';
    }
  }
}
