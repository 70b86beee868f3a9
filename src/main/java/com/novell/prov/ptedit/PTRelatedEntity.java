package com.novell.prov.ptedit;

import java.util.ArrayList;
import java.util.List;

import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.PTAttribute;

/**
 * A related entity of a resource: its class, and its attributes chosen for the resource and still
 * available.
 */
class PTRelatedEntity {

	/**
	 * The entity's key and label.
	 */
	KeyLabelPair m_className;

	List<PTAttribute> m_selectedAttributes = new ArrayList<PTAttribute>();

	List<PTAttribute> m_availableAttributes = new ArrayList<PTAttribute>();

	/**
	 * Returns the entity's label.
	 */
	public String toString() {
		return m_className.toString();
	}
}
