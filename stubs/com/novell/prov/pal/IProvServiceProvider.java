package com.novell.prov.pal;

/**
 * Stand-in part of the provisioning layer: a service provider registered at the extension point
 * com.novell.prov.edit.serviceProviders that implements this is told the application it serves.
 */
public interface IProvServiceProvider {

	void init(IProvMgr provMgr);
}
