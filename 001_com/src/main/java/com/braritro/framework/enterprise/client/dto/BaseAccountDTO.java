/*
 * Account data passed between client and server: name, enable and password flags, group and role
 * memberships, an hourly access schedule and the ids of groups the account may grant. Each setter
 * passes the old and new values to setModified before storing, and the role, group and policy
 * children are created with this account as their parent. getAccountRoles folds group roles and
 * account overrides into the effective role set each time it is called.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.framework.util.client.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.HashSet;
import java.util.Set;

@ServerLoader("BaseAccountLoaderLocal")
public class BaseAccountDTO extends HistoryDTO {

    private String username;
    private boolean enabled;
    private Long passwordExpireDate;
    private boolean passwordExpirable;
    private boolean changeAtNextLogin;
    private boolean cannotChangePassword;
    /**
     * Created with this account as owner, like the two role sets below; the getters hand out these
     * live instances, so callers edit membership in place.
     */
    private DTOSet<GroupDTO, Integer> accountGroups = new DTOSet<GroupDTO, Integer>(GroupDTO.class, this);
    private DTOSet<RoleDTO, Integer> accountEnabledRoles = new DTOSet<RoleDTO, Integer>(RoleDTO.class, this);
    private DTOSet<RoleDTO, Integer> accountDisabledRoles = new DTOSet<RoleDTO, Integer>(RoleDTO.class, this);
    private Set<Integer> grantGroups = new HashSet<Integer>();
    private String logMessage;
    /**
     * Anonymous subclass whose initializer calls setParent, so the schedule is linked to this
     * account from creation.
     */
    private AccountPolicyDTO accountPolicy = new AccountPolicyDTO() {
        {
            setParent(BaseAccountDTO.this);
        }
    };
    private Integer visibleResults;

    public BaseAccountDTO() {
        this.enabled = false;
    }

    /**
     * Rejects a name StringUtil.isEmpty treats as empty by throwing PropertyVetoException with the
     * old and proposed values, leaving the stored name unchanged.
     */
    public void setUsername(String username) throws PropertyVetoException {
        if (StringUtil.isEmpty(username)) {
            throw new PropertyVetoException("User name is required field!", new PropertyChangeEvent(this, "username", this.username, username));
        } else {
            setModified(this.username, username, "username");
            this.username = username;
        }

    }


    public String getUsername() {
        return username;
    }

    /**
     * Writes the same field under the same property name as setEnabled.
     */
    public void setAccountEnabled(boolean enabled) {
        setModified(Boolean.valueOf(this.enabled), enabled, "enabled");
        this.enabled = enabled;
    }

    /**
     * Stores the inverse: passing true records cannotChangePassword as false, which
     * setCanNotChangePassword and canNotChangePassword read and write directly.
     */
    public void setCanChangePassword(boolean canChangePassword) throws PropertyVetoException {
        setModified(this.cannotChangePassword, !canChangePassword, "cannotChangePassword");
        this.cannotChangePassword = !canChangePassword;
    }

    public boolean canChangePassword() {
        return !cannotChangePassword;
    }

    public void setChangeAtNextLogin(boolean changeAtNextLogin) {
        setModified(Boolean.valueOf(this.changeAtNextLogin), changeAtNextLogin, "changeAtNextLogin");
        this.changeAtNextLogin = changeAtNextLogin;
    }

    public boolean getChangeAtNextLogin() {
        return changeAtNextLogin;
    }

    public void setPasswordExpirable(boolean e) {
        setModified(Boolean.valueOf(passwordExpirable), e, "passwordExpirable");
        this.passwordExpirable = e;
    }

    public void setPasswordExpireDate(Long passwordExpireDate) {
        setModified(this.passwordExpireDate, passwordExpireDate, "passwordExpireDate");
        this.passwordExpireDate = passwordExpireDate;
    }

    public void setEnabled(boolean enabled) {
        setModified(Boolean.valueOf(this.enabled), enabled, "enabled");
        this.enabled = enabled;
    }

    public void setCanNotChangePassword(boolean cannotChangePassword) {
        setModified(this.cannotChangePassword, cannotChangePassword, "cannotChangePassword");
        this.cannotChangePassword = cannotChangePassword;
    }

    public boolean isPasswordExpirable() {
        return passwordExpirable;
    }

    public Long getPasswordExpireDate() {
        return passwordExpireDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean canNotChangePassword() {
        return cannotChangePassword;
    }

    public DTOSet<GroupDTO, Integer> getAccountGroups() {
        return accountGroups;
    }

    public AccountPolicyDTO getAccountPolicy() {
        return accountPolicy;
    }

    public DTOSet<RoleDTO, Integer> getAccountEnabledRoles() {
        return accountEnabledRoles;
    }

    public DTOSet<RoleDTO, Integer> getAccountDisabledRoles() {
        return accountDisabledRoles;
    }

    public String toString() {
        return username;
    }

    /**
     * Tracked under the property name visibleAccountsCount rather than the field name.
     */
    public void setVisibleResults(Integer visibleAccountsCount) {
        setModified(this.visibleResults, visibleAccountsCount, "visibleAccountsCount");
        this.visibleResults = visibleAccountsCount;
    }

    public void setLogMessage(String logMessage) {
        setModified(this.logMessage, logMessage, "logMessage");
        this.logMessage = logMessage;
    }

    /**
     * Copies into the existing set rather than keeping the argument, so later changes to the
     * argument do not show here; null leaves the set empty.
     */
    public void setGrantGroups(Set<Integer> grantGroups) {
        setModified(this.grantGroups, grantGroups, "grantGroups");
        this.grantGroups.clear();
        if (grantGroups != null) {
            this.grantGroups.addAll(grantGroups);
        }
    }

    public boolean canGrant(Integer groupId) {
        return grantGroups.contains(groupId);
    }

    public void setGrantGroup(Integer groupId, boolean grant) {
        if (grant) {
            // Set.add and Set.remove return true when the set changed, so the pair passed is
            // (false, true) after a change and (true, true) when the id was already present or
            // already absent.
            setModified(!this.grantGroups.add(groupId), true, "grantGroups");
        } else {
            setModified(!this.grantGroups.remove(groupId), true, "grantGroups");
        }
    }

    public Integer getVisibleResults() {
        return visibleResults;
    }

    public Set<Integer> getGrantGroups() {
        // Returns a copy, so edits to the result leave the account's grants unchanged.
        return new HashSet<Integer>(grantGroups);
    }

    public String getLogMessage() {
        return logMessage;
    }

    /**
     * Transient holder: it is rebuilt on every call to getAccountRoles, so changes to groups or
     * roles are always seen.
     */
    private transient Set<RoleDTO> accountRoles = null;

    /**
     * Effective roles: roles enabled by the account's groups, minus roles the groups
     * or the account disable, plus roles enabled directly on the account.
     */
    public Set<RoleDTO> getAccountRoles() {
        accountRoles = null;
        if (accountRoles == null) {
            accountRoles = new HashSet<RoleDTO>();
            Set<RoleDTO> groupEnabledRoles = new HashSet<RoleDTO>();
            Set<RoleDTO> groupDisabledRoles = new HashSet<RoleDTO>();
            for (GroupDTO groupDto : accountGroups) {
                groupEnabledRoles.addAll(groupDto.getGroupEnabledRoles());
                groupDisabledRoles.addAll(groupDto.getGroupDisabledRoles());
            }
            // Order matters: group disables are removed first, then account disables, and account
            // enables are added last. A role enabled by one group and disabled by another is
            // dropped, and it comes back only if it is also enabled on the account.
            groupEnabledRoles.removeAll(groupDisabledRoles);
            groupEnabledRoles.removeAll(accountDisabledRoles);
            groupEnabledRoles.addAll(accountEnabledRoles);
            accountRoles.addAll(groupEnabledRoles);
        }
        return accountRoles;
    }
}
