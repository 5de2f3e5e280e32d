/*
 * Starts a non-daemon thread in the injected main thread group once construction finishes. After a
 * ten-second pause it registers one fixed lease with the injected lease manager, or returns
 * without registering if the pause is interrupted.
 */
package com.braritro.powerpro.gateway.test;

import com.braritro.powerpro.agent.MainThreadGroup;
import com.braritro.powerpro.gateway.ServerProperties;
import com.braritro.powerpro.gateway.lease.LeaseManager;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

public class TestLeaseManager implements Runnable {

	@Inject
	private ServerProperties properties;

	private Thread testThread;

	@Inject
	private LeaseManager leaseManager;

	@Inject
	public void setThreadGroup(MainThreadGroup threadGroup) {
		testThread = new Thread(threadGroup, this, "Syslog listener thread");
		testThread.setDaemon(false);
	}

	@PostConstruct
	public void start() {
		testThread.start();
	}

	@PreDestroy
	public void stopListen() {
	}

	@Override
	public void run() {
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			return;
		}

		leaseManager.registerLease("01:02:03:04:05:06", "192.168.240.10", 100000000L, "1234567890", 10L, 11L, false, null, null, null);
	}

}
