/*
 * Timer task that runs doRun under the security context copied at construction, clearing it after
 * each run.
 */
package com.braritro.framework;

import java.util.TimerTask;

import org.jboss.security.SecurityContext;
import org.jboss.security.SecurityContextAssociation;

public abstract class ServerTimerTask extends TimerTask {
	/**
	 * Captured once, so a repeating schedule reuses this same context on every run.
	 */
	private SecurityContext clonedSecurityContext = SecurityContextHelper.cloneSecurityContext();

	@Override
	public final void run() {
		SecurityContextAssociation.setSecurityContext(clonedSecurityContext);
		try {
			doRun();
		}
		finally {
			SecurityContextAssociation.clearSecurityContext();
		}
	}

	protected abstract void doRun();
}
