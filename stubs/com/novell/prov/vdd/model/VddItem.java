package com.novell.prov.vdd.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import com.novell.prov.common.util.DOMHelper;

/**
 * Stand-in for the maker's directory-model item: a key with display labels by locale, stored as
 * display-label children with an xml:lang attribute (none for the default label).
 */
public class VddItem {

	private final String m_key;
	/** The labels by locale, "" for the default label. */
	private final Map<String, String> m_labels = new LinkedHashMap<String, String>();

	VddItem(String key) {
		m_key = key;
	}

	/**
	 * Reads the key attribute and the display-label children of an element.
	 */
	VddItem(Element element) {
		this(DOMHelper.getAttributeValue(element, "key"));
		for (Element label : DOMHelper.getElementList(element, "display-label")) {
			String lang = DOMHelper.getAttributeValue(label, "xml:lang");
			m_labels.put(lang == null ? "" : lang, DOMHelper.getText(label));
		}
	}

	/**
	 * Writes the key and the labels into the element.
	 */
	void writeTo(Element element) {
		DOMHelper.setAttributeValue(element, "key", m_key);
		for (Map.Entry<String, String> label : m_labels.entrySet()) {
			Element child = DOMHelper.addChild(element, "display-label", label.getValue());
			if (label.getKey().length() > 0) {
				DOMHelper.setAttributeValue(child, "xml:lang", label.getKey());
			}
		}
	}

	public String getKey() {
		return m_key;
	}

	/**
	 * The label in the locale; else, when useDefault is set, the default label; else null.
	 */
	public String getLocalizedDisplayLabel(String locale, boolean useDefault) {
		String label = m_labels.get(locale);
		return label != null || !useDefault ? label : getDisplayLabel();
	}

	/**
	 * The default label, else the first one, else the key.
	 */
	public String getDisplayLabel() {
		String label = m_labels.get("");
		if (label == null) {
			label = m_labels.isEmpty() ? m_key : m_labels.values().iterator().next();
		}
		return label;
	}

	public void setDisplayLabel(String label) {
		m_labels.put("", label);
	}

	public void setLocalizedDisplayLabel(String locale, String label) {
		m_labels.put(locale, label);
	}
}
