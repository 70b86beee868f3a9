package com.novell.prov.pal.internal.importdeploy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.novell.core.datatools.access.nds.DSAccess;
import com.novell.core.defs.StatusResult;
import com.novell.prov.importdeploy.IProvDirObject;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.internal.digest.ProvDigest;
import com.novell.prov.pal.internal.type.IProvTypeDescriptor;
import com.novell.prov.pal.internal.type.ProvTypeMgrUtil;
import com.novell.prov.pal.save.ISaveableProvObject;
import com.novell.prov.pal.type.AbstractTypeImportDeployHandler;
import com.novell.prov.pal.util.ProvUtil;

/**
 * Stand-in for the host's import and deploy: calls the import/deploy handler registered for an
 * object's type and moves what it returns between the directory store and the application.
 */
public class ProvImportDeploy {

	/**
	 * The online directory; throws when it is not.
	 */
	static DSAccess directory() {
		DSAccess directory = DSAccess.getDirectory();
		if (directory == null || !directory.isOnline()) {
			throw new IllegalStateException("The directory is offline: set " + DSAccess.SETTING + " to the folder of its store.");
		}
		return directory;
	}

	/**
	 * A new handler of the type, initialised for the manager's application.
	 */
	static AbstractTypeImportDeployHandler handler(IProvMgr mgr, String type) {
		IProvTypeDescriptor descriptor = ProvTypeMgrUtil.getTypeDescriptorMap().get(type);
		AbstractTypeImportDeployHandler handler = descriptor == null ? null : descriptor.createImportDeployHandler();
		if (handler == null) {
			throw new IllegalStateException("No import/deploy handler is registered for " + type);
		}
		handler.init(mgr);
		return handler;
	}

	/**
	 * The dot DN of the container of the type's objects in the manager's application.
	 */
	public static String containerDn(IProvMgr mgr, String type) {
		return ProvUtil.getDn(((ProvDigest) mgr.getDigest()).getContainer(type));
	}

	/**
	 * Deploys the object: writes the entry its handler gives at the object's DN, then the dependent
	 * entries it gives into the containers their keys name (srvprvResourceDefs: ResourceDefs).
	 * Returns the DNs written.
	 */
	public static List<String> deploy(IDigestObject object) throws Exception {
		DSAccess directory = directory();
		IProvMgr mgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(object.getResourcePath());
		AbstractTypeImportDeployHandler handler = handler(mgr, object.getType());
		List<StatusResult> results = new ArrayList<StatusResult>();
		IProvDirObject entry = handler.getDeployableProvDirObject(object, results);
		if (entry == null) {
			throw new IllegalStateException("The handler gave nothing to deploy for " + object.getCommonName());
		}
		List<String> written = new ArrayList<String>();
		String dn = ProvUtil.getDn(object);
		directory.write(dn, entry);
		written.add(dn);
		Map<String, List<IProvDirObject>> dependents = handler.getDeployableDependentObjects(object, entry, results);
		if (dependents != null) {
			String appDn = ProvUtil.getDn(object.getParent().getParent());
			for (Map.Entry<String, List<IProvDirObject>> container : dependents.entrySet()) {
				for (IProvDirObject dependent : container.getValue()) {
					String dependentDn = dependent.getAttributeValue("CN") + "." + container.getKey().replaceFirst("^srvprv", "") + "." + appDn;
					directory.write(dependentDn, dependent);
					written.add(dependentDn);
				}
			}
		}
		return written;
	}

	/**
	 * The DNs of the directory's entries of the type in the manager's application.
	 */
	public static List<String> entries(IProvMgr mgr, String type) throws Exception {
		return directory().list(containerDn(mgr, type));
	}

	/**
	 * Imports the entry with that DN as an object of the type: saves what the type's handler gives
	 * through the digest's save manager.
	 */
	public static void importEntry(IProvMgr mgr, String type, String dn) throws Exception {
		IProvDirObject entry = directory().read(dn).getObject();
		ISaveableProvObject saveable = handler(mgr, type).getSaveableProvObject(entry, type, new ArrayList<StatusResult>());
		if (saveable == null) {
			throw new IllegalStateException("The handler gave nothing to import for " + dn);
		}
		mgr.getDigest().getSaveManager().save(saveable);
	}

	/**
	 * Removes the object's entry from the directory.
	 */
	public static void undeploy(IDigestObject object) throws Exception {
		directory().delete(ProvUtil.getDn(object));
	}
}
