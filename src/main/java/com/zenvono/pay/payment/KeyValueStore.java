/*
 * Collects string key-value pairs in a HashMap; putting an existing key replaces its value.
 */
package com.zenvono.pay.payment;

import java.util.HashMap;
import java.util.Map;

public class KeyValueStore {
	private Map<String, String> values;
	public KeyValueStore(){
		values = new HashMap<String, String>();
	}

	public void put(String key, String value) {
		values.put(key, value);
	}
}
