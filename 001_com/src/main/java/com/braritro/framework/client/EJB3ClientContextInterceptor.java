package com.braritro.framework.client;

import com.braritro.framework.client.context.ClientContextFactory;

import java.io.Serializable;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;

/**
 * <code>EJB3ClientContextInterceptor</code> is responsible for
 * trasfering of the current client context from client JVM to the server JVM.
 */
public class EJB3ClientContextInterceptor implements
        Interceptor,
        Serializable {
    private static final long serialVersionUID = 1L;

    public Object invoke(Invocation invocation)
            throws Throwable {
        // Attaches the caller's context under the same key that EJBServerClientContextInterceptor
        // reads on the server.
        invocation.getMetaData().addMetaData(
                "POWERPRO_CLIENT_CONTEXT", "value",
                ClientContextFactory.getClientContext());
        return invocation.invokeNext();
    }

    public String getName() {
        return EJB3ClientContextInterceptor.class.getSimpleName();
    }
}
