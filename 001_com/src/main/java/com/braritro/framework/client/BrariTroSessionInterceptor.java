/*
 * A client-side proxy interceptor that attaches the session manager's current client context to
 * each invocation under a fixed key, then forwards it.
 */
package com.braritro.framework.client;

import com.braritro.framework.client.base.ClientApplication;

import org.jboss.invocation.Invocation;
import org.jboss.proxy.ejb.GenericEJBInterceptor;

public class BrariTroSessionInterceptor extends GenericEJBInterceptor {

    public Object invoke(Invocation mi) throws Throwable {
        mi.setValue("POWERPRO_CLIENT_CONTEXT", ClientApplication.getSessionManager().getClientContext());
        return getNext().invoke(mi);
    }

}
