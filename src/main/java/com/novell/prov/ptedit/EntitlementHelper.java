/*
 * Wraps the entitlement provider of one project folder for the permission template wizard pages.
 * launchEntitlementSelectorDlg lets the user pick an entitlement DN, stores it, and returns it in
 * LDAP or dot form. setupEntitlement then asks the provider how that entitlement takes parameters
 * and caches the parameter type and value list for the query methods that follow. The static
 * methods look the provider up again through the provisioning access layer on each call and return
 * null or false when the folder has no provisioning manager.
 */
package com.novell.prov.ptedit;

import com.novell.core.datatools.access.nds.DSUtil;
import com.novell.core.util.DNConverter;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.dirservices.entitlement.IEntitlementProvider;
import com.novell.prov.edit.EntitlementSelectorDlg;
import com.novell.prov.edit.ProvEntityResolver;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Very basic helper class to help with managing entitlements within different
 * pages of the Permission Template Wizard.
 * 
 */

public class EntitlementHelper implements IPTEditConstants {
	/**
	 * Returns a new helper on every call, so state such as the chosen DN belongs to one instance
	 * and is not shared.
	 */
	public static EntitlementHelper getHelper(IFolder folder) {
		return new EntitlementHelper(folder);
	}

	private EntitlementHelper(IFolder folder) {
		m_folder = folder;
	}

	public String launchEntitlementSelectorDlg(Shell shell) {
		return launchEntitlementSelectorDlg(shell, false);
	}
	
	public String launchEntitlementSelectorDlg(Shell shell, boolean useDotNotation) {
		// Without a folder no provider can be found, so neither a dialog nor a warning is shown.
		if (m_folder == null) {
			return null;
		}

		if (isDriverSetConfigured(m_folder)) {
			String title = PTEditRsrc.dlg_entitlement_title;
			String subtitle = PTEditRsrc.dlg_entitlement_subtitle;
			EntitlementSelectorDlg esd = new EntitlementSelectorDlg(shell, m_folder, title, subtitle);
			int retn = esd.open();

			// A cancelled dialog leaves m_entitlementDn unchanged and returns null. The stored DN
			// stays in LDAP form even when the dot-notation string is returned.
			if (retn == Window.OK) {
				m_entitlementDn = esd.getResult();
				if (useDotNotation) {
					// needs to be DOT Notation format
					return DSUtil.convertDN(m_entitlementDn, "ldap", "dot", DNConverter.DCLIENT_QDOT_DELIM);
				} else {
					return m_entitlementDn;
				}
			}
		} else {
			MessageDialog.openWarning(shell, PTEditRsrc.msg_no_ent_drivers, PTEditRsrc.msg_no_assoc_driver);
		}
		return null;
	}

	/**
	 * Expects the DN picked in the dialog; a null DN leaves the earlier parameter type and list
	 * untouched.
	 */
	void setupEntitlement(String entitlementDn) throws Exception {
		if (entitlementDn == null) {
			return;
		}

		IEntitlementProvider provider = getEntitlementProvider(m_folder);
		m_entitlementParamType = provider.getParameterType(entitlementDn);

		// NO_PARAMETER clears the list and LIST_PARAMETER takes the provider's values.
		// QUERY_PARAMETER is stored as LIST_PARAMETER afterwards, so after this method callers of
		// this helper never see the query type. Any other type, such as SINGLE_PARAMETER, keeps
		// whatever list was cached before.
		switch (m_entitlementParamType) {
		case NO_PARAMETER:
			m_paramList = null;
			break;
		case LIST_PARAMETER:
			m_paramList = provider.getParameterList(entitlementDn);
			break;
		case QUERY_PARAMETER:
			m_paramList = null;
			// query entitlements are read from a bundled resource and treated as a list
			Element cachedQueryItems = loadResourceDocument("/com/novell/prov/ptedit/FakeEntitlement.xml");
			m_paramList = getEntitlementQueryList(cachedQueryItems);
			m_entitlementParamType = IEntitlementProvider.ENTITLEMENT_PARAMETER.LIST_PARAMETER;
			break;
		default:
			break;
		}
	}

	public IEntitlementProvider.ENTITLEMENT_PARAMETER getEntitlementParamType() {
		return m_entitlementParamType;
	}

