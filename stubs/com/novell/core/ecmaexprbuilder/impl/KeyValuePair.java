/*
 * Holds one fixed key-value pair.
 */
package com.novell.core.ecmaexprbuilder.impl;

/**
 * Stand-in for the maker's key/value pair.
 */
public class KeyValuePair {

	private final String m_key;
	private final Object m_value;

	public KeyValuePair(String key, Object value) {
		m_key = key;
		m_value = value;
	}

	public String getKey() {
		return m_key;
	}

	public Object getValue() {
		return m_value;
	}
}
