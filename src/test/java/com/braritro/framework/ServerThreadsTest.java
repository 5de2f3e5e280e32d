/*
 * Checks that ServerTimerTask, ServerThreadRunner and ServerThreadRunnable take the JBoss security
 * context that is current when they are built, and run their work under it rather than under the
 * context of the thread that runs them. Work is made under anna and under boris, and the context
 * is cleared before any of it starts. A latch waits for the two jobs that run on other threads.
 * Afterwards the reused pool thread is checked to hold no context.
 */
package com.braritro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;

import org.jboss.security.SecurityContext;
import org.jboss.security.SecurityContextAssociation;
import org.jboss.security.SecurityContextFactory;
import org.jboss.security.SimplePrincipal;
import org.junit.Test;

/** Job F14: a server thread, runnable and timer task run their work as the user who made them. */
public class ServerThreadsTest {

	@Test
	public void theWorkRunsAsTheUserWhoMadeItAndThePoolThreadIsLeftWithoutAContext() throws Exception {
		Map<String, String> ranAs = new ConcurrentHashMap<String, String>();
		// Counts down for the timer task and the thread only; the runnable is waited for through
		// Future.get.
		CountDownLatch ran = new CountDownLatch(2);
		ExecutorService pool = Executors.newSingleThreadExecutor();
		Timer timer = new Timer(true);
		try {
			pool.submit(() -> { }).get(); // the pool thread exists before anybody logs in
			SecurityContextAssociation.setSecurityContext(login("anna"));
			ServerTimerTask task = new ServerTimerTask() {
				@Override
				protected void doRun() {
					ranAs.put("timer task", user());
					ran.countDown();
				}
			};
			ServerThreadRunner thread = new ServerThreadRunner(() -> {
				ranAs.put("thread", user());
				ran.countDown();
			}, "worker");
			// Switching user here shows that the timer task and the thread, made just before, keep
			// anna.
			SecurityContextAssociation.setSecurityContext(login("boris"));
			ServerThreadRunnable runnable = new ServerThreadRunnable() {
				@Override
				protected void doRun() {
					ranAs.put("runnable", user());
				}
			};
			// With the context cleared before anything starts, any user seen inside the work can
			// only come from what each object captured.
			SecurityContextAssociation.clearSecurityContext();

			timer.schedule(task, 10);
			thread.start();
			pool.submit(runnable).get();
			// Five seconds covers the 10 ms timer delay and the thread start.
			assertTrue(ran.await(5, TimeUnit.SECONDS));
			assertEquals("anna", ranAs.get("timer task"));
			assertEquals("anna", ranAs.get("thread"));
			assertEquals("boris", ranAs.get("runnable"));
			// A null context on the pool thread, after the runnable ran there, shows it left no
			// context behind.
			assertNull(pool.submit(SecurityContextAssociation::getSecurityContext).get());
		} finally {
			timer.cancel();
			pool.shutdown();
			// The test thread's context is cleared even when an assertion fails.
			SecurityContextAssociation.clearSecurityContext();
		}
	}

	private static SecurityContext login(String user) throws Exception {
		return SecurityContextFactory.createSecurityContext(new SimplePrincipal(user), "secret", new Subject(), "powerpro");
	}

	private static String user() {
		SecurityContext context = SecurityContextAssociation.getSecurityContext();
		// Gives null instead of throwing when the thread has no context.
		return context == null ? null : context.getUtil().getUserPrincipal().getName();
	}
}
