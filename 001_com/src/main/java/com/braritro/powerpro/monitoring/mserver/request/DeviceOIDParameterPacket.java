/*
 * Holds one device request's SNMP target settings and a collection of variable bindings, extending
 * DeviceRequestPacket with port, timeout, retries, community strings, version, bulk parameters,
 * context and user-security fields. Values go in only through setters or the copy constructor and
 * come out through getters; nothing here checks or combines them. Equality, hashing and the text
 * form cover all seventeen fields declared here, and equals and hashCode also fold in the
 * superclass result, so two packets match only when every setting and every binding matches.
 */
package com.braritro.powerpro.monitoring.mserver.request;

import java.util.ArrayList;
import java.util.Collection;

import org.snmp4j.smi.VariableBinding;

/**
 * Server Packet with list of device parameters
 *
 */
public class DeviceOIDParameterPacket extends DeviceRequestPacket {

    /**
     * Integer codes for oidRequestType; a new packet's oidRequestType is 0, the same value as
     * GET_OID, until setOidRequestType is called.
     */
    public static final int GET_OID = 0;
    public static final int GETNEXT_OID = 1;
    public static final int SET_OID = 2;
    public static final int GETBULK_OID = 3;

    private int oidRequestType;
    /**
     * Defaults that hold when no setter is called: port 161, timeout 5000 and retries 5. The copy
     * constructor overwrites all three with the source's values, even when those are null.
     */
    private Integer port = 161;
    private Long timeout = 5000L;
    /**
     * These fields, along with maxRepetitions and nonRepeaters below, start as null; equals and
     * hashCode treat two nulls as matching.
     */
    private String readCommunity;
    private String writeCommunity;
    private Integer retries = 5;
    private String snmpVersion;
    private Integer maxRepetitions;
    private Integer nonRepeaters;
    private String contextName;
    private String contextId;
    private String authProtocol;
    private String authPassword;
    private String privProtocol;
    private String privPassword;
    private String securityUserName;

    /**
     * Starts null; setOidParameters stores the caller's collection itself, so later changes to
     * that collection show up here and alter equals and hashCode results.
     */
    private Collection<VariableBinding> oidParameters;

    /**
     * Keeps the field defaults above and leaves superclass state to DeviceRequestPacket's
     * no-argument constructor.
     */
    public DeviceOIDParameterPacket() {
    }

    
    /**
     * Copies every field declared here, and the superclass state through super(packet); packet
     * must not be null, since its fields are read directly.
     */
    public DeviceOIDParameterPacket(DeviceOIDParameterPacket packet) {
        super(packet);
        this.authPassword = packet.authPassword;
        this.authProtocol = packet.authProtocol;
        this.contextId = packet.contextId;
        this.contextName = packet.contextName;
        this.maxRepetitions = packet.maxRepetitions;
        this.nonRepeaters = packet.nonRepeaters;
        // Only the binding list is rebuilt, so adding or removing bindings on the copy leaves the
        // source's list unchanged, though both hold the same VariableBinding objects; a null list
        // stays null. Because the copy is an ArrayList, it equals the source only when the source
        // held a List with the same bindings in the same order.
        this.oidParameters = packet.oidParameters != null ? new ArrayList<VariableBinding>(packet.oidParameters) : null;
        this.oidRequestType = packet.oidRequestType;
        this.port = packet.port;
        this.privPassword = packet.privPassword;
        this.privProtocol = packet.privProtocol;
        this.readCommunity = packet.readCommunity;
        this.retries = packet.retries;
        this.securityUserName = packet.securityUserName;
        this.snmpVersion = packet.snmpVersion;
        this.timeout = packet.timeout;
        this.writeCommunity = packet.writeCommunity;
    }
    
    public String getReadCommunity() {
        return readCommunity;
    }

    public Integer getPort() {
        return port;
    }

