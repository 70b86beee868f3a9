package com.novell.core.util;

/**
 * Stand-in for the maker's message-class base: hands on to Eclipse's NLS.
 */
public class NLS {

	/**
	 * Fills the public static String fields of the class from the properties bundle.
	 * @param bundleName the bundle's path, with '/' or '.' separators and no extension
	 * @param clazz the message class
	 */
	public static void initializeMessages(String bundleName, Class<?> clazz) {
		org.eclipse.osgi.util.NLS.initializeMessages(bundleName.replace('/', '.'), clazz);
	}

	public static String bind(String message, Object binding) {
		return org.eclipse.osgi.util.NLS.bind(message, binding);
	}

	public static String bind(String message, Object binding1, Object binding2) {
		return org.eclipse.osgi.util.NLS.bind(message, binding1, binding2);
	}
}
