package com.novell.prov.typemanager;

import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.type.AbstractTypeMgr;

/**
 * This class implements the type manager for Resource objects.
 */
public class PRTypeManager extends AbstractTypeMgr {

	@Override
	public Object getObjectContent(IProvObject object) {
		// No content is provided for Resource objects.
		return null;
	}

}
