package com.braritro.framework.client;

/**
 * Remote calls helper performs remote void call inside <code>RemoteCallUtil.performRemoteCall</code> procedure
 */
public interface RemoteVoid {

    /**
     * Do remote void call logic
     * @throws java.rmi.AccessException if exceptions thrown during remote business methods call
     * @throws java.rmi.RemoteException if remote business methods call problem
     */
    void perform() throws Exception;
}
