package com.novell.application.console.snapin;

import com.novell.prov.importdeploy.ProvDirObject;

/**
 * Stand-in for the maker's handle of a directory entry read from the directory.
 */
public class ObjectEntry {

	private final String m_dn;
	private final ProvDirObject m_object;

	public ObjectEntry(String dn, ProvDirObject object) {
		m_dn = dn;
		m_object = object;
	}

	/**
	 * The entry's DN in dot form.
	 */
	public String getDn() {
		return m_dn;
	}

	public ProvDirObject getObject() {
		return m_object;
	}
}
