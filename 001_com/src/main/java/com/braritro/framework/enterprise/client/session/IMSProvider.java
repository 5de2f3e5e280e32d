/*
 * Remote EJB interface for messaging: it sends an IMSMessage with a flag for offline marking,
 * returns the logins online as a DTOSet, and requests offline messages.
 */
package com.braritro.framework.enterprise.client.session;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.enterprise.client.IMSMessage;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface IMSProvider extends EJBObject {
    public boolean sendMessage(IMSMessage imsMessage, boolean markAsOffline) throws RemoteException;

    public DTOSet getLoginsOnline() throws RemoteException;

    public void getOfflineMessages() throws RemoteException;
}
