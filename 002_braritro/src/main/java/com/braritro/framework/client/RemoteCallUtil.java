/*
 * Runs remote calls while recording, for each thread, the object that owns the current call, and
 * afterwards asks the session manager to release managers for that owner. The forms without an
 * owner use the call object as its own owner. The void forms are wrapped as a RemoteCall returning
 * null. Every path ends in the private three-argument method.
 */
package com.braritro.framework.client;

import com.braritro.framework.client.base.ClientApplication;

import java.rmi.AccessException;
import java.util.Stack;

public class RemoteCallUtil {
    /**
     * Each thread gets its own empty stack, and nested calls push and pop their owners in LIFO
     * order.
     */
    public static final ThreadLocal<Stack<Object>> ownersStack = new ThreadLocal<Stack<Object>>() {
        @Override
        protected Stack<Object> initialValue() {
            return new Stack<Object>();
        }
    };

    public static void performRemoteCall(final RemoteVoid callObject) throws Exception {
        performRemoteCall(callObject, callObject);
    }

    public static <T> T performRemoteCall(final RemoteCall<T> callObject) throws Exception {
        return performRemoteCall(callObject, callObject);
    }

    public static void performRemoteCall(final Object owner, final RemoteVoid callObject) throws Exception {
        performRemoteCall(owner, new RemoteCall<Object>() {
            public Object perform() throws Exception {
                callObject.perform();
                return null;
            }
        }, null);
    }

    public static <T> T performRemoteCall(final Object owner, final RemoteCall<T> callObject) throws Exception {
        return performRemoteCall(owner, callObject, null);
    }

    /**
     * The unused third parameter only gives this overload a signature distinct from the public
     * two-argument one.
     */
    private static <T> T performRemoteCall(final Object owner, final RemoteCall<T> callObject, final Object dummy) throws Exception {
        ownersStack.get().push(owner);
        try {
            return callObject.perform();
        } catch (AccessException ex) {
            // The manager is told about the access error and the exception is rethrown. The
            // finally block still runs, so releaseManagers(owner) is called as well.
            ClientApplication.sessionManager().releaseManagers(owner, ex);
            throw ex;
        } finally {
            // The owner is popped before release, so it is no longer on the stack while its
            // managers are released.
            ownersStack.get().pop();
            ClientApplication.sessionManager().releaseManagers(owner);
        }
    }
}
