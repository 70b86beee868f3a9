package com.novell.prov.pal.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.digest.IProvDigest;
import com.novell.prov.pal.internal.ProvMgr;

/**
 * Stand-in for the maker's provisioning utilities: map keys, files, directory names and name checks.
 */
public class ProvUtil {

	/**
	 * The result of a name check.
	 */
	public enum NAME_ERROR_TYPES {
		NONE, INVALID_CHARACTER, EXISTS
	}

	/**
	 * The digest map key of a request; it is its common name.
	 */
	public static String RequestMapKey(String commonName) {
		return commonName;
	}

	/**
	 * The digest map key of a resource; it is its common name.
	 */
	public static String ResourceMapKey(String commonName) {
		return commonName;
	}

	/**
	 * The file of the object of the type with that map key in the manager's application.
	 */
	public static IFile getFile(IProvMgr mgr, String type, String mapKey) {
		IProvDigest digest = mgr.getDigest();
		return digest.getContainerFolderForType(type).getFile(digest.getResourceFilename(type, mapKey));
	}

	/**
	 * The object's directory DN in dot form: its name, then its containers', then the application's DN,
	 * e.g. MyRequest.RequestDefs.AppConfig.UserApplication.example.
	 */
	public static String getDn(IDigestObject object) {
		if (object.getParent() != null) {
			return object.getCommonName() + "." + getDn(object.getParent());
		}
		IProvMgr mgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(object.getResourcePath());
		return object.getCommonName() + "." + ((ProvMgr) mgr).getDn();
	}

	/**
	 * True when the application is designed for user application 2.0 or later.
	 */
	public static boolean isHajenOrGreater(IProvMgr mgr) {
		String version = mgr == null ? null : mgr.getUserApplicationVersion();
		try {
			return version != null && Double.parseDouble(version) >= 2.0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Checks a new common name for an object of the type in the folder's application: letters, digits,
	 * '_' and '-' only, and not the name of an existing object.
	 */
	public static NAME_ERROR_TYPES isValidName(IFolder folder, String name, String type) {
		if (!name.matches("[\\p{L}\\p{N}_-]+")) {
			return NAME_ERROR_TYPES.INVALID_CHARACTER;
		}
		IProvMgr mgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(folder);
		if (mgr != null && mgr.getDigest().objectForName(type, name) != null) {
			return NAME_ERROR_TYPES.EXISTS;
		}
		return NAME_ERROR_TYPES.NONE;
	}

	/**
	 * False when another object of the type in the folder's application has that display name.
	 */
	public static boolean isDisplayNameValid(IFolder folder, String displayName, String type) {
		IProvMgr mgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(folder);
		if (mgr != null) {
			for (IDigestObject object : mgr.getDigest().objectsOfType(type)) {
				if (object.getDisplayName().equals(displayName)) {
					return false;
				}
			}
		}
		return true;
	}
}
