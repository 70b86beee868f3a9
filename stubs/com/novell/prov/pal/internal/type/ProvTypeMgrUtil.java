package com.novell.prov.pal.internal.type;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.novell.core.util.Log;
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
				public String getTypeId() {
					return e.getAttribute("id");
				}

				public String getClassName() {
					return e.getAttribute("className");
				}

				public IProvTypeValidationHandler createValidationHandler() {
					try {
						return e.getAttribute("validationHandler") == null ? null
								: (IProvTypeValidationHandler) e.createExecutableExtension("validationHandler");
					} catch (CoreException ex) {
						Log.error(ex);
						return null;
					}
				}
			});
		}
		return map;
	}
}
