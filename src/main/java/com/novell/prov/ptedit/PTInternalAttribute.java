package com.novell.prov.ptedit;

/**
 * An internal representation of an attribute.
 *  @see PTHelper
 */
class PTInternalAttribute
{
	/**
	 * Plain package-private holder with name, type and selection fields.
	 */
	String m_name, m_type, m_selection;
}
