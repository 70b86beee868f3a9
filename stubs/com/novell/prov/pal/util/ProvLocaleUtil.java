package com.novell.prov.pal.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.internal.ProvMgr;

/**
 * Stand-in for the maker's locale utilities.
 */
public class ProvLocaleUtil {

	/**
	 * The groups of locales an application supports.
	 */
	public enum ProvLocaleResourceGroup {
		APWA
	}

	/**
	 * The language the designer edits in: the language of the running platform.
	 */
	public static String getDesignerLocale() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The locales the manager's application supports, each with its display name, the default first.
	 */
	public static Map<String, String> getSupportedLocaleDisplayNameMap(IProvMgr mgr, ProvLocaleResourceGroup group) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String locale : ((ProvMgr) mgr).getLocales()) {
			map.put(locale, Locale.forLanguageTag(locale).getDisplayName());
		}
		return map;
	}
}
