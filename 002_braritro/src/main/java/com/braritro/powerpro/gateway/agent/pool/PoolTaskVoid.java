/*
 * Single-method callback that consumes one input and returns nothing.
 */
package com.braritro.powerpro.gateway.agent.pool;

public interface PoolTaskVoid<T> {
	void call(T t);

}
