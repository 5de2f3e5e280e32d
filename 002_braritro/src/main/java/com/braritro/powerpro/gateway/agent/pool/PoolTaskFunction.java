/*
 * Single-method callback that maps one input to one result.
 */
package com.braritro.powerpro.gateway.agent.pool;

public interface PoolTaskFunction<T, R> {
	R function(T t);
}
