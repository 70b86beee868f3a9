package com.novell.prov.dirservices.directoryaccess;

import com.novell.core.datatools.access.nds.DSAccess;

/**
 * Stand-in for the maker's directory access service: the folder store of the setting prov.directory.
 */
public class DirectoryAccessProvider implements IDirectoryAccessProvider {

	public boolean canConnectToDirectory(int timeoutMillis) {
		DSAccess directory = DSAccess.getDirectory();
		return directory != null && directory.isOnline();
	}
}
