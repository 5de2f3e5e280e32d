/*
 * The three initialization stages of an operation, from none to full.
 */
package com.braritro.framework.client.base;

public enum OperationStatus {
	NOT_INITIALIZED,

	INITIALIZED,

	FULLY_INITIALIZED;
}
