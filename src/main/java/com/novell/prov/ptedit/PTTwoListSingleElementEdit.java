/*
 * Stores the keys of a two-list control's right-hand list as the text of the node that the xpath
 * finds, replacing its old text. The constructor calls saveData at once, so building the edit
 * updates the model.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;

import org.eclipse.jface.viewers.ListViewer;
import org.w3c.dom.Node;

class PTTwoListSingleElementEdit extends PTTwoListControlEditBase {
	private static final long serialVersionUID = 3256444702868912179L;
	private String m_xpath;
	
	public PTTwoListSingleElementEdit(PTEditor editor, int tab, TwoList twoList, Object item,
			int direction, String xpath) {
		super(editor, tab, twoList, item, direction);
		m_xpath = xpath;
		saveData();
	}

	public String getPresentationName() {
		return "PTTwoListControlEdit";
	}

	protected void saveData() {
		Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),
				 m_xpath);
		StringBuffer sb = new StringBuffer();
		
		ListViewer lv = m_twoList.getRightListViewer();
		int count = lv.getList().getItemCount();
		
		for (int i=0; i<count; i++) {
			KeyLabelPair item = (KeyLabelPair)lv.getElementAt(i);
			String key = item.getKey();
			// Each key is followed by one space, so keys a and b give "a b " with a trailing
			// space, and an empty list gives an empty string.
			sb.append(key);
			sb.append(" ");
		}
		
		DOMHelper.setText(n, sb.toString());
	}
}
