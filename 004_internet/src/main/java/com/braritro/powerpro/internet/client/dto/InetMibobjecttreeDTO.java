/*
 * Represents one node of a MIB object tree, identified by a dotted OID string and described by
 * status, access, syntax, default value, description, name and OID type. The parent link is a
 * registered property: getParentId returns the stored key, and getParentItem resolves the parent
 * node required by HierarchicalItem. Each setter passes the old and new value to setModified
 * before assigning. compareTo orders nodes by comparing the numeric OID components in turn, and
 * the class annotation names the server loader.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.HierarchicalItem;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;

@ServerLoader("InetMibobjecttreeLoaderLocal")
public class InetMibobjecttreeDTO extends IntegerIdDTO implements HierarchicalItem<InetMibobjecttreeDTO, Integer>, Comparable<InetMibobjecttreeDTO> {

    private String status;
    private String access;
    private String syntax;
    private String defval;
    private String description;
    private String oidstr;
    private String name;
    private Integer oidType;

    /**
     * Property name under which the parent node's id is stored. It is registered with this class's
     * own type, because a parent is itself a tree node.
     */
    private static final String parentmibobject = "parentmibobject";

    public InetMibobjecttreeDTO() {
	registerProperty(InetMibobjecttreeDTO.class, parentmibobject, false);

    }

    public Integer getParentId() {
	return (Integer) getObjectValue(parentmibobject);
    }

    @Override
    public InetMibobjecttreeDTO getParentItem() {
	// Resolves the parent node from the id set through setParentId. A node with no stored parent
	// id has no parent to walk to.
	return (InetMibobjecttreeDTO) getPropertyValue(parentmibobject);
    }

    public void setParentId(Integer parentId) {
	this.putObjectValue(parentmibobject, parentId);
    }

    public String getStatus() {
	return status;
    }

    public void setStatus(String status) {
	// setModified must see the old value, so it is called before the field is overwritten.
	// Swapping the two lines would report the new value against itself.
	this.setModified(this.status, status);
	this.status = status;
    }

    public String getAccess() {
	return access;
    }

    public void setAccess(String access) {
	this.setModified(this.access, access);
	this.access = access;
    }

    public String getSyntax() {
	return syntax;
    }

    public void setSyntax(String syntax) {
	this.setModified(this.syntax, syntax);
	this.syntax = syntax;
    }

    public String getDefval() {
	return defval;
    }

    public void setDefval(String defval) {
	this.setModified(this.defval, defval);
	this.defval = defval;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String description) {
	this.setModified(this.description, description);
	this.description = description;
    }

    public String getOidstr() {
	return oidstr;
    }

    public void setOidstr(String oidstr) {
	this.setModified(this.oidstr, oidstr);
	this.oidstr = oidstr;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.setModified(this.name, name);
	this.name = name;
    }

    public Integer getOidType() {
        return oidType;
    }

    public void setOidType(Integer oidType) {
        this.setModified(this.oidType, oidType);
        this.oidType = oidType;
    }

    @Override
    public String toString() {
	StringBuffer returnStringBuffer = new StringBuffer(320);
	returnStringBuffer.append("[");
	returnStringBuffer.append("parent:").append(getParentId());
	returnStringBuffer.append("status:").append(status);
	returnStringBuffer.append("access:").append(access);
	returnStringBuffer.append("syntax:").append(syntax);
	returnStringBuffer.append("defval:").append(defval);
	returnStringBuffer.append("description:").append(description);
	returnStringBuffer.append("oidstr:").append(oidstr);
	returnStringBuffer.append("name:").append(name);
        returnStringBuffer.append("oidType:").append(oidType);
	returnStringBuffer.append("]");
	return (returnStringBuffer.toString());
    }

    /**
     * Returns only this node's name, without any parent path.
     */
    public String getFullName() {
	return name;
    }

    /**
     * Orders by OID, comparing the dot-separated parts numerically.
     */
    public int compareTo(InetMibobjecttreeDTO other) {

	// Both OIDs must be non-null, and any component where they first differ must parse as an int,
	// or split or parseInt will throw.
	String oid1 = oidstr;
	String oid2 = other.getOidstr();

	String[] oid1Parts = oid1.split("\\.");
	String[] oid2Parts = oid2.split("\\.");
	int minLength = Math.min(oid1Parts.length, oid2Parts.length);
	for (int i = 0; i < minLength; i++) {
	    // Equal strings are skipped without parsing, and the first differing component is compared
	    // as a number. For "1.3.6.1.2" against "1.3.6.1.10", index 4 compares 2 with 10 and
	    // returns a negative value, whereas a string comparison would put "10" first.
	    if (!oid1Parts[i].equals(oid2Parts[i])) {
		return new Integer(Integer.parseInt(oid1Parts[i])).compareTo(new Integer(Integer.parseInt(oid2Parts[i])));
	    }
	}
	// a prefix OID sorts before its descendants
	return oid1Parts.length - oid2Parts.length;
    }
}
