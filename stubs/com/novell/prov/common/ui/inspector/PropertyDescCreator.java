package com.novell.prov.common.ui.inspector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the maker's absent builder of property-sheet descriptions: builds a document
 * {@code <properties binding=>} with one {@code <property name= type= control-type= label=
 * label-position=>} per property of a bag (sorted by name), whose type comes from the predefined
 * name lists (text, boolean) and whose control is set up by the overridable
 * {@link #createPropertyElement(String, Element)}. Lists are {@code <list label= id=>} children with
 * {@code <item label= value=>} entries; combo items are {@code <item>} children of the property.
 */
public class PropertyDescCreator {
	protected String m_uniqueIDStr;
	protected IPropertyBag m_propBag;

	private final List<String> m_shortText = new ArrayList<String>();
	private final List<String> m_booleans = new ArrayList<String>();
	private Document m_doc;
	private int m_nextId;

	public PropertyDescCreator() {
	}

	/**
	 * Names of the properties of each predefined type; null slots name none. Only the short-text
	 * (first) and boolean (fifth) lists decide a type here.
	 */
	public void setPredefinedTypeLists(String[] shortText, String[] longText, String[] xpath, String[] lists,
			String[] booleans, String[] integers, String[] colors) {
		m_shortText.clear();
		m_booleans.clear();
		if (shortText != null)
			m_shortText.addAll(Arrays.asList(shortText));
		if (booleans != null)
			m_booleans.addAll(Arrays.asList(booleans));
	}

	public Document createPropertyDesc(IPropertyBag bag, String bindingObjectId) {
		return createPropertyDesc(bag, bindingObjectId, null);
	}

	public Document createPropertyDesc(IPropertyBag bag, String bindingObjectId, IPropertyDescCustomizer pdc) {
		m_propBag = bag;
		m_doc = newDocument();
		Element root = m_doc.createElement("properties");
		m_doc.appendChild(root);
		if (bindingObjectId != null)
			root.setAttribute("binding", bindingObjectId);
		IPropertyMap<String, Object> props = bag == null ? null : bag.getProperties();
		if (props != null) {
			for (String name : new TreeSet<String>(props.keySet())) {
				Element el = createPropertyElement(name);
				createPropertyElement(name, el);
				root.appendChild(el);
			}
		}
		return m_doc;
	}

	/**
	 * A detached {@code property} element for the name, typed by the predefined lists.
	 */
	public Element createPropertyElement(String name) {
		if (m_doc == null)
			m_doc = newDocument();
		Element el = m_doc.createElement("property");
		el.setAttribute("name", name);
		el.setAttribute("type", m_booleans.contains(name) ? "boolean" : "text");
		return el;
	}

	/**
	 * Sets up the control of a property: a combo of {@link #getComboList(String)} if that gives one,
	 * and a label on the left. Returns whether the node has a label.
	 */
	public boolean createPropertyElement(String prop, Element controlNode) {
		String[] combo = getComboList(prop);
		if (combo != null) {
			setControlType(controlNode, "ComboBox");
			String[] labels = new String[combo.length];
			for (int i = 0; i < combo.length; i++)
				labels[i] = getComboDisplayString(combo[i]);
			fillInComboItems(controlNode, labels, combo);
		}
		if (!hasLabel(controlNode))
			addLabelOnLeft(controlNode, getDisplayStringForProp(prop));
		return hasLabel(controlNode);
	}

	public boolean hasLabel(Element node) {
		return node.hasAttribute("label");
	}

	public void setControlType(Element node, String type) {
		node.setAttribute("control-type", type);
	}

	public void addLabelOnLeft(Element node, String label) {
		setLabel(node, label, "left");
	}

	public void addLabelAbove(Element node, String label) {
		setLabel(node, label, "above");
	}

	/**
	 * A label above; spanning the full width when {@code fullWidth}.
	 */
	public void addLabelAbove(Element node, String label, boolean fullWidth) {
		setLabel(node, label, fullWidth ? "above-full" : "above");
	}

	private void setLabel(Element node, String label, String position) {
		if (label == null)
			return;
		node.setAttribute("label", label);
		node.setAttribute("label-position", position);
	}

	public Element addList(Element node, String label, String id) {
		Element list = node.getOwnerDocument().createElement("list");
		list.setAttribute("label", label);
		list.setAttribute("id", id);
		node.appendChild(list);
		return list;
	}

	public void addListItem(Element list, String label, String id, String itemLabel, String value) {
		Element item = list.getOwnerDocument().createElement("item");
		item.setAttribute("list", id);
		item.setAttribute("label", itemLabel == null ? value : itemLabel);
		item.setAttribute("value", value);
		list.appendChild(item);
	}

	public void setButtonText(Element node, String text) {
		if (text != null)
			node.setAttribute("button-text", text);
	}

	public void setDialogClass(Element node, String className) {
		node.setAttribute("dialog-class", className);
	}

	/**
	 * The prefix followed by a number new for this creator.
	 */
	public String getUniqueID(String prefix) {
		return prefix + (++m_nextId);
	}

	public void setGroup(Element node, String group) {
		node.setAttribute("group", group);
	}

	public void setClass(Element node, String className) {
		node.setAttribute("class", className);
	}

	public void fillInComboItems(Element node, String[] labels, String[] values) {
		for (int i = 0; i < values.length; i++) {
			Element item = node.getOwnerDocument().createElement("item");
			item.setAttribute("label", labels[i] == null ? values[i] : labels[i]);
			item.setAttribute("value", values[i]);
			node.appendChild(item);
		}
	}

	public String getDisplayStringForProp(String prop) {
		return getLocalizedString(prop);
	}

	public String getLocalizedString(String key) {
		return key;
	}

	protected String getComboDisplayString(String value) {
		return getDisplayStringForProp(value);
	}

	protected String[] getComboList(String prop) {
		return null;
	}

	private static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
