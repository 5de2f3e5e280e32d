package com.braritro.examples;

import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.SessionManager;
import com.braritro.framework.enterprise.client.dto.RoleDTO;
import com.braritro.framework.enterprise.client.session.RoleManager;
import com.braritro.framework.enterprise.client.session.RoleManagerHome;
import com.braritro.powerpro.address.client.dto.CityDTO;

import stubs.jboss.JBossServer;

/**
 * Uses the client library as a client application would: it hands in its own DTO loader and its
 * application, loads and changes a DTO, then calls a manager bean on the application-server stand-in
 * through the session manager. Run it with the README command; the tests are the proof of each job.
 */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		// False: the loader reports that it keeps no cache of its own.
		MemoryLoaderFactory loader = new MemoryLoaderFactory(false);
		loader.storeAddressBook();
		// Must be set before the first DTO lookup, because the lookup below goes through this
		// loader.
		DTOLoaderBase.setLoaderFactory(loader);
		new ExampleApplication().startApplication();

		CityDTO city = DTOLoaderBase.getLoader().findByPrimaryKey(CityDTO.class, 10);
		// Operands are evaluated left to right, so loader.loads already includes whatever
		// getMunicipality loaded.
		System.out.println("loaded city " + city + " of municipality " + city.getMunicipality() + ", loads " + loader.loads);
		// The setter marks the city modified, so the next line prints true.
		city.setName("Sofia-grad");
		System.out.println("renamed to " + city + ": modified " + city.isModified());

		JBossServer server = new JBossServer(0);
		SessionManager session = ClientApplication.sessionManager();
		session.getConnectionProperties().setConnectionURL(server.getProviderURL());
		// Managers are tied to this owner object. releaseManagers with the same object frees the
		// managers got for it.
		Object window = new Object();
		RoleManager roles = session.getManager(RoleManagerHome.JNDI, window);
		// Two roles are written first, so getAllRoles has something to list.
		for (String name : new String[] {"billing", "network"}) {
			RoleDTO role = new RoleDTO();
			role.setName(name);
			roles.modifyRole(role);
		}
		System.out.println("roles from the RoleManager bean: " + roles.getAllRoles());
		session.releaseManagers(window);
		System.out.println("the application server saw: " + server.events);
		// The server is stopped only after its events are printed, so the list is complete.
		server.stop();
	}
}
