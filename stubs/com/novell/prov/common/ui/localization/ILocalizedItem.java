package com.novell.prov.common.ui.localization;

/**
 * Stand-in for the maker's absent interface of a text of a document with its labels per language,
 * as {@link LocalizedItem#createLocalizedList} lists them.
 */
public interface ILocalizedItem {

	/**
	 * True when a label has been changed or added since the item was created.
	 */
	boolean hasChanged();
}
