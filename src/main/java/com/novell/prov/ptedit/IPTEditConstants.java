/*
 * Shared constants for the permission template editor: tag and attribute names, XPath expressions
 * over a prov-resource document and an entitlement document, image file names, a wizard title
 * font, and tables that link display labels to element paths. Classes get them by implementing the
 * interface, as EntitlementHelper does.
 */
package com.novell.prov.ptedit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

/**
 * Every field of an interface is implicitly public static final, so the constants written with
 * only static final are as visible as those marked public.
 */
public interface IPTEditConstants {

	static final String ENTITLEMENT = "entitlement";
	static final String NON_IT_ASSET = "nonitasset";
	static final String CUSTOM = "custom";
	static final String USER = "User";
	static final String GROUP = "Group";
	static final String BLANK = "None";
	/**
	 * Keeps the order User, Group, None, so index 2 is the None choice; BLANK's text is None, not
	 * an empty string.
	 */
	static final String[] RECIPIENT_TYPES = { USER, GROUP, BLANK };
	static final String STATIC_LIST = "Static list";
	static final String LIST_FROM_QUERY = "List from query";
	
	/**
	 * Describes a bold font 13 points high, named SanSerif as written. FontData allocates no
	 * system resource; a Font must still be created from it and disposed by whoever creates it.
	 */
	public static final FontData FD_BIG_WIZARD = new FontData("SanSerif", 13, SWT.BOLD);
		
	// images
	public static final String ADD = "add_right_arrow.gif";
	public static final String DELETE = "delete.gif";
	public static final String EDIT = "edit.gif";
	public static final String RIGHT = "right_arrow.gif";
	public static final String LEFT = "left_arrow.gif";
	public static final String LARGE_WIZARD_ICON = "pt_wizard_icon.gif";	
	
	
	// tab indices
	public static final int TAB_DETAILS = 0;
	
	/**
	 * Ends with a slash, so appending a name gives a path one level below ResourceDefs.
	 */
	static final String TARGET_CONTAINER = "AppConfig/ResourceDefs/";
	
	// attributes
	static final String XPATH_IDENTIFIER = "/prov-resource/@prov-id";
	
	/**
	 * Each XPATH_ constant here is absolute from the prov-resource root element. Those whose last
	 * step starts with @ select an attribute rather than an element.
	 */
	static final String XPATH_RECIPIENT_TYPE = "/prov-resource/@prov-recipient-class";
	
	static final String XPATH_DISPLAY_NAME = "/prov-resource/display-name";
	
	static final String XPATH_DESCRIPTION = "/prov-resource/description";
	
	static final String XPATH_CATEGORY = "/prov-resource/@prov-category";
	
	static final String XPATH_PROV_TYPE = "/prov-resource/@prov-type";
	
	static final String XPATH_ENT_REF = "/prov-resource/entitlement-ref";
	/**
	 * Selects the multi-valued attribute of entitlement-ref, which has the same name as
	 * MULTI_VALUED below.
	 */
	static final String XPATH_ENT_REF_MULTI = "/prov-resource/entitlement-ref/@multi-valued";
	static final String XPATH_ENT_PARAM = "/prov-resource/entitlement-param";
	/**
	 * The entitlement-param element is read either through its single-value child or through its
	 * items child.
	 */
	static final String XPATH_ENT_PARAM_SINGLE_VALUE = "/prov-resource/entitlement-param/single-value";
	static final String XPATH_ENT_PARAM_ITEMS = "/prov-resource/entitlement-param/items";
	static final String XPATH_PROV_ATTRIBUTES = "/prov-resource/prov-attributes";
	static final String XPATH_PROV_ATTR_PARAM = "/prov-resource/prov-attributes/prov-attr[@name=\"{0}\"]";
	static final String PROV_ATTR = "prov-attr";
	static final String REPLACE_ALL_VALUES = "replace-all-values";
	static final String NAME = "name";
	static final String XPATH_RELATED_ITEMS = "/prov-resource/related-items";
	/**
	 * Rooted at entitlement rather than prov-resource, so these two are evaluated against a
	 * separate entitlement document.
	 */
	static final String XPATH_QUERY_APP = "/entitlement/values/query-app";
	static final String XPATH_CACHED_QUERY_ITEMS = "/entitlement/cached-query/items";
	static final String RELATED_ITEM = "related-item";
	static final String CLASS_NAME = "class-name";
	/**
	 * Picks a related-item by the text of its class-name child; XPATH_RELATED_ITEM_DELETE_PARAM
	 * extends the same step to that item's delete-object attribute.
	 */
	static final String XPATH_RELATED_ITEM_PARAM = "/prov-resource/related-items/related-item[class-name/text()=\"{0}\"]";
	static final String DELETEOBJECT = "delete-object";
	static final String XPATH_RELATED_ITEM_DELETE_PARAM = "/prov-resource/related-items/related-item[class-name/text()=\"{0}\"]/@delete-object";
	static final String ATTR = "attr";
	static final String DATA_TYPE = "data-type";
	static final String KEY = "key";
	static final String TYPE = "type";
	static final String DISPLAY_LABEL = "display-label";
	static final String QUERY_APP = "query-app";
	static final String VALUE = "value";
	static final String VALUES = "values";
	static final String SINGLE_VALUE = "single-value";
	static final String ITEMS = "items";
	static final String ITEM = "item";
	static final String ITEM_DISPLAY_NAME = "item-display-name";
	static final String ITEM_DESCRIPTION = "item-description";
	static final String ITEM_VALUE = "item-value";
	/**
	 * Text forms of boolean attribute values, matched as exact lowercase strings.
	 */
	static final String TRUE = "true";
	static final String FALSE = "false";
	
