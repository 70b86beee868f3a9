package com.novell.prov.vdd.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.novell.prov.common.util.DOMHelper;

/**
 * Stand-in for the maker's directory-model choice: a choice element with item children.
 */
public class Choice extends VddItem {

	private final List<ListItem> m_items = new ArrayList<ListItem>();

	Choice(Element element) {
		super(element);
		for (Element item : DOMHelper.getElementList(element, "item")) {
			m_items.add(new ListItem(item));
		}
	}

	/**
	 * The items; items added to the collection belong to the choice.
	 */
	public Collection<ListItem> getListItems() {
		return m_items;
	}

	/**
	 * Writes the choice as the document element of a new document.
	 */
	Document toDocument() throws Exception {
		Document doc = DOMHelper.createDocument("<choice/>");
		Element root = doc.getDocumentElement();
		writeTo(root);
		for (ListItem item : m_items) {
			item.writeTo(DOMHelper.addChild(root, "item"));
		}
		DOMHelper.applyIndentation(root, "", "  ");
		return doc;
	}
}
