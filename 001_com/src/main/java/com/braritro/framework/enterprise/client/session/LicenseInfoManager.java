package com.braritro.framework.enterprise.client.session;

import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.client.exception.FrameworkException;
import com.braritro.framework.enterprise.client.LicenseFile;
import com.braritro.framework.enterprise.client.ModuleLicense;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/* Session management to update license and get it's current state */
public interface LicenseInfoManager extends EJBObject {

    /* Updates license in an application server  */
    public void updateLicense(LicenseFile licenseFile) throws BrariTroException, RemoteException;

    /* Gets module license */
    public ModuleLicense getModuleLicense(String moduleName) throws BrariTroException, RemoteException;

    /* Return string indication of license state */
    public String getLicenseStateString() throws BrariTroException, RemoteException;

    /* Get machine serial number */
    public String getSerialNumber() throws FrameworkException, RemoteException;
}
