package com.novell.prov.edit.digest;

import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.digest.listeners.IDirectoryDigestListener;
import com.novell.prov.pal.save.ISaveableProvObject;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/**
 * Per-digest view of requests, resources and workflows, with category tagging and type-filtered
 * change notification.
 */
public interface IDirectoryDigest {
	/**
	 * Special category value. Passed to getRequestsForCat or getTargetsForCat, it selects objects
	 * with no category rather than a category of this name.
	 */
	static final String UNCAT_KEY = "Uncategorized";

	public DirModelHelper getDirModelHelper();

	public IFolder getContainerFolderForType(String type);

	/**
	 * @param type, an object type.
	 * @param commonName, common name of the object.
	 * @return IFile handle to the resource file of the given object, inside the container folder for its type.
	 */
	public IFile getFile(String type, String commonName);

	/**
	 * @param type, an object type.
	 * @return, a list of "name=map key, display=display name" pairs, one for each object of the given type.
	 */
	public List<KeyLabelPair> getNamePairs(String type);
	
	/**
	 * Like getNamePairs, but each pair's key is the common name instead of the map key.
	 */
	public List<KeyLabelPair> getDisplayNamePairs(String type);

	public String getTargetForRequest(String request);

	public String getFlowForRequest(String request);

	public List<String> getRequestsForTarget(String target);

	public List<String> getRequestsForFlow(String flow);

	public void addCatToRequest(String request,String cat);
	
	public void removeCatFromRequest(String request,String cat);
	
	public List<KeyLabelPair> getRequestsForCat(String cat);

	public void addCatToTarget(String target,String cat);
	
	public void removeCatFromTarget(String target,String cat);
	
	public List<KeyLabelPair> getTargetsForCat(String cat);
	
	public void save(ISaveableProvObject obj) throws Exception;

	public void rename(String type, String oldCommonName, String newCommonName) throws Exception;
	
	// TODO: * Change this to a list?  What if multiple resources?
	public String setTargetForRequest(String request, String target);
	
	// TODO: Change this to a list? What if multiple flows?
	public String setFlowForRequest(String request, String flow);

	// return true if deleted, false if not found or cancelled
	public boolean removeRequest(String requestMapKey);
	
	// return true if deleted, false if not found or cancelled
	public boolean removeFlow(String flowMapKey);

	// return true if deleted, false if not found or cancelled
	public boolean removeResource(String targetMapKey);
	
	/**
	 * The listener receives notifications only for objects whose type is among the given types.
	 */
	public void addDirectoryDigestListener(IDirectoryDigestListener listener, String... types);
	
	public void removeDirectoryDigestListener(IDirectoryDigestListener listener, String... types);

}
