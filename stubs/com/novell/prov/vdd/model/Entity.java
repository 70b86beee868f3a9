package com.novell.prov.vdd.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import com.novell.prov.common.util.DOMHelper;

/**
 * Stand-in for the maker's directory-model entity: an entity element with its labels and attribute
 * children; inetOrgPerson="true" marks the user entities offered as recipients.
 */
public class Entity extends VddItem {

	private final boolean m_inetOrgPerson;
	private final List<Attribute> m_attributes = new ArrayList<Attribute>();

	Entity(Element element) {
		super(element);
		m_inetOrgPerson = "true".equals(DOMHelper.getAttributeValue(element, "inetOrgPerson"));
		for (Element attribute : DOMHelper.getElementList(element, "attribute")) {
			m_attributes.add(new Attribute(attribute));
		}
	}

	boolean isInetOrgPerson() {
		return m_inetOrgPerson;
	}

	Collection<Attribute> getAttributes() {
		return m_attributes;
	}
}
