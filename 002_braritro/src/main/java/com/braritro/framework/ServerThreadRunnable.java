/*
 * Runnable counterpart of the thread base: doRun executes under the creator's copied security
 * context.
 */
package com.braritro.framework;

import org.jboss.security.SecurityContext;
import org.jboss.security.SecurityContextAssociation;

public abstract class ServerThreadRunnable implements Runnable {
	private SecurityContext clonedSecurityContext = SecurityContextHelper.cloneSecurityContext();

	@Override
	public final void run() {
		SecurityContextAssociation.setSecurityContext(clonedSecurityContext);
		try {
			doRun();
		}
		finally {
			// Cleared in finally, so a reused thread does not keep this context, even if doRun
			// throws.
			SecurityContextAssociation.clearSecurityContext();
		}
	}

	protected abstract void doRun();
}
