/*
 * Drives one OperationAdapter that reads roles inside a client transaction and records in seen
 * every listener callback and the transaction's completion status, in the order they fire. The
 * shared JBossServer logs the server side (begin, bean calls, commit or rollback, bean removal),
 * so each test checks both sides. JUnit builds a new instance per test, so seen, readRoles and its
 * listener are fresh each time.
 */
package com.braritro.framework.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braritro.examples.ExampleApplication;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.KeyValueMap;
import com.braritro.framework.client.base.Operation;
import com.braritro.framework.client.base.OperationListener;
import com.braritro.framework.client.base.PerformResult;
import com.braritro.framework.client.exception.PerformRollbackException;
import com.braritro.framework.enterprise.client.session.RoleManager;
import com.braritro.framework.enterprise.client.session.RoleManagerHome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.junit.Before;
import org.junit.Test;

import stubs.jboss.JBossServer;

/** F6: an operation runs in a client transaction, with its listeners, committing or rolling back. */
public class OperationTest {

	private JBossServer server;
	private final List<String> seen = new ArrayList<String>();

	/** Reads the roles in a transaction; the listener refuses an input of "refuse". */
	private final OperationAdapter readRoles = new OperationAdapter() {
		@Override
		protected Object execute(Object value) throws Exception {
			// The transaction starts before the bean is fetched, so the bean call runs inside it;
			// releasing the manager here does not remove the bean yet, as the server logs the
			// removal only after the commit or rollback.
			beginTransaction(value, true);
			RoleManager roles = ClientApplication.sessionManager().getManager(RoleManagerHome.JNDI, this);
			roles.getAllRoles();
			ClientApplication.sessionManager().releaseManagers(this);
			return value;
		}
	};

	@Before
	public void startApplication() throws Exception {
		server = JBossServer.shared();
		server.events.clear();
		new ExampleApplication().startApplication();
		ClientApplication.sessionManager().getConnectionProperties().setConnectionURL(server.getProviderURL());
		readRoles.addOperationListener(new OperationListener() {
			public void beforeTransactionBegin(Operation operation, Object input) {
				seen.add("beforeTransactionBegin " + input);
			}

			public void afterTransactionBegin(Operation operation, Object input) {
				seen.add("afterTransactionBegin " + input);
			}

			public void afterTransactionCommit(Operation operation, Object output) {
				// Snapshots the server log at commit time, which lets the commit test see the
				// whole server sequence, removal included.
				seen.add("afterTransactionCommit " + output + ", server: " + server.events);
			}

			public Object operationInvoked(Operation operation, Object input, KeyValueMap extra) {
				seen.add("operationInvoked " + input);
				return null;
			}

			public void operationPerformed(Operation operation, PerformResult result) throws PerformRollbackException {
				seen.add("operationPerformed " + result.getResult());
				// An input of "refuse" ends as a rollback through the exception the framework
				// expects; "crash" throws an unexpected one.
				if ("refuse".equals(result.getResult())) {
					throw new PerformRollbackException();
				}
				if ("crash".equals(result.getResult())) {
					throw new IllegalStateException("crash");
				}
			}

			public void operationCompleted(Operation operation, PerformResult result) {
				seen.add("operationCompleted " + (result == null ? null : result.getResult()));
			}
		});
		// Registered on the current client transaction, so its outcome shows in seen between
		// operationPerformed and the commit callback.
		ClientTransactionManager.getTransaction().registerSynchronization(new Synchronization() {
			public void beforeCompletion() {
			}

			public void afterCompletion(int status) {
				seen.add("afterCompletion " + (status == Status.STATUS_COMMITTED ? "committed" : "rolled back"));
			}
		});
	}

	@Test
	public void commitsThenRunsTheSynchronizations() {
		PerformResult result = readRoles.perform("roles");
		assertTrue(result.isSuccessful());
		assertEquals(Arrays.asList("operationInvoked roles", "beforeTransactionBegin roles", "afterTransactionBegin roles",
				"operationPerformed roles", "afterCompletion committed",
				"afterTransactionCommit roles, server: [begin, create RoleManager, RoleManager.getAllRoles, commit, remove RoleManager]",
				"operationCompleted roles"), seen);
	}

	@Test
	public void rollsBackOnPerformRollbackException() {
		PerformResult result = readRoles.perform("refuse");
		assertFalse(result.isSuccessful());
		assertEquals(Arrays.asList("begin", "create RoleManager", "RoleManager.getAllRoles", "rollback", "remove RoleManager"), server.events);
		// Entries 0 to 3 match the commit case; after them comes the rolled-back status, and
		// operationCompleted gets a null result.
		assertEquals(Arrays.asList("afterCompletion rolled back", "operationCompleted null"), seen.subList(4, 6));

		server.events.clear();
		// Whether or not perform lets the crash out, the server must show the same rollback.
		try {
			readRoles.perform("crash");
		} catch (IllegalStateException expected) {
		}
		assertEquals(Arrays.asList("begin", "create RoleManager", "RoleManager.getAllRoles", "rollback", "remove RoleManager"), server.events);
	}
}
