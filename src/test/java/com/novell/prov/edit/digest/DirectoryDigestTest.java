/*
 * Tests the digest of the example application, reached through its RequestDefs folder. It checks
 * name pairs, the links from requests to targets and flows with their reverse lookups, categories,
 * and file lookup. Target and flow set through the digest change the digest only, and they survive
 * a re-index of the same file; categories are written to the file. Files that are added, changed,
 * moved or deleted reach the listeners of their type.
 */
package com.novell.prov.edit.digest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.digest.listeners.IDirectoryDigestListener;
import com.novell.prov.edit.tests.ExampleProject;
import com.novell.prov.pal.digest.IDigestObject;

/**
 * The digest of the example application as the editors reach it: DirectoryDigest.getInstance on a
 * type folder of the application.
 */
class DirectoryDigestTest {

	IFolder m_app;
	IDirectoryDigest m_digest;

	@BeforeEach
	void setUp() throws Exception {
		m_app = ExampleProject.create();
		// Any type folder of the application yields the application's digest; this one is the
		// request folder.
		m_digest = DirectoryDigest.getInstance(m_app.getFolder("RequestDefs").getFullPath());
	}

	/**
	 * Parses the file's current contents and returns the value that the XPath selects.
	 */
	static String text(IFile file, String xpath) throws Exception {
		return DOMHelper.xpathSearchValue(DOMHelper.createDocument(file.getContents(true)), xpath);
	}

	@Test
	void namesRelationsAndCategoriesOfTheExample() {
		assertEquals(List.of(new KeyLabelPair("ExampleRequest", "Example request"), new KeyLabelPair("QuickRequest", "Quick request")),
				m_digest.getNamePairs("srvprvRequest"));
		assertTrue(m_digest.getDisplayNamePairs("srvprvWorkflow").contains(new KeyLabelPair("QuickFlow", "Quick flow")));
		assertEquals("ExampleResource", m_digest.getTargetForRequest("ExampleRequest"));
		assertEquals("ExampleFlow", m_digest.getFlowForRequest("ExampleRequest"));
		// Reverse lookups return lists of request names; a target that no request uses gives an
		// empty list.
		assertEquals(List.of("QuickRequest"), m_digest.getRequestsForTarget("ExampleEntitlement"));
		assertEquals(List.of("ExampleRequest"), m_digest.getRequestsForFlow("ExampleFlow"));
		assertEquals(List.of(), m_digest.getRequestsForTarget("NoSuchResource"));

		assertEquals(List.of(new KeyLabelPair("ExampleRequest", "Example request")), m_digest.getRequestsForCat("accounts"));
		// UNCAT_KEY collects the requests that have no category.
		assertEquals(List.of(new KeyLabelPair("QuickRequest", "Quick request")), m_digest.getRequestsForCat(IDirectoryDigest.UNCAT_KEY));
		assertEquals(List.of(new KeyLabelPair("ExampleEntitlement", "Example entitlement")), m_digest.getTargetsForCat("groups"));
		// Every target in the example has a category, so the uncategorized list is empty.
		assertEquals(List.of(), m_digest.getTargetsForCat(IDirectoryDigest.UNCAT_KEY));
		assertEquals(m_app.getFolder("ResourceDefs").getFile("ExampleResource.pr"), m_digest.getFile("srvprvResource", "ExampleResource"));
	}

	@Test
	void settingTargetAndFlowChangesTheDigestAndNotTheFile() throws Exception {
		IFile file = m_app.getFile("RequestDefs/ExampleRequest.prd");
		String content = new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
		// Each setter returns the value it replaced.
		assertEquals("ExampleResource", m_digest.setTargetForRequest("ExampleRequest", "ExampleEntitlement"));
		assertEquals("ExampleFlow", m_digest.setFlowForRequest("ExampleRequest", "QuickFlow"));
		// The file's bytes are unchanged: the new target and flow live in the digest only.
		assertEquals(content, new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8));
		assertEquals("ExampleEntitlement", m_digest.getTargetForRequest("ExampleRequest"));
		assertEquals("QuickFlow", m_digest.getFlowForRequest("ExampleRequest"));
		// Both reverse lookups follow the change: the old resource has no requests left.
		assertEquals(List.of("ExampleRequest", "QuickRequest"), m_digest.getRequestsForTarget("ExampleEntitlement"));
		assertEquals(List.of(), m_digest.getRequestsForTarget("ExampleResource"));

