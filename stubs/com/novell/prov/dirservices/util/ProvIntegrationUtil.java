package com.novell.prov.dirservices.util;

import org.eclipse.core.runtime.IPath;

import com.novell.prov.pal.ProvAccessLayer;

/**
 * Stand-in for the maker's integration utilities between projects and their model items.
 */
public class ProvIntegrationUtil {

	/**
	 * The name of the project a workspace path lies in.
	 */
	public static String getProjectName(IPath path) {
		return path.segment(0);
	}

	/**
	 * The model item (the application) with that GUID in the project, or null.
	 */
	public static Object getModelItemFromGuid(String projectName, String guid) {
		return ProvAccessLayer.getProvAccessLayer().getProvMgr(guid, projectName);
	}
}