	/**
	 * Collects the text of each item's item-value child in the order getElementList returns them.
	 * Duplicates are kept, and an element with no item children yields an empty list rather than
	 * null.
	 */
	public List<String> getEntitlementQueryList(Element queryItems)
	{
		List<Element> itemList = DOMHelper.getElementList(queryItems, "item");
		List<String> paramValues = new ArrayList<String>();

		for (int i = 0, count = itemList.size(); i < count; i++) {
			Element item = itemList.get(i);
			String key = DOMHelper.getChildElementValue(item, "item-value");
			paramValues.add(key);
		}

		return paramValues;
	}

	/**
	 * True for every type other than NO_PARAMETER, including a type that is still null because
	 * setupEntitlement has not run.
	 */
	boolean isValueRequired() {
		if (m_entitlementParamType != IEntitlementProvider.ENTITLEMENT_PARAMETER.NO_PARAMETER)
			return true;

		return false;
	}

	/**
	 * Because setupEntitlement turns QUERY_PARAMETER into LIST_PARAMETER, only a provider that
	 * reports SINGLE_PARAMETER makes this true.
	 */
	boolean isSingleValueRequired() {
		if (m_entitlementParamType == IEntitlementProvider.ENTITLEMENT_PARAMETER.SINGLE_PARAMETER)
			return true;

		return false;
	}

	String getEntitlementDN() {
		return m_entitlementDn;
	}

	List<String> getEntitlementParamList() {
		return m_paramList;
	}

	/**
	 * Returns null when the access layer has no manager for the folder. The cast throws
	 * ClassCastException if the service registered under ENTITLEMENT_PROVIDER does not implement
	 * IEntitlementProvider.
	 */
	private static IEntitlementProvider getEntitlementProvider(IFolder folder) {
		IProvMgr provMgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(folder);
		if (provMgr != null) {
			return (IEntitlementProvider) provMgr
					.getServiceProvider(ENTITLEMENT_PROVIDER);
		}
		return null;
	}

	public static List<String> getEntitlementDrivers(IFolder folder) {
		IEntitlementProvider provider = getEntitlementProvider(folder);
		if (provider != null)
			return provider.getEntitlementDrivers();

		return null;
	}

	public static Map<String,String> getEntitlements(IFolder folder, String driverName) {
		return getEntitlements(folder, driverName, false);
	}
	
	public static Map<String,String> getEntitlements(IFolder folder, String driverName, boolean useDot) {
		IEntitlementProvider provider = getEntitlementProvider(folder);
		if (provider != null)
			return provider.getEntitlements(driverName, useDot);

		return null;
	}

	/**
	 * False when no provider exists, which makes launchEntitlementSelectorDlg show its no-driver
	 * warning instead of the dialog.
	 */
	public static boolean isDriverSetConfigured(IFolder folder) {
		IEntitlementProvider provider = getEntitlementProvider(folder);
		if (provider != null)
			return provider.isDriverSetConfigured();

		return false;
	}

	/**
	 * loadResourceDocument - loads an XML document from a resource
	 * 
	 * @param fileName
	 *            complete file path
	 * @return the root node of the document, or null if there was a file loading
	 *         or parse error.
	 */
	public static Element loadResourceDocument(String fileName) {
		Document doc = null;
		// The path is resolved through ProveditPlugin's class, so a leading slash makes it
		// absolute on the classpath. A resource that is not found gives null here and returns
		// before any parsing.
		InputStream in = ProveditPlugin.class.getResourceAsStream(fileName);

		if (in == null) {
			System.out
					.println("Unable to load resource " + fileName);
			return null;
		}

		try {
			// ProvEntityResolver resolves external entities during the parse. A parse error prints
			// and returns null, and the finally block closes the stream on both paths.
			doc = DOMHelper.createDocument(in, ProvEntityResolver
					.getResolver());
		} catch (Exception ex) {
			System.out.println("Unable to load resource " + fileName);
			ex.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (java.io.IOException ex) {
			}
		}

		return doc.getDocumentElement();
	}

	private List<String> m_paramList;
	private String m_entitlementDn;
	private IEntitlementProvider.ENTITLEMENT_PARAMETER m_entitlementParamType;
	private IFolder m_folder;

	/**
	 * Service id passed to getServiceProvider to obtain the entitlement provider.
	 */
	private static final String ENTITLEMENT_PROVIDER = "com.novell.prov.dirservices.entitlement.EntitlementProvider";

	/**
	 * Separate from IEntitlementProvider.ENTITLEMENT_PARAMETER even though two constant names
	 * match, so values of the two enums are not interchangeable.
	 */
	public enum HELPER_ENTITLEMENT_PARAM {
		SINGLE_VALUE_FROM_LIST,
		NO_ENTITLEMENT,
		SINGLE_VALUE, NO_PARAMETER,
		LIST_PARAMETER
	}
}
