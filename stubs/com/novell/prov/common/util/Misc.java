package com.novell.prov.common.util;

/**
 * Stand-in for the maker's miscellaneous helpers.
 */
public class Misc {

	/**
	 * True for null or "".
	 */
	public static boolean emptyString(String text) {
		return text == null || text.length() == 0;
	}
}
