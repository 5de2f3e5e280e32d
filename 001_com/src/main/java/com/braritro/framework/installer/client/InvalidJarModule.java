/*
 * Defines a veto exception for an invalid server module; the message names the module when one is
 * given.
 */
package com.braritro.framework.installer.client;

import com.braritro.framework.client.exception.ShortVetoException;

public class InvalidJarModule extends ShortVetoException {
	public InvalidJarModule() {
		super("Invalid server module");
	}

	public InvalidJarModule(String moduleName) {
        super(String.format("Invalid server module: %1$s", moduleName));
	}
}
