/*
 * Pairs an untyped result with a success flag; the constructor is private, so instances are
 * created through the Lombok performResult() builder.
 */
package com.braritro.framework.client.base;

import lombok.Builder;

public class PerformResult {

    private Object result;
    private boolean successful;

    @SuppressWarnings("unused")
	@Builder(builderMethodName = "performResult")
    private PerformResult(Object result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    /**
	 * @return the successful
	 */
	public boolean isSuccessful() {
		return this.successful;
	}

	/**
	 * @return the result
	 */
	@SuppressWarnings("unchecked")
    public <T> T getResult() {
		// Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
		// here.
		return (T) this.result;
	}

    
}
