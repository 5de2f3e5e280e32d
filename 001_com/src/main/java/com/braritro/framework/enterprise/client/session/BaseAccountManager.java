package com.braritro.framework.enterprise.client.session;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.client.exception.FrameworkException;
import com.braritro.framework.enterprise.client.dto.BaseAccountDTO;
import com.braritro.framework.enterprise.client.dto.GlobalAccountPolicyDTO;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/* Session management to manipulate accounts */
public interface BaseAccountManager extends EJBObject {

    /* Persists new account in a system */
    public BaseAccountDTO createAccount(BaseAccountDTO baseAccountDto) throws BrariTroException, RemoteException;

    /* Modifies account in a system */
    public BaseAccountDTO modifyAccount(BaseAccountDTO baseAccountDto) throws BrariTroException, RemoteException;

    /* Removes given account from the system */
    public void removeAccount(BaseAccountDTO baseAccountDto) throws BrariTroException, RemoteException;

    /* Sets new password without checking old password */
    public BaseAccountDTO setPassword(BaseAccountDTO baseAccountDto, char[] newPassword) throws BrariTroException, RemoteException;

    /* Change user name and password at once */
    public BaseAccountDTO changeUserNameAndPassword(BaseAccountDTO baseAccountDto, String userName, char[] changeUserNameAndPassword) throws FrameworkException, RemoteException;

    /* User changes a password */
    public BaseAccountDTO changePassword(BaseAccountDTO baseAccountDto, char[] oldPassword, char[] newPassword) throws BrariTroException, RemoteException;

    /* Time left to password expiring */
    public long getTimeToExpiring(Integer baseAccountId) throws RemoteException;

    /**
     * Different from getTimeToExpiring only by name here; both take the account id.
     */
    public long getPasswordLeftTime(Integer baseAccountId) throws RemoteException;

    public GlobalAccountPolicyDTO getGlobalAccountPolicy() throws BrariTroException, RemoteException;

    public void setGlobalAccountPolicy(GlobalAccountPolicyDTO globalAccountPolicyDTO) throws BrariTroException, RemoteException;

    /**
     * Passwords are passed as char arrays so callers can clear them after the call.
     */
    public boolean checkPassword(BaseAccountDTO baseAccountDto, char[] password) throws BrariTroException, RemoteException;

    /**
     * Raw DTOSet; element type is not fixed by this signature.
     */
    DTOSet getAllAccounts() throws FrameworkException, RemoteException;
}
