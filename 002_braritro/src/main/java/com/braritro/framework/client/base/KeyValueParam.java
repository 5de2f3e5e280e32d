/*
 * Key and value pair made only through keyValue and read directly by KeyValueMap in the same
 * package.
 */
package com.braritro.framework.client.base;

public class KeyValueParam {

	String key;

	Object value;

	private KeyValueParam(String key, Object value) {
		super();
		this.key = key;
		this.value = value;
	}

	public static KeyValueParam keyValue(String key, Object value) {
		return new KeyValueParam(key, value);
	}

}
