package com.novell.idm.model.impl;

/**
 * Stand-in for the maker's base of model items: a named item.
 */
public class ItemImpl {

	private final String m_name;

	public ItemImpl(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}
}
