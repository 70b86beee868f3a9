package com.novell.prov.pal.validation;

import java.util.List;

import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.digest.IProvObject;

/**
 * Stand-in for the maker's validation handler of a type: checks its objects and lists what depends
 * on one of them.
 */
public interface IProvTypeValidationHandler {

	void init(IProvMgr provMgr);

	void dispose();

	IProvValidationResult validateObject(IProvObject object);

	/**
	 * The objects that depend on the object, e.g. before it is deleted.
	 */
	List<IProvObject> getDependents(IProvObject object);
}
