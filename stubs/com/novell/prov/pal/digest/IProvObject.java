package com.novell.prov.pal.digest;

/**
 * Stand-in for the maker's provisioning object: one object of an application (a request, resource,
 * workflow or directory-model item).
 */
public interface IProvObject {

	String getType();

	/**
	 * The key the digest maps the object under; it equals the common name.
	 */
	String getMapKey();

	/**
	 * The object's name: its file name without the extension.
	 */
	String getCommonName();

	/**
	 * The display name in the designer locale (or the first one, or the common name).
	 */
	String getDisplayName();

	/**
	 * The description in the designer locale, or null.
	 */
	String getDescription();
}
