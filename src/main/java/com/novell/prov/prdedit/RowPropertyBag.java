package com.novell.prov.prdedit;

import com.novell.prov.common.ui.inspector.IPropertyBag;
import com.novell.prov.common.ui.inspector.IPropertyMap;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.ProvEditor;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The property bag of one row of the controls page: the values of its field's
 * {@code control/props/prop[@name]/value} elements, shown by the property sheet that the row's control
 * type names. A property changed in the sheet is written with a {@link VariablePropEdit} through the
 * editor's undo manager.
 */
public class RowPropertyBag implements IPropertyBag {
	private static class PropertyMap extends HashMap<String, Object> implements IPropertyMap<String, Object> {
		private static final long serialVersionUID = 1L;
	}

	private final Element m_field;
	private final ProvEditor m_editor;
	private final FormControlsPage m_page;
	private final PropertyMap m_props = new PropertyMap();
	private Element m_descRoot;

	public RowPropertyBag(Element field, TextOrBreakRow row, ProvEditor editor, FormControlsPage page) {
		m_field = field;
		m_editor = editor;
		m_page = page;
	}

	/**
	 * Reads the field's stored property values.
	 */
	public void init() {
		m_props.clear();
		Element props = (Element) DOMHelper.xpathSearch(m_field, "control/props");
		for (Node n = props == null ? null : props.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "prop".equals(n.getNodeName()))
				m_props.put(((Element) n).getAttribute("name"), DOMHelper.getText(DOMHelper.findChild((Element) n, "value")));
		}
	}

	/**
	 * The root of the property file of the row's control type; null when it has none.
	 */
	public void setPropertyDescRoot(Element root) {
		m_descRoot = root;
	}

	public Element getPropertyDescRoot() {
		return m_descRoot;
	}

	public IPropertyMap<String, Object> getProperties() {
		return m_props;
	}

	public void refreshPropertyPane() {
		m_page.regenDataInspector();
	}

	public void setProperty(String name, String value) {
		VariablePropEdit edit = new VariablePropEdit(m_field, this, name, value, "");
		if (edit.isRealChange())
			m_editor.addEdit(edit);
	}
}
