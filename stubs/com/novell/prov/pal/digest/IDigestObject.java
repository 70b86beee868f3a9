package com.novell.prov.pal.digest;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the maker's digest entry of an object: what the digest knows of it without
 * opening it.
 */
public interface IDigestObject extends IProvObject {

	/**
	 * The objects this one names: for a request, its resource and its workflow.
	 */
	List<IDigestObject> getDependencies();

	/**
	 * The objects that name this one.
	 */
	List<IDigestObject> getDependents();

	/**
	 * Makes this object name the dependency instead of any other of its type, in the digest's
	 * record only (the object's file is left as it is); null does nothing.
	 */
	void addDependency(IDigestObject dependency);

	/**
	 * Makes this object no longer name the dependency, in the digest's record only.
	 */
	void removeDependency(IDigestObject dependency);

	/**
	 * The category keys the object is tagged with.
	 */
	List<String> getKeys();

	boolean isReadOnly();

	boolean isProtected();

	/**
	 * The workspace path of the object's file or folder.
	 */
	IPath getResourcePath();

	/**
	 * The GUID of the application holding the object.
	 */
	String getAppGuid();

	/**
	 * The container object (the type's folder, then the application's AppConfig), or null at the top.
	 */
	IDigestObject getParent();
}
