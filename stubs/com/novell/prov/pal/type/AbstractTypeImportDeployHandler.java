package com.novell.prov.pal.type;

import java.util.List;
import java.util.Map;

import com.novell.core.defs.StatusResult;
import com.novell.prov.importdeploy.IProvDirObject;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.save.ISaveableProvObject;

/**
 * Stand-in for the maker's base of import/deploy handlers, which the host calls: init, then
 * getSaveableProvObject to import a directory entry, or getDeployableProvDirObject and then
 * getDeployableDependentObjects on the same handler to deploy an object.
 */
public abstract class AbstractTypeImportDeployHandler {

	protected IProvMgr m_provMgr;

	public void init(IProvMgr provMgr) {
		m_provMgr = provMgr;
	}

	/**
	 * The object to save in the application for a directory entry of the type, or null.
	 */
	public abstract ISaveableProvObject getSaveableProvObject(IProvDirObject dirObject, String typeId, List<StatusResult> results);

	/**
	 * The directory entry to write for the object, or null.
	 */
	public abstract IProvDirObject getDeployableProvDirObject(IProvObject object, List<StatusResult> results);

	/**
	 * Further entries to write with the object, by the key of their container; null for none.
	 */
	public Map<String, List<IProvDirObject>> getDeployableDependentObjects(IProvObject object, IProvDirObject dirObject,
			List<StatusResult> results) {
		return null;
	}
}
