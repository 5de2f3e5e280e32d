/*
 * On the server side, reads the client context stored in the invocation metadata under the key the
 * client interceptor uses, and makes it active for the duration of the call.
 */
package com.braritro.framework.client;

import com.braritro.framework.client.context.ClientContext;
import com.braritro.framework.client.context.ClientContextFactory;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;

/**
 * <code>EJBServerClientContextInterceptor</code> is responsible for
 * extracting of the client context from transferred EJB, and making the context active.
 */
public class EJBServerClientContextInterceptor implements Interceptor {

    public String getName() {
        return EJBServerClientContextInterceptor.class.getSimpleName();
    }

    public Object invoke(Invocation invocation)
            throws Throwable {
        ClientContext ctx = (ClientContext) invocation.getMetaData("POWERPRO_CLIENT_CONTEXT", "value");
        if (ctx != null) {
            ClientContextFactory.activateContext(ctx);
        }
        // The finally block deactivates the context even when the call throws, and only if one was
        // activated.
        try {
            return invocation.invokeNext();
        } finally {
            if (ctx != null) {
                ClientContextFactory.deactivateContext();
            }
        }
    }
}
