package com.novell.prov.vdd.model;

import org.w3c.dom.Element;

/**
 * Stand-in for the maker's item of a choice.
 */
public class ListItem extends VddItem {

	public ListItem(String key) {
		super(key);
	}

	ListItem(Element element) {
		super(element);
	}
}
