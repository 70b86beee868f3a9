package com.novell.prov.pal.type;

import com.novell.prov.pal.digest.IProvObject;

/**
 * Stand-in for the maker's base of type managers.
 */
public abstract class AbstractTypeMgr {

	/**
	 * The content of an object of the type, or null when the type provides none.
	 */
	public Object getObjectContent(IProvObject object) {
		return null;
	}
}
