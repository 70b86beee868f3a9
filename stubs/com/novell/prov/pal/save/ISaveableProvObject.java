package com.novell.prov.pal.save;

import java.util.List;

import org.eclipse.core.resources.IFolder;

/**
 * Stand-in for the maker's object that a save manager can write.
 */
public interface ISaveableProvObject {

	/**
	 * The category keys; null for none.
	 */
	void setKeys(List<String> keys);

	/**
	 * The folder to save in instead of the type's folder.
	 */
	void setFolder(IFolder folder);

	void setReadOnly(boolean readOnly);

	void setProtected(boolean isProtected);
}
