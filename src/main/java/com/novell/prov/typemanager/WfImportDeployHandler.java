package com.novell.prov.typemanager;

import com.novell.core.defs.StatusResult;
import com.novell.prov.edit.ProvSaveable;
import com.novell.prov.importdeploy.IProvDirObject;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.save.ISaveableProvObject;

import java.util.List;

/**
 * This class implements the handler for import/deploy events for Workflow objects.
 */
public class WfImportDeployHandler extends BaseImportDeployHandler {
	/**
	 * Translates the contents of a DirObject into the XML representation of the
	 * object so that it can be saved to the Designer database.
	 */
	@Override
	public ISaveableProvObject getSaveableProvObject(IProvDirObject dirObject,
			String provType, List<StatusResult> results)
	{
		// Import fails with null under the same conditions as initForImport.
		if (!initForImport(dirObject, provType))
			return null;

		return new ProvSaveable(provType, m_defaultCommonName,
				m_displayNames, m_descriptions, m_root.getOwnerDocument());
	}

	/**
	 * Translates the contents of a Designer object from its XML representation
	 * to a DirObject that can be used by the ImportDeployMgr framework.
	 */
	@Override
	public IProvDirObject getDeployableProvDirObject(IProvObject provObject,
			List<StatusResult> results) {
		// Workflows need nothing beyond the common deploy attributes.
		return super.getDeployableProvDirObject(
				provObject);
	}

	@Override
	protected String[] getTopLevelOrdering()
	{
		// Controls where new display-name and description elements are placed among the children.
		return WF_ORDERING;
	}
	
}
