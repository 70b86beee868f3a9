/*
 * Runs inside the started platform. It checks that the editor plugin is active, that two
 * preferences have their defaults, and that the message strings are loaded. It also checks that
 * running the plugin's registered early-startup class does not replace the published default
 * instance.
 */
package com.novell.prov.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.novell.core.util.NLS;

class ProveditPluginTest {

	@Test
	void pluginIsActiveWithItsDefaultsAndMessages() throws Exception {
		ProveditPlugin plugin = ProveditPlugin.getDefault();
		assertNotNull(plugin);
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());

		IPreferenceStore store = plugin.getPreferenceStore();
		assertTrue(store.contains("com.novell.prov.ptedit.preference.update.vdd"));
		assertFalse(store.getDefaultBoolean("com.novell.prov.ptedit.preference.update.vdd"));
		assertTrue(store.getDefaultBoolean("com.novell.prov.ptedit.preference.update.vdd.dialog"));

		// Reflection reaches every public static String constant of ProvEditRsrc, so a message key
		// missing from the bundle fails here and names its field.
		for (Field f : ProvEditRsrc.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
				String text = (String) f.get(null);
				assertFalse(text == null || text.startsWith("NLS missing message"), f.getName());
			}
		}
		// The two arguments fill the file name and the node path, in that order.
		assertEquals("The document a.prd is not valid: it has no node at /x.",
				NLS.bind(ProvEditRsrc.err_invalid_document, "a.prd", "/x"));
	}

	@Test
	void earlyStartupLeavesTheStartedPluginPublished() throws Exception {
		ProveditPlugin plugin = ProveditPlugin.getDefault();
		IConfigurationElement startup = null;
		// If the bundle registers more than one startup element, the last one found is used.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			if (e.getContributor().getName().equals("com.novell.prov.edit")) {
				startup = e;
			}
		}
		assertNotNull(startup);
		// as the workbench runs it: a new instance from the registration, then earlyStartup
		((IStartup) startup.createExecutableExtension("class")).earlyStartup();
		// The registry creates a new instance, yet getDefault still returns the plugin captured
		// before the call.
		assertSame(plugin, ProveditPlugin.getDefault());
		assertNotNull(ProveditPlugin.getDefault().getBundle());
	}
}
