package com.braritro.powerpro.agent.pool;

/**
 * Maps an input to a result, for use with pool tasks.
 */
public interface PoolTaskFunction<T, R> {
	R function(T t);
}
