package com.novell.prov.pal.internal.type;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.novell.core.util.Log;
import com.novell.prov.pal.type.AbstractTypeImportDeployHandler;
import com.novell.prov.pal.validation.IProvTypeValidationHandler;

/**
 * Stand-in for the maker's type registry: the types registered at the extension point
 * com.novell.prov.edit.provTypes (attributes id, className, typeManager, importDeployHandler,
 * validationHandler).
 */
public class ProvTypeMgrUtil {

	/**
	 * The registered types by id.
	 */
	public static Map<String, IProvTypeDescriptor> getTypeDescriptorMap() {
		Map<String, IProvTypeDescriptor> map = new LinkedHashMap<String, IProvTypeDescriptor>();
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.novell.prov.edit.provTypes")) {
			map.put(e.getAttribute("id"), new IProvTypeDescriptor() {
				public String getClassName() {
					return e.getAttribute("className");
				}

				public AbstractTypeImportDeployHandler createImportDeployHandler() {
					return (AbstractTypeImportDeployHandler) create(e, "importDeployHandler");
				}

				public IProvTypeValidationHandler createValidationHandler() {
					return (IProvTypeValidationHandler) create(e, "validationHandler");
				}
			});
		}
		return map;
	}

	/**
	 * A new instance of the class the attribute names, or null when it names none.
	 */
	private static Object create(IConfigurationElement element, String attribute) {
		try {
			return element.getAttribute(attribute) == null ? null : element.createExecutableExtension(attribute);
		} catch (CoreException e) {
			Log.error(e);
			return null;
		}
	}
}