    public Integer getRetries() {
        return retries;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setReadCommunity(String readCommunity) {
        this.readCommunity = readCommunity;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setRetries(Integer retries) {
        this.retries = retries;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public Collection<VariableBinding> getOidParameters() {
        return oidParameters;
    }

    public void setOidParameters(Collection<VariableBinding> oidParameters) {
        this.oidParameters = oidParameters;
    }

    public void setOidRequestType(int oidRequestType) {
        this.oidRequestType = oidRequestType;
    }

    public void setWriteCommunity(String writeCommunity) {
        this.writeCommunity = writeCommunity;
    }

    public void setSnmpVersion(String snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public void setPrivProtocol(String privProtocol) {
        this.privProtocol = privProtocol;
    }

    public void setPrivPassword(String privPassword) {
        this.privPassword = privPassword;
    }

    public void setNonRepeaters(Integer nonRepeaters) {
        this.nonRepeaters = nonRepeaters;
    }

    public void setMaxRepetitions(Integer maxRepetitions) {
        this.maxRepetitions = maxRepetitions;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public void setAuthProtocol(String authProtocol) {
        this.authProtocol = authProtocol;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    public void setSecurityUserName(String securityUserName) {
        this.securityUserName = securityUserName;
    }

    public int getOidRequestType() {
        return oidRequestType;
    }

    public String getWriteCommunity() {
        return writeCommunity;
    }

    public String getSnmpVersion() {
        return snmpVersion;
    }

    public String getPrivProtocol() {
        return privProtocol;
    }

    public String getPrivPassword() {
        return privPassword;
    }

    public Integer getMaxRepetitions() {
        return maxRepetitions;
    }

    public Integer getNonRepeaters() {
        return nonRepeaters;
    }

    public String getContextName() {
        return contextName;
    }

    public String getContextId() {
        return contextId;
    }

    public String getAuthProtocol() {
        return authProtocol;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public String getSecurityUserName() {
        return securityUserName;
    }

    /**
     * Returns true for the same object and false for null or any other type. It then compares
     * superclass state and each of the seventeen fields, returning at the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DeviceOIDParameterPacket)) {
            return false;
        }
        DeviceOIDParameterPacket other = (DeviceOIDParameterPacket) o;
        // Asks the other object whether it accepts this one, so a subclass that narrows canEqual
        // never equals a plain DeviceOIDParameterPacket in either direction, which keeps equals
        // symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        // The DeviceRequestPacket fields are compared by the superclass; its result has to agree
        // with super.hashCode, which hashCode folds in.
        if (!super.equals(o)) {
            return false;
        }
        // oidRequestType is a primitive int, so it is compared with != and needs no null check.
        if (this.getOidRequestType() != other.getOidRequestType()) {
            return false;
        }
        Object this$port = this.getPort();
        Object other$port = other.getPort();
        // Null-safe test used for each reference field below: two nulls match, a single null does
        // not, and otherwise equals decides, so port 161 matches a separately boxed 161.
        if (this$port == null ? other$port != null : !this$port.equals(other$port)) {
            return false;
        }
        Object this$timeout = this.getTimeout();
        Object other$timeout = other.getTimeout();
        if (this$timeout == null ? other$timeout != null : !this$timeout.equals(other$timeout)) {
            return false;
        }
        Object this$readCommunity = this.getReadCommunity();
        Object other$readCommunity = other.getReadCommunity();
        if (this$readCommunity == null ? other$readCommunity != null : !this$readCommunity.equals(other$readCommunity)) {
            return false;
        }
        Object this$writeCommunity = this.getWriteCommunity();
        Object other$writeCommunity = other.getWriteCommunity();
        if (this$writeCommunity == null ? other$writeCommunity != null : !this$writeCommunity.equals(other$writeCommunity)) {
            return false;
        }
        Object this$retries = this.getRetries();
        Object other$retries = other.getRetries();
        if (this$retries == null ? other$retries != null : !this$retries.equals(other$retries)) {
            return false;
        }
        Object this$snmpVersion = this.getSnmpVersion();
        Object other$snmpVersion = other.getSnmpVersion();
        if (this$snmpVersion == null ? other$snmpVersion != null : !this$snmpVersion.equals(other$snmpVersion)) {
            return false;
        }
        Object this$maxRepetitions = this.getMaxRepetitions();
        Object other$maxRepetitions = other.getMaxRepetitions();
        if (this$maxRepetitions == null ? other$maxRepetitions != null : !this$maxRepetitions.equals(other$maxRepetitions)) {
            return false;
        }
        Object this$nonRepeaters = this.getNonRepeaters();
        Object other$nonRepeaters = other.getNonRepeaters();
        if (this$nonRepeaters == null ? other$nonRepeaters != null : !this$nonRepeaters.equals(other$nonRepeaters)) {
            return false;
        }
        Object this$contextName = this.getContextName();
        Object other$contextName = other.getContextName();
        if (this$contextName == null ? other$contextName != null : !this$contextName.equals(other$contextName)) {
            return false;
        }
        Object this$contextId = this.getContextId();
        Object other$contextId = other.getContextId();
        if (this$contextId == null ? other$contextId != null : !this$contextId.equals(other$contextId)) {
            return false;
        }
        Object this$authProtocol = this.getAuthProtocol();
        Object other$authProtocol = other.getAuthProtocol();
        if (this$authProtocol == null ? other$authProtocol != null : !this$authProtocol.equals(other$authProtocol)) {
            return false;
        }
        Object this$authPassword = this.getAuthPassword();
        Object other$authPassword = other.getAuthPassword();
        if (this$authPassword == null ? other$authPassword != null : !this$authPassword.equals(other$authPassword)) {
            return false;
        }
        Object this$privProtocol = this.getPrivProtocol();
        Object other$privProtocol = other.getPrivProtocol();
        if (this$privProtocol == null ? other$privProtocol != null : !this$privProtocol.equals(other$privProtocol)) {
            return false;
        }
        Object this$privPassword = this.getPrivPassword();
        Object other$privPassword = other.getPrivPassword();
        if (this$privPassword == null ? other$privPassword != null : !this$privPassword.equals(other$privPassword)) {
            return false;
        }
        Object this$securityUserName = this.getSecurityUserName();
        Object other$securityUserName = other.getSecurityUserName();
        if (this$securityUserName == null ? other$securityUserName != null : !this$securityUserName.equals(other$securityUserName)) {
            return false;
        }
        Object this$oidParameters = this.getOidParameters();
        Object other$oidParameters = other.getOidParameters();
        // Uses the collection's own equals, so for lists order matters: bindings [a, b] and [b, a]
        // differ.
        if (this$oidParameters == null ? other$oidParameters != null : !this$oidParameters.equals(other$oidParameters)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses that add fields override this to accept only their own type; equals calls it on
     * the other object, not on this.
     */
    @Override
    protected boolean canEqual(Object other) {
        return other instanceof DeviceOIDParameterPacket;
    }

    /**
     * Starts at 1. For each value, in the same order equals checks them, it multiplies by 59 and
     * adds that value's hash, using 43 for null, so equal packets give equal hashes. For example,
     * from a running result r, a null readCommunity gives r*59+43 and retries 5 gives r*59+5;
     * overflow wraps around silently.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * 59 + super.hashCode();
        // The int code is added directly, so GETBULK_OID adds 3.
        result = result * 59 + this.getOidRequestType();
        Object $port = this.getPort();
        result = result * 59 + ($port == null ? 43 : $port.hashCode());
        Object $timeout = this.getTimeout();
        result = result * 59 + ($timeout == null ? 43 : $timeout.hashCode());
        Object $readCommunity = this.getReadCommunity();
        result = result * 59 + ($readCommunity == null ? 43 : $readCommunity.hashCode());
        Object $writeCommunity = this.getWriteCommunity();
        result = result * 59 + ($writeCommunity == null ? 43 : $writeCommunity.hashCode());
        Object $retries = this.getRetries();
        result = result * 59 + ($retries == null ? 43 : $retries.hashCode());
        Object $snmpVersion = this.getSnmpVersion();
        result = result * 59 + ($snmpVersion == null ? 43 : $snmpVersion.hashCode());
        Object $maxRepetitions = this.getMaxRepetitions();
        result = result * 59 + ($maxRepetitions == null ? 43 : $maxRepetitions.hashCode());
        Object $nonRepeaters = this.getNonRepeaters();
        result = result * 59 + ($nonRepeaters == null ? 43 : $nonRepeaters.hashCode());
        Object $contextName = this.getContextName();
        result = result * 59 + ($contextName == null ? 43 : $contextName.hashCode());
        Object $contextId = this.getContextId();
        result = result * 59 + ($contextId == null ? 43 : $contextId.hashCode());
        Object $authProtocol = this.getAuthProtocol();
        result = result * 59 + ($authProtocol == null ? 43 : $authProtocol.hashCode());
        Object $authPassword = this.getAuthPassword();
        result = result * 59 + ($authPassword == null ? 43 : $authPassword.hashCode());
        Object $privProtocol = this.getPrivProtocol();
        result = result * 59 + ($privProtocol == null ? 43 : $privProtocol.hashCode());
        Object $privPassword = this.getPrivPassword();
        result = result * 59 + ($privPassword == null ? 43 : $privPassword.hashCode());
        Object $securityUserName = this.getSecurityUserName();
        result = result * 59 + ($securityUserName == null ? 43 : $securityUserName.hashCode());
        Object $oidParameters = this.getOidParameters();
        // A list's hash depends on its elements and their order, matching the order-sensitive
        // equals; changing the bindings after the packet is used as a hash key changes this value.
        result = result * 59 + ($oidParameters == null ? 43 : $oidParameters.hashCode());
        return result;
    }

    /**
     * Prints the seventeen fields declared here, with null for unset values and the bindings
     * through the collection's own toString; superclass fields are not included.
     */
    @Override
    public String toString() {
        return "DeviceOIDParameterPacket(oidRequestType=" + this.getOidRequestType() + ", port=" + this.getPort() + ", timeout=" + this.getTimeout() + ", readCommunity=" + this.getReadCommunity() + ", writeCommunity=" + this.getWriteCommunity() + ", retries=" + this.getRetries() + ", snmpVersion=" + this.getSnmpVersion() + ", maxRepetitions=" + this.getMaxRepetitions() + ", nonRepeaters=" + this.getNonRepeaters() + ", contextName=" + this.getContextName() + ", contextId=" + this.getContextId() + ", authProtocol=" + this.getAuthProtocol() + ", authPassword=" + this.getAuthPassword() + ", privProtocol=" + this.getPrivProtocol() + ", privPassword=" + this.getPrivPassword() + ", securityUserName=" + this.getSecurityUserName() + ", oidParameters=" + this.getOidParameters() + ")";
    }
}
