package com.braritro.framework.web.impl;

import com.braritro.framework.client.impl.AbstractSessionManager;
import com.braritro.framework.web.base.WebOperation;
import com.braritro.framework.web.base.WebSessionManager;
import com.braritro.framework.web.base.WebUIModule;

import java.util.ArrayList;

import javax.transaction.RollbackException;
import javax.transaction.SystemException;

/**
 * An abstract implementation of WebSessionManager. Provides implementation for intializing the framework WebUIModules.
 */
public abstract class AbstractWebSessionManager extends AbstractSessionManager
		implements WebSessionManager {

	protected AbstractWebSessionManager() throws SystemException,
			RollbackException {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.braritro.framework.web.base.WebSessionManager#getRegisterWebOperation(java.lang
	 * .String)
	 */
	public WebOperation getRegisterWebOperation(String className) {
		return (WebOperation) registeredOperations.get(className);
	}

	/**
	 * Loads and initializes the client application's modules
	 */
	public void loadFrameworkComponents() {
		// Any exception from loading or initialization is only printed, so the application
		// continues with whatever modules were set up before the failure.
		try {
			loadFrameworkComponentsHelper();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFrameworkComponentsHelper() throws Exception {
		onBeforeComponentsLoad();
		ArrayList<String> moduleNames = getClientModuleClassNamesForInit();

		// First loop instantiates all the modules and records their allowed
		// operations and workareas.
		for (int i = 0; i < moduleNames.size(); i++) {
			String moduleName = moduleNames.get(i);
			// Each name must denote a public class with a no-argument constructor implementing
			// WebUIModule; any failure aborts the rest of the load.
			WebUIModule module = (WebUIModule) Class.forName(moduleName)
					.newInstance();
			frameworkModules.add(module);
			moduleOperations.put(moduleName,
					getAllowedOperationNames(module));
			moduleWorkareas.put(moduleName,
					getAllowedWorkareaNames(module));
		}

		// Hook that lets the subclass examine the instantiated modules before
		// the initialization starts.
		onAfterComponentsLoad();

		onBeforeComponentsInit();
		// This is the first phase of the initialization, which starts the
		// initialization of every module.
		for (int i = 0; i < frameworkModules.size(); i++) {
			WebUIModule module = (WebUIModule) frameworkModules.get(i);
			module.beginInitialization();
		}

		// This is the second phase of the initialization, repeated until every
		// module reports its operations and workareas as initialized.
		boolean iterateAgain = false;
		// Repeats full passes until one pass has every module report both operations and workareas
		// initialized; a module that never does so keeps this loop running forever.
		do {
			iterateAgain = false;
			for (int i = 0; i < frameworkModules.size(); i++) {
				WebUIModule m = (WebUIModule) frameworkModules
						.get(i);
				// Both calls run on every module each pass, even after an earlier module has
				// already forced another pass.
				if (!m.initializeOperations())
					iterateAgain = true;
				if (!m.initializeWorkareas())
					iterateAgain |= true;
			}
		} while (iterateAgain);

		// This is the third phase, in which every module finalizes its
		// initialization.
		for (int i = 0; i < frameworkModules.size(); i++) {
			WebUIModule module = (WebUIModule) frameworkModules.get(i);
			module.finalizeInitialization();
		}

		onAfterComponentsInit();
	}
}
