package com.braritro.framework.enterprise.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Licence of one module as the licence store hands it out. The login module reads the entries
 * "expires" (String dd.MM.yyyy or "never") and "demo" (Boolean).
 */
public class ModuleLicense implements Serializable {
    private Map<String, Object> licenseData = new HashMap<String, Object>();

    public Map<String, Object> getLicenseData() {
        // The map itself is returned, so a caller's changes become part of the licence.
        return licenseData;
    }
}
