package com.braritro.framework.client.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Nodes of registration tree
 */
class RegistryKey {

	/**
	 * SubKeys of the current node tree
	 */
	Map<String, RegistryKey> subKeys = new HashMap<String, RegistryKey>();

	/**
	 * Values
	 */
	Set<Object> values = new HashSet<Object>();
}
