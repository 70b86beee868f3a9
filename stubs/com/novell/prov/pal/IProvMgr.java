package com.novell.prov.pal;

import org.eclipse.core.resources.IFolder;

import com.novell.prov.pal.digest.IProvDigest;
import com.novell.prov.pal.internal.digest.IProvDigestMgr;

/**
 * Stand-in for the maker's provisioning manager: one application (an AppConfig folder) and its
 * settings, digest and services.
 */
public interface IProvMgr {

	IFolder getAppConfigRoot();

	IProvDigest getDigest();

	IProvDigestMgr getDigestMgr();

	/**
	 * The user-application version the application is designed for, e.g. "4.5".
	 */
	String getUserApplicationVersion();

	/**
	 * The service registered under the id for this application, or null.
	 */
	Object getServiceProvider(String id);
}
