/*
 * Remote EJB session interface for server-side services used around login: account lookup by user
 * name and password, server time zone, clock and CPU count, configuration values and option lists
 * by namespace, DTO fetching by class and ids, e-mail sending and a timeout test. Every method
 * declares RemoteException, as an EJB remote interface requires, so each call can fail in
 * transport as well as with the listed application exceptions.
 */
package com.braritro.framework.enterprise.client.session;

import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.exception.FrameworkException;
import com.braritro.framework.enterprise.client.MailPart;
import com.braritro.framework.enterprise.client.dto.BaseAccountDTO;
import com.braritro.framework.enterprise.client.dto.ConfigOptionDTO;
import com.braritro.framework.enterprise.client.exception.LoginException;

import java.beans.PropertyVetoException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.ejb.EJBObject;

public interface LoginManager extends EJBObject {
    /** Return server Time Zone */
    public TimeZone getServerTimeZone() throws RemoteException;

	/* Finds account by user name and password */
	public BaseAccountDTO findAccountByUserName(String userName, char[] password) throws LoginException, PropertyVetoException, RemoteException;

    /** Server time in milliseconds */
    public long currentTimeInMillis() throws RemoteException;

    /** Number of processors running application server */
    public int getCpuCount() throws RemoteException;

    /** Get configuration value  */
    public String getConfiguration(String options) throws RemoteException, BrariTroException;

    /** Set configuration value  */
    public void setConfiguration(String property, String value) throws RemoteException, BrariTroException;

    /**
     * Uses raw Map and List, so callers must cast the ids they pass and the values they read back.
     */
    public Map getDTOObject(Class dtoClass, List ids) throws DTOFindException, RemoteException;

    /**
     * The two overloads share sender, recipients, subject and placeholder map; this one takes
     * prepared MailPart objects, the other takes message text plus variable and handler strings.
     */
    public void sendEmailMessage(String fromEmailAddress, List toAddressList, String subject, Map placeHolders, MailPart[] parts) throws FrameworkException, RemoteException;

    public void sendEmailMessage(String fromEmailAddress, List toAddressList, String subject, Map placeHolders, String msgText, String variable, String handler) throws FrameworkException, RemoteException;

    void updateConfigOptions(List configOptions) throws FrameworkException, RemoteException;

    void removeConfigOptions(String namespace) throws FrameworkException, RemoteException;

    public List<ConfigOptionDTO> getOptionsByName(String namespace) throws FrameworkException, RemoteException;

    public boolean checkForEmailConfiguration() throws RemoteException;

    public void timeOutTest(int seconds) throws FrameworkException, RemoteException;
}
