package com.novell.prov.pal.digest;

import java.util.List;

import org.eclipse.core.resources.IFolder;

import com.novell.prov.pal.save.IProvSaveManager;

/**
 * Stand-in for the maker's digest: the index of one application's objects, kept in step with the
 * workspace.
 */
public interface IProvDigest {

	void addContentChangeListener(IDigestContentListener listener);

	void addObjectChangeListener(IDigestObjectListener listener);

	void addDigestStateListener(IDigestStateListener listener);

	/**
	 * The application's AppConfig folder.
	 */
	IFolder getAppConfigRoot();

	/**
	 * The folder of the application that holds the objects of the type.
	 */
	IFolder getContainerFolderForType(String type);

	/**
	 * The name of the file an object of the type with that common name is stored in.
	 */
	String getResourceFilename(String type, String commonName);

	List<? extends IDigestObject> objectsOfType(String type);

	/**
	 * The objects of the type tagged with the key; with a null key, those without any key.
	 */
	List<? extends IDigestObject> objectsOfTypeWithKey(String type, String key);

	/**
	 * The object of the type with that map key or common name, or null.
	 */
	IDigestObject objectForName(String type, String name);

	/**
	 * Tags the object with the category key, in the digest and in its file.
	 */
	void addKeyToObject(IDigestObject object, String key);

	/**
	 * Removes the category key from the object, in the digest and in its file.
	 */
	void removeKeyFromObject(IDigestObject object, String key);

	/**
	 * Deletes the object's file; undeploy asks for its directory object to be removed as well.
	 */
	void removeProvObject(IDigestObject object, boolean undeploy, boolean force) throws Exception;

	IProvSaveManager getSaveManager();
}
