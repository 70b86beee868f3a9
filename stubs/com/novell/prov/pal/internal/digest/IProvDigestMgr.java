package com.novell.prov.pal.internal.digest;

import com.novell.prov.pal.digest.IDigestObject;

/**
 * Stand-in for the maker's digest manager: looks objects up by type and name.
 */
public interface IProvDigestMgr {

	IDigestObject objectForName(String type, String name);
}
