/*
 * Describes a property by its DTO class, its name and whether the owner owns its value, and
 * precomputes hashes of the name and class.
 */
package com.braritro.framework.client.base;

import java.io.Serializable;

public class PropertyDescriptor<T extends BaseDTO, PK extends Number> implements Serializable {
	
	Class<T> propertyClass;
	
	boolean ownsThePropertyValue;
	
	int propertyHash;
	
	int typeHash;
	
	String property;
	
	public PropertyDescriptor(Class<T> propertyClass, boolean ownsThePropertyValue, String property) {
		this.propertyClass = propertyClass;
		this.ownsThePropertyValue = ownsThePropertyValue;
		// These two hashes match the propertyNameHash and typeHashCode arguments of PropertyKey; a
		// null property or class throws NullPointerException here.
		this.propertyHash = property.hashCode() * 37;
		this.typeHash = propertyClass.hashCode();
		this.property = property;
	}

	public Class<T> getPropertyClass() {
		return propertyClass;
	}
	
	public String getProperty() {
		return property;
	}
	
	public boolean isOwnsThePropertyValue() {
		return ownsThePropertyValue;
	}

}
