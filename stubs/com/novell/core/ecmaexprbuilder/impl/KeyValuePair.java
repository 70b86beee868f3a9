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
}
