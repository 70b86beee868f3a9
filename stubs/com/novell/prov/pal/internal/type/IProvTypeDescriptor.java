package com.novell.prov.pal.internal.type;

import com.novell.prov.pal.type.AbstractTypeImportDeployHandler;
import com.novell.prov.pal.validation.IProvTypeValidationHandler;

/**
 * Stand-in for the maker's description of a registered type.
 */
public interface IProvTypeDescriptor {

	/**
	 * The directory object class of the type.
	 */
	String getClassName();

	/**
	 * A new import/deploy handler of the type, or null when it has none.
	 */
	AbstractTypeImportDeployHandler createImportDeployHandler();

	/**
	 * A new validation handler of the type, or null when it has none.
	 */
	IProvTypeValidationHandler createValidationHandler();
}
