package com.novell.prov.dirservices.entitlement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.novell.application.console.snapin.ObjectEntry;
import com.novell.core.datatools.access.nds.DSAccess;
import com.novell.core.datatools.access.nds.DSUtil;
import com.novell.core.util.DNConverter;
import com.novell.core.util.Log;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.IProvServiceProvider;
import com.novell.prov.pal.internal.ProvMgr;

/**
 * Stand-in for the maker's entitlement service, reading the directory store: the application's
 * driver set is its DN without the first part; drivers are its DirXML-Driver entries, and their
 * entitlements the DirXML-Entitlement entries under them, with parameterType none, single, list or
 * query and the parameterValue values of a list.
 */
public class EntitlementProvider implements IEntitlementProvider, IProvServiceProvider {

	private String m_driverSet;

	public void init(IProvMgr provMgr) {
		String dn = ((ProvMgr) provMgr).getDn();
		m_driverSet = dn.substring(dn.indexOf('.') + 1);
	}

	/**
	 * The entry with that DN, in LDAP or dot form, or null.
	 */
	private ObjectEntry entry(String dn) throws Exception {
		DSAccess directory = DSAccess.getDirectory();
		return directory == null ? null
				: directory.read(dn.contains("=") ? DSUtil.convertDN(dn, "ldap", "dot", DNConverter.DCLIENT_LDAP_DELIM) : dn);
	}

	/**
	 * The children of the container of that class.
	 */
	private List<ObjectEntry> children(String containerDn, String objectClass) {
		List<ObjectEntry> entries = new ArrayList<ObjectEntry>();
		DSAccess directory = DSAccess.getDirectory();
		try {
			if (directory != null) {
				for (String dn : directory.list(containerDn)) {
					ObjectEntry entry = directory.read(dn);
					if (objectClass.equals(entry.getObject().getObjectClass())) {
						entries.add(entry);
					}
				}
			}
		} catch (Exception e) {
			Log.error(e);
		}
		return entries;
	}

	public ENTITLEMENT_PARAMETER getParameterType(String entitlementDn) throws Exception {
		ObjectEntry entry = entry(entitlementDn);
		if (entry == null) {
			throw new IllegalArgumentException("No entitlement " + entitlementDn);
		}
		String kind = entry.getObject().getAttributeValue("parameterType").toString().toUpperCase();
		return kind.equals("NONE") ? ENTITLEMENT_PARAMETER.NO_PARAMETER : ENTITLEMENT_PARAMETER.valueOf(kind + "_PARAMETER");
	}

	public List<String> getParameterList(String entitlementDn) throws Exception {
		List<String> values = new ArrayList<String>();
		ObjectEntry entry = entry(entitlementDn);
		Object[] list = entry == null ? null : entry.getObject().getAttributeValues("parameterValue");
		if (list != null) {
			for (Object value : list) {
				values.add(value.toString());
			}
		}
		return values;
	}

	public List<String> getEntitlementDrivers() {
		List<String> drivers = new ArrayList<String>();
		for (ObjectEntry driver : children(m_driverSet, "DirXML-Driver")) {
			if (!children(driver.getDn(), "DirXML-Entitlement").isEmpty()) {
				drivers.add(driver.getDn().substring(0, driver.getDn().indexOf('.')));
			}
		}
		return drivers;
	}

	public Map<String, String> getEntitlements(String driverName, boolean useDot) {
		Map<String, String> entitlements = new LinkedHashMap<String, String>();
		for (ObjectEntry entitlement : children(driverName + "." + m_driverSet, "DirXML-Entitlement")) {
			String dn = entitlement.getDn();
			entitlements.put(dn.substring(0, dn.indexOf('.')),
					useDot ? dn : DSUtil.convertDN(dn, "dot", "ldap", DNConverter.DCLIENT_DOT_DELIM));
		}
		return entitlements;
	}

	public boolean isDriverSetConfigured() {
		try {
			DSAccess directory = DSAccess.getDirectory();
			return directory != null && directory.read(m_driverSet) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
