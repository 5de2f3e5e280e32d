package com.braritro.framework.client.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Chain of key/value pairs that getValueMap flattens into one map.
 */
public class KeyValueParam {

	private String key;
	private Object value;
	private KeyValueParam param;

	public KeyValueParam(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Only one link is kept, so a second add replaces the first; longer chains come from calling
	 * add on the added param.
	 */
	public KeyValueParam add(KeyValueParam param) {
		this.param = param;
		return this;
	}

	public Map<String, Object> getValueMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		if ((key != null) && (value != null)) {
			map.put(key, value);
		}
		if (param != null) {
			// Entries from later links are put after this one's, so a repeated key takes the value
			// from the chain's tail.
			map.putAll(param.getValueMap());
		}
		return map;
	}
}
