package com.novell.prov.typemanager;

import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.validation.IProvTypeValidationHandler;

/**
 * Base class for workflow and resource type validation handlers.
 */
public abstract class BaseValidationHandler implements IProvTypeValidationHandler
{
	protected IProvMgr m_provMgr;
	
	public void init(IProvMgr provMgr)
	{
		// Kept until dispose.
		m_provMgr = provMgr;
	}
	public void dispose() 
	{
		// After this, subclass lookups return null.
		m_provMgr = null;
	}
}
