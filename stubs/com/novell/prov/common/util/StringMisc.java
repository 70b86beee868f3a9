package com.novell.prov.common.util;

import java.util.List;

/**
 * Stand-in for the maker's string helpers.
 */
public class StringMisc {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Appends the non-empty tokens of the text, cut at the delimiter, to the list.
	 */
	public static void split(String text, String delimiter, List<String> out) {
		for (String token : text.split(java.util.regex.Pattern.quote(delimiter))) {
			if (token.length() > 0) {
				out.add(token);
			}
		}
	}

	/**
	 * The values' strings joined by the separator.
	 */
	public static String join(Object[] values, String separator) {
		StringBuilder b = new StringBuilder();
		for (Object value : values) {
			b.append(b.length() > 0 ? separator : "").append(value);
		}
		return b.toString();
	}
}
