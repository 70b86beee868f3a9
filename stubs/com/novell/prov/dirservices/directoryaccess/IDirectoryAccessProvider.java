package com.novell.prov.dirservices.directoryaccess;

/**
 * Stand-in for the maker's directory access service of an application.
 */
public interface IDirectoryAccessProvider {

	/**
	 * True when the directory answers within the time.
	 */
	boolean canConnectToDirectory(int timeoutMillis);
}
