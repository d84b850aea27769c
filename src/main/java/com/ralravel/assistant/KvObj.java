package com.ralravel.assistant;

/**
 * A spinner option: the key is the text shown, the value is the id behind it.
 */
public class KvObj {
	private String key;
	private String value;

	public KvObj(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key;
	}
}
