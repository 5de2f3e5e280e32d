package stubs.naming;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * STAND-IN for the application server's naming service (JBoss's java:/ names): one map per JVM,
 * filled with bind/rebind and read with lookup, by plain string names. Selected with the system
 * property java.naming.factory.initial=stubs.naming.MemoryContextFactory.
 */
public class MemoryContextFactory implements InitialContextFactory {

    private static final Map<String, Object> BOUND = new ConcurrentHashMap<>();

    /**
     * The environment argument is ignored here.
     */
    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(MemoryContextFactory.class.getClassLoader(),
                new Class<?>[] {Context.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "lookup":
                        Object bound = BOUND.get(args[0].toString());
                        if (bound == null)
                            throw new NameNotFoundException(args[0] + " not bound");
                        return bound;
                    // bind here replaces an existing binding just as rebind does, whereas a
                    // standard JNDI Context throws NameAlreadyBoundException when the name is
                    // already bound.
                    case "bind":
                    case "rebind":
                        BOUND.put(args[0].toString(), args[1]);
                        return null;
                    case "unbind":
                        BOUND.remove(args[0].toString());
                        return null;
                    case "close":
                        return null;
                    default:
                        throw new OperationNotSupportedException(method.getName());
                    }
                });
    }
}
