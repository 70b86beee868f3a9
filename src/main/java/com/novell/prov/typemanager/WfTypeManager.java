package com.novell.prov.typemanager;

import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.type.AbstractTypeMgr;

/**
 * This class implements the type manager for Workflow objects.
 */
public class WfTypeManager extends AbstractTypeMgr {

	@Override
	public Object getObjectContent(IProvObject object) {
		// No content is provided for Workflow objects.
		return null;
	}

}
