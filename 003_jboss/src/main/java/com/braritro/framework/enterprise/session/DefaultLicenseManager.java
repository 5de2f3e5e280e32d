package com.braritro.framework.enterprise.session;

import com.braritro.framework.enterprise.client.ModuleLicense;
import com.braritro.framework.enterprise.client.exception.LicenseException;

import javax.sql.DataSource;

/**
 * STAND-IN for the licence store, which is not part of this tree. It ALWAYS refuses:
 * getModuleLicense throws LicenseException for every module, so no key, setting or date lets a
 * user past the login module's licence check; only that module's own exemptions get through.
 */
public class DefaultLicenseManager {

    /**
     * The data source is not used, and each call returns a new instance.
     */
    public static DefaultLicenseManager getInstance(DataSource dataSource) {
        return new DefaultLicenseManager();
    }

    /**
     * Always throws, for every module id, so no caller ever receives a licence from here.
     */
    public ModuleLicense getModuleLicense(String moduleId) throws LicenseException {
        throw new LicenseException("No licence for module " + moduleId
                + ": the licence store stand-in refuses every licence");
    }
}
