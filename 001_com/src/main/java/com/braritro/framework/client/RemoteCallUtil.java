package com.braritro.framework.client;

import com.braritro.framework.client.base.ClientApplication;

import java.rmi.AccessException;
import java.util.Stack;

/**
 * Remote calls helper
 */
public class RemoteCallUtil {

    /**
     * Per-thread stack of owners whose remote calls are in progress, innermost on top; every push
     * in this class is matched by a pop in a finally.
     */
    public static final ThreadLocal<Stack<Object>> ownersStack = new ThreadLocal<Stack<Object>>() {
        @Override
        protected Stack<Object> initialValue() {
            return new Stack<Object>();
        }
    };

    /**
     * Performs remote call inside of try ~ catch ~ finally statements.
     *
     * @param callObject method of class T that will be invoked on remote
     */
    public static void performRemoteCall(RemoteVoid callObject) throws Exception {
        // The call object serves as its own owner.
        performRemoteCall(callObject, callObject);
    }

    /**
     * Performs remote call inside of try ~ catch ~ finally statements.
     *
     * @param callObject method of class T that will be invoked on remote
     * @return result of proxy method invocation
     */
    public static <T> T performRemoteCall(RemoteCall<T> callObject) throws Exception {
        return performRemoteCall(callObject, callObject);
    }

    /**
     * Performs remote call inside of try ~ catch ~ finally statements with registered service manager.
     *
     * @param owner service manager instance that waits for remote response
     * @param callObject method of class T that will be invoked on remote
     */
    public static void performRemoteCall(Object owner, RemoteVoid callObject) throws Exception {
        // Adapts a void call to the generic path, with null as its result.
        performRemoteCall(owner, new RemoteCall<Object>() {
            @Override
            public Object perform() throws Exception {
                callObject.perform();
                return null;
            }
        }, null);
    }

    /**
     * Performs remote call inside of try ~ catch ~ finally statements with registered service manager.
     *
     * @param owner service manager instance that waits for remote response
     * @param callObject method of class T that will be invoked on remote
     * @return result of proxy method invocation
     */
    public static <T> T performRemoteCall(Object owner, RemoteCall<T> callObject) throws Exception {
        return performRemoteCall(owner, callObject, null);
    }

    /**
     * The unused third parameter only gives this private overload a distinct signature from the
     * public two-argument one.
     */
    private static <T> T performRemoteCall(Object owner, RemoteCall<T> callObject, Object dummy) throws Exception {
        ownersStack.get().push(owner);
        try {
            return callObject.perform();
        } catch (AccessException ex) {
            // Access errors release managers with the exception, then the finally releases them
            // again without it, so on that path both calls run.
            ClientApplication.getSessionManager().releaseManagers(owner, ex);
            throw ex;
        } finally {
            // Popped before release so the session manager sees the stack without this owner.
            ownersStack.get().pop();
            ClientApplication.getSessionManager().releaseManagers(owner);
        }
    }
}
