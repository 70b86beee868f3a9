/*
 * Tests the directory model of a fresh copy of the example application: entities, their
 * attributes, categories and lookups by key or label, in several languages. It also checks that
 * adding a category writes the choice file and notifies the listeners. Editing or deleting model
 * files makes the helper read the model again before the listeners are told.
 */
package com.novell.prov.edit.digest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.PTAttribute;
import com.novell.prov.edit.digest.listeners.IDirModelListener;
import com.novell.prov.edit.tests.ExampleProject;

/**
 * The example's directory model as the editors read it: DirModelHelper of the application's digest.
 */
class DirModelHelperTest {

	IFolder m_app;
	DirModelHelper m_helper;

	@BeforeEach
	void setUp() throws Exception {
		m_app = ExampleProject.create();
		// The helper is taken from the digest of the application folder itself, which setUp copies
		// fresh for every test.
		m_helper = DirectoryDigest.getInstance(m_app.getFullPath()).getDirModelHelper();
	}

	@Test
	void entitiesAttributesAndCategoriesOfTheExample() {
		// Only one of the two entities counts as a user entity, and its label comes in German for
		// "de".
		assertEquals(List.of(new KeyLabelPair("user", "Benutzer")), m_helper.getUserEntities("de"));
		assertEquals(List.of(new KeyLabelPair("group", "Group"), new KeyLabelPair("user", "User")), m_helper.getAllEntities("en"));

		List<PTAttribute> attributes = m_helper.getSortedEntityAttributes("user", "en");
		// Sorting is by label, so "Login disabled" comes first among the user attributes.
		assertEquals("Login disabled", attributes.get(0).toString());
		Map<String, PTAttribute> byKey = m_helper.getAttributeMap("user", "en");
		assertEquals("dn", byKey.get("manager").getType());
		assertTrue(byKey.get("TelephoneNumber").isMultiValued());
		assertFalse(byKey.get("Title").isMultiValued());
		assertTrue(byKey.get("CN").isRequired());
		// An unknown entity gives an empty list, not null.
		assertEquals(List.of(), m_helper.getEntityAttributes("nosuchentity", "en"));

		// Category names come as key and label pairs in the requested language.
		assertEquals(List.of(new KeyLabelPair("accounts", "Konten"), new KeyLabelPair("groups", "Gruppen")), m_helper.getCategoryNames("de"));
		assertEquals("Groups", m_helper.getCategoryMap("en").get("groups").toString());
		assertEquals(new KeyLabelPair("group", "Group"), m_helper.getEntityPairFromKey("group", "en", true));
		assertEquals(new KeyLabelPair("user", "User"), m_helper.getEntityPairFromLabel("User", "en", true));
		assertNull(m_helper.getEntityPairFromKey("nosuchentity", "en", true));
	}

	@Test
	void anAddedCategoryIsSavedAndReachesTheListeners() throws Exception {
		List<String> updates = new CopyOnWriteArrayList<String>();
		m_helper.addDirModelListener(new IDirModelListener() {
			public void dirModelUpdated(Set<String> keys, DirModelHelperUpdates update) {
				// Each notification is recorded as the update kind followed by the set of keys.
				updates.add(update + " " + keys);
			}

			public void dirModelUpdated(String path, DirModelHelperUpdates update) {
			}
		});
		m_helper.addCategory("travel", "Travel");
		// The category is written to the choice file at once, with its label under display-label.
		assertEquals("Travel", DOMHelper.xpathSearchValue(DOMHelper.createDocument(
				m_app.getFile("DirectoryModel/provisioning-category.choice").getContents(true)), "/choice/item[@key='travel']/display-label"));
		// Listener calls come asynchronously, so the test polls; the key set names the choice file
		// without its extension.
		assertTrue(ExampleProject.waitFor(() -> updates.contains("CATEGORY [provisioning-category]")));
		assertTrue(m_helper.getCategoryMap("en").containsKey("travel"));
	}

	@Test
	void aChangedOrDeletedModelIsReadAgainAlsoByTheListenersAndWithoutCategoriesEntitiesStillResolve() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<String>();
		m_helper.addDirModelListener(new IDirModelListener() {
			public void dirModelUpdated(Set<String> keys, DirModelHelperUpdates update) {
				// For ENTITIES updates the listener reads the group attributes while it is being
				// called, so the recorded string shows whether the helper had already re-read the
				// model.
				seen.add(update + " " + keys + (update == DirModelHelperUpdates.ENTITIES ? " " + m_helper.getAttributeMap("group", "en").keySet() : ""));
			}

			public void dirModelUpdated(String path, DirModelHelperUpdates update) {
			}
		});
		assertEquals(Set.of("Description"), m_helper.getAttributeMap("group", "en").keySet());
		IFile group = m_app.getFile("DirectoryModel/group.entity");
		String xml = new String(group.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
		// Renaming the one attribute in group.entity changes its key from Description to Owner.
		group.setContents(new ByteArrayInputStream(xml.replace("\"Description\"", "\"Owner\"").getBytes(StandardCharsets.UTF_8)), true, false, null);
		assertTrue(ExampleProject.waitFor(() -> seen.contains("ENTITIES [group] [Owner]")), seen.toString());
		assertEquals(Set.of("Owner"), m_helper.getAttributeMap("group", "en").keySet());

		group.delete(true, null);
		// After the file is deleted, the same listener sees an empty attribute set and the entity
		// no longer resolves.
		assertTrue(ExampleProject.waitFor(() -> seen.contains("ENTITIES [group] []")), seen.toString());
		assertNull(m_helper.getEntityPairFromKey("group", "en", true));

		m_app.getFile("DirectoryModel/provisioning-category.choice").delete(true, null);
		// The third notification is the one for the deleted choice file.
		assertTrue(ExampleProject.waitFor(() -> seen.size() == 3), seen.toString());
		assertEquals(new KeyLabelPair("user", "User"), m_helper.getEntityPairFromKey("user", "en", true));
		m_helper.addCategory("travel", "Travel");
		// With no choice file, addCategory adds nothing that getCategoryNames returns.
		assertEquals(List.of(), m_helper.getCategoryNames("en"));
	}
}