	/**
	 * Bare names matching the last steps of the XPATH_ paths above; for example, ENT_PARAM is the
	 * final step of XPATH_ENT_PARAM.
	 */
	static final String DISPLAY_NAME = "display-name";
	static final String DESCRIPTION = "description";
	static final String ENT_REF = "entitlement-ref";
	static final String ENT_PARAM = "entitlement-param";
	static final String PROV_ATTRIBUTES = "prov-attributes";
	static final String RELATED_ITEMS = "related-items";
	static final String PROV_ID = "prov-id";
	static final String PROV_TYPE = "prov-type";
	static final String PROV_CATEGORY = "prov-category";
	static final String PROV_RECIPIENT_CLASS = "prov-recipient-class";
	static final String VALUE_REQUIRED = "value-required";
	static final String ALLOW_MULTIPLE = "allow-multiple";
	static final String SELECT = "select";
	static final String MULTI_VALUED = "multi-valued";
	/**
	 * Keeps the xml prefix, which the XML standard binds to the XML namespace, so it names the
	 * language attribute directly.
	 */
	static final String XML_LANG = "xml:lang";
	
	/**
	 * Hold the PTEditRsrc values as they stand when this interface is initialized; they are not
	 * literals like the other names.
	 */
	static final String DISPLAY_NAME_STR = PTEditRsrc.display_name_str;
	static final String DESCRIPTION_STR = PTEditRsrc.description_str;
	static final String ATTRIBUTE_STR = PTEditRsrc.attribute_str;
	static final String INTERNAL_PROP_STR = PTEditRsrc.internal_prop_str;
	static final String INTERNAL_PROP_ATTR_STR = PTEditRsrc.internal_prop_attr_str;
	static final String RELATED_ITEM_STR = PTEditRsrc.related_item_str;
	static final String RELATED_ITEM_ATTR_STR = PTEditRsrc.related_item_attr_str;
	/**
	 * Relative paths with no leading slash; ATTRIBUTES_PATH and RELATED_ITEMS_PATH repeat the
	 * PROV_ATTRIBUTES and RELATED_ITEMS names.
	 */
	static final String ATTRIBUTES_PATH = "prov-attributes";
	static final String RELATED_ITEMS_PATH = "related-items";
	static final String INTERNAL_PROPS_PATH = "internal-props";
	static final String DISPLAY_NAME_PATH = "display-name";
	static final String DESCRIPTION_PATH = "description";
	/**
	 * These three paths each end at a display-label element: under internal-props/property, under
	 * its subtype list items, or under a related-item's attr.
	 */
	static final String INTERNAL_PROP_PATH = "internal-props/property/display-label";
	static final String INTERNAL_PROP_ATTR_PATH = "internal-props/property/subtype/list-item/display-label";
	static final String RELATED_ITEM_ATTR_PATH = "related-items/related-item/attr/display-label";
	static final String DISPLAY_NAME_TEXT = " ";
	static final String DESCRIPTION_TEXT = " ";
	/**
	 * Short strings of spaces and slash-separated names, one for each row of the table below, not
	 * XPath expressions.
	 */
	static final String INTERNAL_PROP_TEXT = " /key/ ";
	static final String INTERNAL_PROP_ATTR_TEXT = " /key/ /key/ ";
	static final String RELATED_ITEM_ATTR_TEXT = " /class-name/key/ ";
	/**
	 * Each row has four columns in this order: the localized label, the parent path, the tag path,
	 * and the matching TEXT string. In the description row, for example, both paths are
	 * description and the text is a single space.
	 */
	static final String[][] NAME_TO_PARENT_PATH_AND_TAG_PATH = new String[][] {
		{DISPLAY_NAME_STR, DISPLAY_NAME_PATH, DISPLAY_NAME_PATH, DISPLAY_NAME_TEXT},
		{DESCRIPTION_STR, DESCRIPTION_PATH, DESCRIPTION_PATH, DESCRIPTION_TEXT},
		{INTERNAL_PROP_STR, INTERNAL_PROPS_PATH, INTERNAL_PROP_PATH, INTERNAL_PROP_TEXT},
		{INTERNAL_PROP_ATTR_STR, INTERNAL_PROPS_PATH, INTERNAL_PROP_ATTR_PATH, INTERNAL_PROP_ATTR_TEXT},
		{RELATED_ITEM_ATTR_STR, RELATED_ITEMS_PATH, RELATED_ITEM_ATTR_PATH, RELATED_ITEM_ATTR_TEXT}
		};
	
	/**
	 * Lists the top-level paths in a fixed sequence: display-name, description, prov-attributes,
	 * related-items.
	 */
	static final String[] ORDERING = new String[] {
		DISPLAY_NAME_PATH, DESCRIPTION_PATH, ATTRIBUTES_PATH, RELATED_ITEMS_PATH
	};
}
