package com.novell.prov.importdeploy;

/**
 * Stand-in for the maker's in-memory directory entry: object class, attributes, GUID and trustees.
 */
public interface IProvDirObject {

	String getObjectClass();

	/**
	 * The attribute's first value (a String, Boolean or XML stream value), or null when absent.
	 */
	Object getAttributeValue(String name);

	/**
	 * All the attribute's values, or null when absent.
	 */
	Object[] getAttributeValues(String name);

	/**
	 * Sets the attribute: a List sets its values, null removes the attribute, anything else is the
	 * one value.
	 */
	void setAttributeValue(String name, Object value);

	/**
	 * The GUID of the entry in the directory, or null for an entry not read from it.
	 */
	Object getDirGUID();

	String[] getTrustees();

	void setTrustees(String[] trustees);
}
