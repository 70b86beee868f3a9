package com.novell.core.datatools.access.nds;

import java.util.ArrayList;
import java.util.List;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.application.console.snapin.ObjectEntry;

/**
 * Stand-in for the maker's directory utilities: DN forms and reading entries.
 */
public class DSUtil {

	/**
	 * Converts a DN between the "ldap" form (cn=Group,cn=Driver,o=example) and the typeless "dot" form
	 * (Group.Driver.example); a dot DN becomes cn= components with an o= last one. The parts are cut at
	 * the delimiter of the source form. Null gives null.
	 */
	public static String convertDN(String dn, String fromFormat, String toFormat, char delimiter) {
		if (dn == null || fromFormat.equals(toFormat)) {
			return dn;
		}
		String[] parts = dn.split("ldap".equals(fromFormat) ? "," : "\\.");
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if ("dot".equals(toFormat)) {
				result.append(i > 0 ? "." : "").append(part.substring(part.indexOf('=') + 1));
			}
			else {
				result.append(i > 0 ? "," : "").append(i == parts.length - 1 && i > 0 ? "o=" : "cn=").append(part);
			}
		}
		return result.toString();
	}

	/**
	 * Reads the entry with that dot DN; throws when there is none.
	 */
	public static ObjectEntry getOEFromDN(DSAccess access, String dn) throws Exception {
		ObjectEntry entry = access.read(dn);
		if (entry == null) {
			throw new SPIException("No entry " + dn);
		}
		return entry;
	}

	/**
	 * The entry's attribute; throws when the entry has none of that name.
	 */
	public static NDSObjectAttribute getNDSObjectAttribute(ObjectEntry entry, String name) throws SPIException {
		Object[] values = entry.getObject().getAttributeValues(name);
		if (values == null) {
			throw new SPIException("No attribute " + name + " in " + entry.getDn());
		}
		List<ValueComponent> components = new ArrayList<ValueComponent>();
		for (Object value : values) {
			components.add(value instanceof ValueComponent ? (ValueComponent) value : new ValueComponent(value));
		}
		return new NDSObjectAttribute(components);
	}

}
