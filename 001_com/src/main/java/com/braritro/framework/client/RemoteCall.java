package com.braritro.framework.client;

/**
 * Remote calls helper performs remote call inside <code>RemoteCallUtil.performRemoteCall</code> procedure
 */
public interface RemoteCall<T> {

    /**
     * Do remote call logic
     * @return result
     * @throws java.rmi.AccessException if exceptions thrown during remote business methods call
     * @throws java.rmi.RemoteException if remote business methods call problem
     */
    T perform() throws Exception;
}
