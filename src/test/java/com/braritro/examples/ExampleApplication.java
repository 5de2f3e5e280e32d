/*
 * Starts a client application whose session manager does nothing on login or relogin, offers no
 * client modules, operations or work areas, and prints exceptions. The manager is handed to the
 * ClientApplication constructor. startApplication then registers this instance with
 * ClientApplicationFactory. Until that call the instance is built but not registered there.
 */
package com.braritro.examples;

import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.ClientApplicationFactory;
import com.braritro.framework.client.base.ClientModule;
import com.braritro.framework.client.impl.AbstractSessionManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The smallest client application: it installs itself and keeps a session manager with no login;
 * the server it talks to is set through its connection properties.
 */
public class ExampleApplication extends ClientApplication {

	public ExampleApplication() throws Exception {
		// The session manager is created before the application itself and passed in, so it exists
		// from construction on.
		super(new LocalSessionManager());
	}

	@Override
	public void startApplication() {
		ClientApplicationFactory.setClientApplication(this);
	}

	static class LocalSessionManager extends AbstractSessionManager {

		LocalSessionManager() throws Exception {
		}

		@Override
		protected void doLogin(String userName, char[] password) {
		}

		@Override
		public void reLogin(char[] password) {
		}

		@Override
		public List<String> getClientModuleClassNamesForInit() {
			// No client module class names are offered for initialisation.
			return Collections.emptyList();
		}

		@Override
		public Set<String> getAllowedOperationNames(ClientModule module) {
			return Collections.emptySet();
		}

		@Override
		public Set<String> getAllowedWorkAreaNames(ClientModule module) {
			return Collections.emptySet();
		}

		@Override
		protected Object getFromExternalCache(String managerName) {
			// No external cache is kept, so every lookup gives null.
			return null;
		}

		@Override
		public void initialize() {
		}

		@Override
		public <T> T getLoggedEntity() {
			// With no login there is no logged entity.
			return null;
		}

		@Override
		public void processException(Throwable ex) {
			// Exceptions passed here are only printed to standard error.
			ex.printStackTrace();
		}

		@Override
		public void connectionLost() {
		}

		@Override
		public void connectionRestored() {
		}

		@Override
		public boolean connectionClosed() {
			// The connection is never reported as closed.
			return false;
		}
	}
}
