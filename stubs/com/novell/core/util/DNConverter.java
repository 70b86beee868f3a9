package com.novell.core.util;

/**
 * Stand-in for the maker's DN converter constants: the delimiter of each DN form.
 */
public class DNConverter {

	/** The delimiter of LDAP DNs, e.g. cn=Group,o=example. */
	public static final char DCLIENT_LDAP_DELIM = ',';

	/** The delimiter of dot DNs, e.g. Group.example. */
	public static final char DCLIENT_DOT_DELIM = '.';

	/** The delimiter of the dot DNs of the entitlement selector. */
	public static final char DCLIENT_QDOT_DELIM = '.';
}
