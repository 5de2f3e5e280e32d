/*
 * Thread base class that runs its body under a security context copied from the creating thread,
 * clearing it afterwards.
 */
package com.braritro.framework;

import org.jboss.security.SecurityContext;
import org.jboss.security.SecurityContextAssociation;

public abstract class ServerThread extends Thread {
	/**
	 * Field initializers run inside the constructor, so this captures the creator's context, not
	 * that of the thread calling start().
	 */
	private SecurityContext clonedSecurityContext = SecurityContextHelper.cloneSecurityContext();

	protected ServerThread() {
	}

	protected ServerThread(String name) {
		super(name);
	}

	protected ServerThread(ThreadGroup group, String name) {
		super(group, name);
	}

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
