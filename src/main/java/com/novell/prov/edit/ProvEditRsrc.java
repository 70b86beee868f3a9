/*
 * Holds localized UI text as public static fields, filled when the class loads by passing the
 * bundle path and this class to NLS.initializeMessages. ProvEditContributor reads the label and
 * tooltip pairs for its edit actions.
 */
package com.novell.prov.edit;

import com.novell.core.util.NLS;

public class ProvEditRsrc extends NLS 
{
	/**
	 * Slash-separated bundle path relative to the class path.
	 */
	private static final String BUNDLE_NAME = "com/novell/prov/edit/ProvEditRsrc";//$NON-NLS-1$

	public static String err_invalid_document;

	public static String error;
	public static String ent_dlg_entitlement;
	public static String ent_dlg_driver;
	public static String ent_msg_header;
	public static String ent_msg_select_something;
	public static String msg_ok;
	
	/**
	 * Each pair is one action's label and tooltip, used by ProvEditContributor.createActions.
	 */
	public static String cut, cut_tooltip;	
	public static String copy, copy_tooltip;
	public static String paste, paste_tooltip;
	public static String redo, redo_tooltip;
	public static String undo, undo_tooltip;
	
	public static String DirectoryDigest_noProvDigest;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ProvEditRsrc.class);
	}
}
