package com.novell.prov.pal.save;

import com.novell.prov.pal.digest.IProvObject;

/**
 * Stand-in for the maker's save manager of a digest.
 */
public interface IProvSaveManager {

	/**
	 * Writes the object's file through saveContent, records it in the digest, then calls onSaveComplete.
	 */
	void save(ISaveableProvObject object) throws Exception;

	/**
	 * Gives the object a new common name, moving its file.
	 */
	void rename(IProvObject object, String newCommonName) throws Exception;
}
