/*
 * Checks how the session manager shares a remote RoleManager between owners: one bean is created,
 * every owner gets it, and the bean is removed only when the last owner releases it, as the shared
 * JBossServer's event log shows. An unknown name fails with the naming lookup's own exception.
 */
package com.braritro.framework.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.braritro.examples.ExampleApplication;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.SessionManager;
import com.braritro.framework.enterprise.client.dto.RoleDTO;
import com.braritro.framework.enterprise.client.session.RoleManager;
import com.braritro.framework.enterprise.client.session.RoleManagerHome;

import java.util.Arrays;

import javax.naming.NameNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.jboss.JBossServer;

/** F5: the session manager hands out remote managers from the application server and releases them. */
public class SessionManagerTest {

	private JBossServer server;

	@Before
	public void startServer() throws Exception {
		server = JBossServer.shared();
		server.events.clear();
		new ExampleApplication().startApplication();
		ClientApplication.sessionManager().getConnectionProperties().setConnectionURL(server.getProviderURL());
	}

	@After
	public void stopServer() throws Exception {
		// Closes the session manager after each test, since the next test starts the application
		// again against the same shared server.
		ClientApplication.sessionManager().close();
	}

	@Test
	public void managerIsCreatedSharedByOwnersAndRemovedAfterTheLastOne() throws Exception {
		SessionManager session = ClientApplication.sessionManager();
		Object window = new Object();
		Object dialog = new Object();
		RoleManager roles = session.getManager(RoleManagerHome.JNDI, window);
		assertSame(roles, session.getManager(RoleManagerHome.JNDI, dialog));
		RoleDTO billing = new RoleDTO();
		billing.setName("billing");
		roles.modifyRole(billing);
		assertEquals("[billing]", roles.getAllRoles().toString());
		session.releaseManagers(window);
		// After the first release the log has no removal yet, because dialog still holds the
		// manager.
		assertEquals(Arrays.asList("create RoleManager", "RoleManager.modifyRole billing", "RoleManager.getAllRoles"), server.events);
		session.releaseManagers(dialog);
		// Releasing the last owner adds the removal as the fourth event.
		assertEquals("remove RoleManager", server.events.get(3));
		try {
			session.getManager("NoSuchManager", window);
			fail("unknown manager handed out");
		} catch (NameNotFoundException ex) {
			assertEquals("NoSuchManager not bound", ex.getMessage());
		}
	}
}
