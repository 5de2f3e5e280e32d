/*
 * Looks up crm client texts in a resource bundle for the locale of the current client context.
 */
package com.braritro.powerpro.crm.client;

import com.braritro.framework.client.context.ClientContextFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.braritro.powerpro.crm.client.messages"; //$NON-NLS-1$

  private Messages() {
  }

  public static String getString(String key) {
    // The bundle is fetched outside the try, so a missing bundle itself still throws.
    ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, ClientContextFactory.getClientContext().getLocale());

    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key yields the key between exclamation marks: "title" gives "!title!".
      return '!' + key + '!';
    }
  }
}
