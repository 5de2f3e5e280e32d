package com.braritro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job F14: a server thread and a server timer task run their work. */
public class ServerThreadsTest {

	@Test
	public void aServerThreadAndATimerTaskRunTheirWork() throws Exception {
		CountDownLatch ran = new CountDownLatch(2);
		String[] threadName = new String[1];
		ServerThreadRunner thread = new ServerThreadRunner(() -> {
			threadName[0] = Thread.currentThread().getName();
			ran.countDown();
		}, "worker");
		thread.start();
		Timer timer = new Timer(true);
		try {
			timer.schedule(new ServerTimerTask() {
				@Override
				protected void doRun() {
					ran.countDown();
				}
			}, 10);
			assertTrue(ran.await(5, TimeUnit.SECONDS));
		} finally {
			timer.cancel();
		}
		thread.join();
		assertEquals("worker", threadName[0]);
	}
}
