package com.novell.prov.common.ui.inspector;

import org.w3c.dom.Element;

/**
 * Stand-in for the maker's absent inspector property bag: the properties of one object, the
 * description of the sheet that shows them, and the hook through which the sheet changes one.
 */
public interface IPropertyBag {
	/**
	 * The current values by property name; may be null.
	 */
	IPropertyMap<String, Object> getProperties();

	/**
	 * Shows the current values again in the sheet that displays this bag.
	 */
	void refreshPropertyPane();

	/**
	 * The root of the sheet description ({@code <property name= type= label=>} children, type
	 * {@code text} or {@code boolean}); null for no sheet.
	 */
	Element getPropertyDescRoot();

	/**
	 * Called by the sheet when the user changed a property's value.
	 */
	void setProperty(String name, String value);
}
