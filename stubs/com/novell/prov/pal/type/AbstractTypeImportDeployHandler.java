package com.novell.prov.pal.type;

import com.novell.prov.pal.IProvMgr;

/**
 * Stand-in for the maker's base of import/deploy handlers: keeps the manager of the application it
 * works for.
 */
public abstract class AbstractTypeImportDeployHandler {

	protected IProvMgr m_provMgr;

	public void init(IProvMgr provMgr) {
		m_provMgr = provMgr;
	}
}
