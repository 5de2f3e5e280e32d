package com.braritro.framework.web.impl;

import com.braritro.framework.client.base.ClientWorkArea;
import com.braritro.framework.client.base.Operation;
import com.braritro.framework.client.impl.ClientModuleAdapter;
import com.braritro.framework.web.base.WebClientWorkarea;
import com.braritro.framework.web.base.WebUIModule;

/**
 * Base implementation of a web UI module
 * 
 */
public abstract class AbstractWebUIModule extends
		ClientModuleAdapter implements WebUIModule {

	/**
	 * No further configuration required at this stage for the web modules
	 */
	@Override
	public void operationInitialized(Operation op) {

	}

	/**
	 * Web components accept only web workareas
	 */
	@Override
	protected boolean checkWorkarea(ClientWorkArea workarea) {
		// A workarea not implementing WebClientWorkarea is rejected for web modules.
		return (workarea instanceof WebClientWorkarea);
	}
}
