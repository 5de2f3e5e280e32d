/*
 * Holds one filter condition: an operation property, an int comparison code and an untyped value.
 * Both a no-argument constructor with setters and a three-argument constructor are provided.
 */
package com.braritro.powerpro.billingservice.client.dfo;

import com.braritro.powerpro.service.client.dto.OperationPropertyDTO;

import java.io.Serializable;

public class FilterDFO implements Serializable {

	/**
	 * Comparison codes for the operation field, numbered 0 to 5; neither the constructor nor
	 * setOperation rejects an int outside this set.
	 */
	public static final int EQUAL = 0;
	public static final int BELOW_EQUAL = 1;
	public static final int BELOW = 2;
	public static final int ABOVE_EQUAL = 3;
	public static final int ABOVE = 4;
	public static final int NOT_EQUAL = 5;

	private OperationPropertyDTO property;
	private int operation;
	private Object value;

	public FilterDFO() {

	}

	public FilterDFO(OperationPropertyDTO property, int operation, Object value) {
		this.property = property;
		this.operation = operation;
		this.value = value;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setProperty(OperationPropertyDTO property) {
		this.property = property;
	}

	public OperationPropertyDTO getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}

}
