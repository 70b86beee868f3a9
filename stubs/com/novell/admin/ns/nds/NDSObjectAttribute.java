package com.novell.admin.ns.nds;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.novell.admin.ns.ValueComponent;

/**
 * Stand-in for the maker's attribute of a directory entry.
 */
public class NDSObjectAttribute {

	private final List<ValueComponent> m_values;

	public NDSObjectAttribute(List<ValueComponent> values) {
		m_values = values;
	}

	/**
	 * The values, as ValueComponents.
	 */
	public Enumeration<ValueComponent> getValueComponents() {
		return Collections.enumeration(m_values);
	}
}