		// a re-index of the changed file keeps the digest's values
		file.setContents(new ByteArrayInputStream(content.replace(">Example request<", ">Changed<").getBytes(StandardCharsets.UTF_8)), true, false, null);
		// The new label shows that the file was indexed again, yet the target and flow set earlier
		// are kept.
		assertTrue(ExampleProject.waitFor(() -> m_digest.getNamePairs("srvprvRequest").contains(new KeyLabelPair("ExampleRequest", "Changed"))));
		assertEquals("ExampleEntitlement", m_digest.getTargetForRequest("ExampleRequest"));
		assertEquals("QuickFlow", m_digest.getFlowForRequest("ExampleRequest"));

		// no target: the link is removed
		assertEquals("ExampleEntitlement", m_digest.setTargetForRequest("ExampleRequest", null));
		// A null target removes the link in the digest only; the file still names ExampleResource.
		assertNull(m_digest.getTargetForRequest("ExampleRequest"));
		assertEquals("ExampleResource", text(file, "/prov-req-defn/prov-resource-ref"));
		// An unknown request gives null and sets nothing.
		assertNull(m_digest.setTargetForRequest("NoSuchRequest", "ExampleResource"));

		// the record moves with a renamed request and goes with a deleted one
		file.move(file.getFullPath().removeLastSegments(1).append("Moved.prd"), true, null);
		// After the move, the record is found under the new name Moved with the flow set earlier.
		assertTrue(ExampleProject.waitFor(() -> "QuickFlow".equals(m_digest.getFlowForRequest("Moved"))));
		IFile moved = m_app.getFile("RequestDefs/Moved.prd");
		moved.delete(true, null);
		// Deleting the file drops the record, so the recreated file's own flow, ExampleFlow, comes
		// back.
		moved.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		assertTrue(ExampleProject.waitFor(() -> "ExampleFlow".equals(m_digest.getFlowForRequest("Moved"))));
	}

	@Test
	void categoriesAreWrittenToTheFile() throws Exception {
		m_digest.addCatToRequest("QuickRequest", "groups");
		assertEquals("groups", text(m_app.getFile("RequestDefs/QuickRequest.prd"), "/prov-req-defn/@prov-category"));
		// The category is written to the file at once; the digest follows only after the file is
		// indexed again, so the test waits.
		assertTrue(ExampleProject.waitFor(() -> m_digest.getRequestsForCat(IDirectoryDigest.UNCAT_KEY).isEmpty()));
		m_digest.removeCatFromTarget("ExampleEntitlement", "groups");
		// Removing the target's only category makes it the one uncategorized target.
		assertTrue(ExampleProject.waitFor(() -> m_digest.getTargetsForCat(IDirectoryDigest.UNCAT_KEY).size() == 1));
	}

	@Test
	void addedAndDeletedFilesReachTheListeners() throws Exception {
		List<String> events = new CopyOnWriteArrayList<String>();
		IDirectoryDigestListener listener = new IDirectoryDigestListener() {
			public void objectsAdded(Set<IDigestObject> objects, String type) {
				objects.forEach(o -> events.add("added " + type + " " + o.getCommonName()));
			}

			public void objectsDeleted(Set<IDigestObject> objects, String type) {
				objects.forEach(o -> events.add("deleted " + type + " " + o.getCommonName()));
			}

			public void objectsChanged(Set<IDigestObject> objects, String type) {
				objects.forEach(o -> events.add("changed " + type + " " + o.getCommonName()));
			}
		};
		// The listener is registered for resources only, so events for other types never reach it.
		m_digest.addDirectoryDigestListener(listener, "srvprvResource");
		IFile file = m_app.getFile("ResourceDefs/NewResource.pr");
		file.create(new ByteArrayInputStream("<prov-resource prov-id='NewResource'/>".getBytes(StandardCharsets.UTF_8)), true, null);
		assertTrue(ExampleProject.waitFor(() -> events.contains("added srvprvResource NewResource")));
		// The new resource has no display name, so its prov-id serves as the label.
		assertTrue(m_digest.getNamePairs("srvprvResource").contains(new KeyLabelPair("NewResource", "NewResource")));
		m_app.getFile("WorkflowDefs/QuickFlow.wf").delete(true, null);
		file.delete(true, null);
		assertTrue(ExampleProject.waitFor(() -> events.contains("deleted srvprvResource NewResource")));
		// The wait for the resource deletion has passed, and no event for the deleted workflow
		// reached this listener.
		assertFalse(events.stream().anyMatch(e -> e.contains("QuickFlow")));
		// With its workflow deleted, QuickRequest has no flow.
		assertNull(m_digest.getFlowForRequest("QuickRequest"));
	}
}
