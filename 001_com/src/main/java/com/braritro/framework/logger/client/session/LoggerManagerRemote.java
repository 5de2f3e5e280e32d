/*
 * Defines the EJB remote interface of the logger manager. It covers creating, modifying, removing
 * and listing logger filters, listing logged class names, searching messages with a
 * MessageQueryFilter, fetching a message's exception text by id and removing messages. Every
 * method declares FrameworkException and RemoteException.
 */
package com.braritro.framework.logger.client.session;

import com.braritro.framework.client.exception.FrameworkException;
import com.braritro.framework.logger.client.MessageQueryFilter;
import com.braritro.framework.logger.client.dto.LoggerFilterDTO;
import com.braritro.framework.logger.client.dto.LoggerMessageDTO;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface LoggerManagerRemote {
    /**
     * Interface fields are implicitly public static final, so this name is a constant usable for
     * the JNDI lookup.
     */
    public static String JNDI = "PowerPro/LoggerManager/remote";

    LoggerFilterDTO createLoggerFilter(LoggerFilterDTO loggerFilter) throws FrameworkException, RemoteException;

    LoggerFilterDTO modifyLoggerFilter(LoggerFilterDTO loggerFilter) throws FrameworkException, RemoteException;

    void removeLoggerFilter(LoggerFilterDTO loggerFilter) throws FrameworkException, RemoteException;

    List<LoggerFilterDTO> getAllLoggerFilters() throws FrameworkException, RemoteException;

    List<String> getLoggedClassNames() throws FrameworkException, RemoteException;

    List<LoggerMessageDTO> findMessagesByFilter(MessageQueryFilter filter) throws FrameworkException, RemoteException;

    String getMessageException(Long id) throws FrameworkException, RemoteException;

    /**
     * The raw List type means the compiler checks nothing about the element type passed here.
     */
    void removeMessages(List messages) throws FrameworkException, RemoteException;
}
