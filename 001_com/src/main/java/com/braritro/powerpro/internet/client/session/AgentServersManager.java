/*
 * Remote EJB interface for agent servers: addTempQueue accepts a JMS temporary queue and returns
 * an Integer, which is the argument type that removeTempQueue and updateTempQueue take; every call
 * may raise RemoteException.
 */
package com.braritro.powerpro.internet.client.session;

import com.braritro.powerpro.client.PowerProException;

public interface AgentServersManager extends javax.ejb.EJBObject {

    Integer addTempQueue(javax.jms.TemporaryQueue inputObject)
            throws PowerProException, java.rmi.RemoteException;

    void removeTempQueue(Integer inputObject)
            throws PowerProException, java.rmi.RemoteException;

    void updateTempQueue(Integer inputObject)
            throws PowerProException, java.rmi.RemoteException;

    void getDeviceActivity(String deviceID)
            throws PowerProException, java.rmi.RemoteException;
}
