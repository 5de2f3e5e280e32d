/*
 * Installer failure built from another exception, taking its message and unwrapped cause.
 */
package com.braritro.framework.client.exception;

public class InstallerException extends com.braritro.framework.client.exception.BrariTroException {
	
    public InstallerException(java.lang.Exception ex) {
		super(ex);
	}

}
