/*
 * Builds a security context for work that will run on another thread. When the calling thread has
 * a context, it copies that context's domain, identities and authenticated subject into a new one.
 * Otherwise it creates a fresh context for a fixed domain.
 */
package com.braritro.framework;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.security.SecurityContext;
import org.jboss.security.SecurityContextAssociation;
import org.jboss.security.SecurityContextFactory;
import org.jboss.security.SubjectInfo;
import org.jboss.security.identity.Identity;

public class SecurityContextHelper {
	public static final Logger LOGGER = Logger.getLogger(SecurityContextHelper.class.getName());

	/**
	 * Must run on the creating thread, because it reads that thread's association. The result is a
	 * separate context object carrying the same identities and subject.
	 */
	static SecurityContext cloneSecurityContext() {
		SecurityContext parentSecurityContext = SecurityContextAssociation.getSecurityContext();

		if (parentSecurityContext != null) {
			SecurityContext clonedSecurityContext;
			try {
				clonedSecurityContext = SecurityContextFactory.createSecurityContext(parentSecurityContext.getSecurityDomain());
			}
			catch (Exception ex) {
				// Factory failures surface as an unchecked exception, so field initializers that
				// call this need no throws clause.
				throw new RuntimeException(ex);
			}
			SubjectInfo subjectInfo = parentSecurityContext.getSubjectInfo();
			for (Identity identity : subjectInfo.getIdentities()) {
				clonedSecurityContext.getSubjectInfo().addIdentity(identity);
			}
			clonedSecurityContext.getSubjectInfo().setAuthenticatedSubject(subjectInfo.getAuthenticatedSubject());
			return clonedSecurityContext;
		}
		else {
			// With no context on the creating thread, a new context for the fixed
			// "braritro_login_config" domain is used instead.
			try {
				return SecurityContextFactory.createSecurityContext("braritro_login_config");
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
	}
}
