/*
 * Holds the editor's user-visible text as public static String fields, one per message key. The
 * static block passes BUNDLE_NAME and this class to NLS.initializeMessages when the class is first
 * initialized. The fields have no initializers, so they hold null until something assigns them.
 */
package com.novell.prov.ptedit;

import com.novell.core.util.NLS;

public class PTEditRsrc extends NLS {
	/**
	 * A slash-separated resource path rather than a dotted name; the NON-NLS marker flags the
	 * literal as not meant for translation.
	 */
	private static final String BUNDLE_NAME = "com/novell/prov/ptedit/PTEditRsrc"; //$NON-NLS-1$

	/**
	 * Every field is public, static and non-final, so its value is shared across the program and
	 * any code can reassign it.
	 */
	public static String wizard_details_identifier;
	public static String wizard_details_provtype;
	public static String wizard_details_displayname;
	public static String wizard_details_recipienttype;
	public static String wizard_details_desc;
	public static String wizard_details_selecttitle;
	public static String wizard_details_availablecat;
	public static String wizard_details_selectedcat;
	public static String wizard_details_subtitle;
	public static String wizard_location;
	public static String wizard_details_newcattitle;
	public static String wizard_details_newcatkey;
	public static String wizard_details_newcatlabel;

	public static String wizard_details_target_type;
	public static String wizard_title;
	public static String wizard_err_noidentifier;
	public static String wizard_err_display_exists;
	public static String wizard_err_invalid_cn;

    public static String wizard_err_cn_exists;

    public static String wizard_entitlement_subtitle;
    public static String wizard_entitlement_directions;
    public static String wizard_entitlement_entitlement;
    public static String wizard_entitlement_cachelist;
    public static String wizard_no_entitlement_parameter;
    
    public static String wizard_entitlement_parameter;
    public static String wizard_attributes_directions;
    public static String wizard_attributes_subtitle;
    public static String wizard_internalprops_subtitle;

    public static String wizard_internalprops_directions;
    public static String wizard_internalprops_attname;
    public static String wizard_internalprops_type;
    public static String wizard_internalprops_selection;
    public static String wizard_internalprops_newprop;
    public static String wizard_internalprops_delwarning;
    public static String wizard_internalprops_deltitle;
    public static String wizard_attname_subtitle;
    public static String wizard_attname_attname;
    public static String wizard_attname_type;
    
    public static String wizard_attname_userval; 
    public static String wizard_attname_staticlist;
    
    public static String wizard_attname_query;
    public static String wizard_attname_staticdirections;
    public static String wizard_attname_displayname;
    public static String wizard_attname_value;
    public static String wizard_attname_querydirections;
    public static String wizard_attname_querytype;
    public static String wizard_re1_subtitle;
    public static String wizard_re1_directions;
    public static String wizard_re1_available;
    public static String wizard_re1_selected;
    public static String wizard_re2_subtitle;
    public static String wizard_re2_directions;
    public static String wizard_re2_relateditems;
    public static String wizard_re2_available;
    public static String wizard_re2_selected;
    public static String rel_page_delete;
    public static String rel_page_delete_default;
    public static String details_tab_title;
    public static String re_tab_title;
    public static String section_details;
    public static String section_localization;
    public static String details_localize;
    public static String dlg_localization_title;
    public static String dlg_localization_subtitle;
    public static String section_entitlement;
    public static String section_attr;
    public static String section_re;
    public static String re_entity_directions;
    public static String re_attributes_directions;
    public static String re_attributes_directions_unselected;
    public static String err_invalid_document;
    public static String editor_file_filter;
    /**
     * MultiValueDialog sets this as its shell text, and sets multivalue_subtitle as the label
     * above its table in the FD_BIG_WIZARD font.
     */
    public static String multivalue_title;
    public static String multivalue_subtitle;

    public static String section_multi;
    public static String details_multi;
    public static String details_multi_single;
    public static String details_unknown_entity;
    /**
     * MultiValueDialog passes this to setMessage for its title area.
     */
    public static String multivalue_areatitle;
    public static String display_name_str;
    public static String description_str;
    public static String attribute_str;
    public static String internal_prop_str;
    public static String internal_prop_attr_str;
    public static String related_item_str;
    public static String related_item_attr_str;
    public static String dlg_entitlement_title;
    public static String dlg_entitlement_subtitle;
    public static String msg_no_ent_drivers;
    public static String msg_no_assoc_driver;

    public static String msg_ok;

    public static String msg_ent_error_title;

    public static String msg_ent_error_parsing;
    /**
     * The static block below is the last static code in the class, so any field initializer added
     * above would run before it.
     */
    public static String new_cat_tooltip;
    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, PTEditRsrc.class);
	}

}
