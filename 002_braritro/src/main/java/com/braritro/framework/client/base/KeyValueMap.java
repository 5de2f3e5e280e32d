/*
 * String-keyed map built from KeyValueParam arrays that refuses remove(Object).
 */
package com.braritro.framework.client.base;

import java.util.HashMap;

public class KeyValueMap extends HashMap<String, Object> {

	/**
	 * A null, empty or first-null array gives an empty map; a repeated key keeps its last value.
	 */
	public static KeyValueMap getValueMap(KeyValueParam[] params) {
		KeyValueMap map = new KeyValueMap();
		if (params != null && params.length > 0 && params[0] != null) {
			for (KeyValueParam param : params) {
				map.put(param.key, param.value);
			}
		}
		return map;
	}

	@Override
	public Object remove(Object key) {
		throw new RemoveNotSupportedException();
	}

}
