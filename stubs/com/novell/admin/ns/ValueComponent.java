package com.novell.admin.ns;

/**
 * Stand-in for the maker's directory attribute value; its string is the value.
 */
public class ValueComponent {

	private final Object m_value;

	public ValueComponent(Object value) {
		m_value = value;
	}

	public String toString() {
		return String.valueOf(m_value);
	}
}
