/*
 * Writes the right-hand list of a two-list control back into the editor's XML model, as one child
 * element per selected key under the element that the xpath finds. The constructor stores the
 * xpath and child element name and then calls saveData, so the model is rewritten as soon as the
 * edit is built; m_editor and m_twoList come from the base class.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;

import com.novell.prov.edit.PTAttribute;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ListViewer;
import org.w3c.dom.Element;

class PTTwoListElementListEdit extends PTTwoListControlEditBase {
	private static final long serialVersionUID = 3761122730518786611L;
	private String m_xpath;
	private String m_listElementName;
	
	public PTTwoListElementListEdit(PTEditor editor, int tab, TwoList twoList, Object item,
			int direction, String xpath, String listElementName) {
		super(editor, tab, twoList, item, direction);
		m_listElementName = listElementName;
		m_xpath = xpath;
		saveData();
	}

	public String getPresentationName() {
		return "PTTwoListElementListEdit";
	}

	protected void saveData() {
		Element parent = (Element) DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(), 
				 m_xpath);
		// An entry that stays keeps its element, with attributes such as replace-all-values.
		Map<String, Element> kept = new HashMap<String, Element>();
		// Children are indexed by their name attribute; if two share a name, the later one wins
		// and the earlier is lost once the parent is cleared.
		for (Element e : DOMHelper.getElementList(parent, m_listElementName))
			kept.put(e.getAttribute("name"), e);
		// Clearing first puts the children in the right list's order and drops keys that are no
		// longer on the right.
		DOMHelper.removeAllChildren(parent);
		
		ListViewer lv = m_twoList.getRightListViewer();
		int count = lv.getList().getItemCount();
		
		for (int i=0; i<count; i++) {
			KeyLabelPair item = (KeyLabelPair)lv.getElementAt(i);
			String key = item.getKey();
			if (kept.containsKey(key)) {
				DOMHelper.addChild(parent, kept.get(key));
				continue;
			}
			Element e = DOMHelper.addChild(parent, m_listElementName);
			e.setAttribute("name", key);
			// Only attribute entries record multi-valued; other key pairs get just a name.
			if (item instanceof PTAttribute)
				e.setAttribute("multi-valued", String.valueOf(((PTAttribute) item).isMultiValued()));
		}
	}
}
