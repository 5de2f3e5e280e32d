/*
 * Checks that the context activated on the client thread, not the factory's default, is what a
 * remote bean call carries; the shared JBossServer records the account, locale and report queue
 * the bean saw. Opening the callback queue puts a REPORT_QUEUE value into the context and closing
 * it takes it out again.
 */
package com.braritro.framework.client.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braritro.examples.ExampleApplication;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.SessionManager;
import com.braritro.framework.logger.client.session.LoggerManagerRemote;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

import stubs.jboss.JBossServer;

/** F8: the client context goes with each call to a bean and is the current one while the bean runs. */
public class ClientContextTest {

	@After
	public void defaultFactory() {
		// Resets the process-wide factory so later tests get the default one.
		ClientContextFactory.setClientContextFactory(null);
	}

	@Test
	public void contextTravelsWithTheCall() throws Exception {
		JBossServer server = JBossServer.shared();
		server.startBroker();
		server.events.clear();
		new ExampleApplication().startApplication();
		SessionManager session = ClientApplication.sessionManager();
		session.getConnectionProperties().setConnectionURL(server.getProviderURL());
		ClientContextFactory.setClientContextFactory(new ThreadedClientContextFactory(Locale.ENGLISH));
		ClientContextImpl context = new ClientContextImpl();
		context.setAccount(7);
		context.setLocale(Locale.GERMANY);
		ClientContextFactory.activateContext(context);
		session.openCallbackQueue(message -> {
		});
		try {
			// Read while the queue is open, since closing it clears this value.
			Object reportQueue = context.getContextValue("REPORT_QUEUE");
			session.<LoggerManagerRemote>getManager(LoggerManagerRemote.JNDI, this).getLoggedClassNames();
			session.releaseManagers(this);
			// Locale.GERMANY prints as de_DE, which shows the activated context won over the
			// factory's English default.
			assertEquals(Arrays.asList("LoggerManager.getLoggedClassNames as account 7, locale de_DE, report queue " + reportQueue), server.events);
		} finally {
			session.closeCallbackQueue();
		}
		assertNull(context.getContextValue("REPORT_QUEUE"));
	}
}
