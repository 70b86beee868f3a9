package com.novell.prov.typemanager;

import com.novell.core.datatools.access.nds.DSUtil;
import com.novell.core.defs.StatusResult;
import com.novell.core.util.DNConverter;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.ProvSaveable;
import com.novell.prov.importdeploy.IProvDirObject;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.internal.type.IProvTypeDescriptor;
import com.novell.prov.pal.save.ISaveableProvObject;

import java.util.List;

import org.w3c.dom.Element;

/**
 * This class implements the handler for import/deploy events for Resource objects.
 */
public class PRImportDeployHandler extends BaseImportDeployHandler
{
	/**
	 * Translates the contents of a DirObject into the XML representation of the
	 * object so that it can be saved to the Designer database.
	 */
	@Override
	public ISaveableProvObject getSaveableProvObject(IProvDirObject dirObject,
		String provType, List<StatusResult> results)
	{
		if (!initForImport(dirObject, provType))
			return null;
		
		ProvSaveable saveObj = new ProvSaveable(provType, m_defaultCommonName,
			m_displayNames, m_descriptions, m_root.getOwnerDocument());
		
		String entitlementRef =
			(String) dirObject.getAttributeValue("srvprvEntitlementRef");
		
		// The entitlement-ref element mirrors the directory attribute. It is removed when the
		// attribute is absent, and created or updated when present.
		Element entRefNode = DOMHelper.findChild(m_root, "entitlement-ref");
		if (entitlementRef == null)
		{
			DOMHelper.remove(entRefNode);
		}
		else
		{
			if (entRefNode == null)
				
				entRefNode = DOMHelper.addChild(m_root, "entitlement-ref");
			
			DOMHelper.setText(entRefNode, DSUtil.convertDN(entitlementRef, "dot", "ldap", DNConverter.DCLIENT_DOT_DELIM));
		}
		
		return saveObj;
	}
	
	/**
	 * Translates the contents of a Designer object from its XML representation
	 * to a DirObject that can be used by the ImportDeployMgr framework.
	 */
	@Override
	public IProvDirObject getDeployableProvDirObject(IProvObject provObject,
		List<StatusResult> results)
	{
		IProvDirObject dirObject = super.getDeployableProvDirObject(
				provObject);
		
		// deploy Entitlement Reference
		String entitlementRef =
			DOMHelper.xpathSearchValue(m_root, "/prov-resource/entitlement-ref");
		
		// Converts the LDAP-style DN to dot form. The attribute is set only when the conversion
		// yields a value.
		entitlementRef =
			DSUtil.convertDN(entitlementRef, "ldap",
				"dot", DNConverter.DCLIENT_LDAP_DELIM);
		
		if (entitlementRef != null)
		{
			dirObject.setAttributeValue("srvprvEntitlementRef", entitlementRef);
		}
		return dirObject;
	}

	/**
	 * Sets the given root first, then runs the same deploy path.
	 */
	public IProvDirObject getDeployableProvDirObject(IProvObject provObject,
			Element aRootElem, List<StatusResult> results) {
		setDocRoot(aRootElem);
		return getDeployableProvDirObject(provObject, results);
	}
	
	/* (non-Javadoc)
	 * @see com.novell.prov.typemanager.BaseImportDeployHandler#getCategoryXPath()
	 */
	@Override
	protected String getCategoryXPath() 
	{
		// Category keys sit on the root element's prov-category attribute, where import writes
		// them.
		return "/prov-resource/@prov-category";
	}
	
	@Override
	protected String[] getTopLevelOrdering()
	{
		return PR_ORDERING;
	}
	
	@Override
	protected String getClassName(IProvTypeDescriptor typeDesc)
	{
		// Class used when no type descriptor is registered.
		String lsObjectClass = "srvprvResource";
		if (typeDesc != null)
		{
			lsObjectClass = typeDesc.getClassName();
		}
		return lsObjectClass;
	}

}
