package com.novell.prov.vdd.model;

import org.w3c.dom.Element;

import com.novell.prov.common.util.DOMHelper;

/**
 * Stand-in for the maker's directory-model attribute: an attribute element with key, type, sub-type,
 * multi-valued and required.
 */
public class Attribute extends VddItem {

	/**
	 * The sub-type of an attribute, e.g. single or simple-multi-value.
	 */
	public static class SubType {

		private final String m_type;

		SubType(String type) {
			m_type = type;
		}

		public String getType() {
			return m_type;
		}
	}

	private final String m_type;
	private final SubType m_subType;
	private final boolean m_multivalue;
	private final boolean m_required;

	Attribute(Element element) {
		super(element);
		m_type = DOMHelper.getAttributeValue(element, "type");
		m_subType = new SubType(DOMHelper.getAttributeValue(element, "sub-type"));
		m_multivalue = "true".equals(DOMHelper.getAttributeValue(element, "multi-valued"));
		m_required = "true".equals(DOMHelper.getAttributeValue(element, "required"));
	}

	public String getType() {
		return m_type;
	}

	public SubType getSubType() {
		return m_subType;
	}

	public boolean isMultivalue() {
		return m_multivalue;
	}

	public boolean isRequired() {
		return m_required;
	}
}
