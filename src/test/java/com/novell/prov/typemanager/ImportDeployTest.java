/*
 * Deploys objects of the example application through the registered type handlers, reads back the
 * written entries from a directory store in the project's .directory folder, and imports entries
 * to rebuild files that were deleted. setUp creates the project, points DSAccess at that store and
 * gets the provisioning manager and directory for the application; tearDown clears the setting
 * again. The helpers look up digest objects by type and name, read entries by dot-form DN, parse
 * XML-valued attributes, and change an example file before a deploy. After files change, tests
 * poll with ExampleProject.waitFor until the manager's digest catches up.
 */
package com.novell.prov.typemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.novell.core.datatools.access.nds.DSAccess;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.digest.DirectoryDigest;
import com.novell.prov.edit.tests.ExampleProject;
import com.novell.prov.edit.tests.TestRunner;
import com.novell.prov.edit.tests.Widgets;
import com.novell.prov.importdeploy.IProvDirObject;
import com.novell.prov.importdeploy.ProvDSUtil;
import com.novell.prov.importdeploy.ProvDirObject;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.internal.importdeploy.ProvImportDeploy;
import com.novell.prov.pal.internal.type.ProvTypeMgrUtil;
import com.novell.prov.pal.validation.IProvTypeValidationHandler;

/**
 * Deploy and import through the registered type handlers, as the host calls them, on the example
 * application and a copy of its directory store.
 */
class ImportDeployTest {

	/**
	 * Dot-form DN tail of the application container; each entry DN is the object name, then its
	 * container such as ResourceDefs, then this tail.
	 */
	static final String APP = ".AppConfig.UserApplication.DriverSet.example";

	IFolder m_app;
	IProvMgr m_mgr;
	DSAccess m_directory;

	@BeforeEach
	void setUp() throws Exception {
		m_app = ExampleProject.create();
		System.setProperty(DSAccess.SETTING, m_app.getProject().getLocation().append(".directory").toOSString());
		// The manager's digest describes the application's files; object looks objects up in it.
		m_mgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(m_app);
		m_directory = DSAccess.getDirectory();
	}

	@AfterEach
	void tearDown() {
		System.clearProperty(DSAccess.SETTING);
	}

	/**
	 * Returns what the digest currently holds, so right after a file changes it can still be stale
	 * or null, which is why some tests wait for it.
	 */
	IDigestObject object(String type, String name) {
		return m_mgr.getDigest().objectForName(type, name);
	}

	/**
	 * read returns null for an entry that does not exist, as the undeploy test asserts, so this
	 * helper is only for DNs that were deployed.
	 */
	IProvDirObject entry(String dn) throws Exception {
		return m_directory.read(dn).getObject();
	}

	/**
	 * Returns null when the entry holds no document under that attribute.
	 */
	static Element xml(IProvDirObject entry, String attribute) throws Exception {
		Document doc = ProvDSUtil.getXMLAttributeAsDocument(entry, attribute);
		return doc == null ? null : doc.getDocumentElement();
	}

	@Test
	void deployWritesTheEntriesAndImportBringsTheFilesBack() throws Exception {
		// deploy returns the dot DNs it wrote; a request also writes a generated resource named
		// with the _PROVRES_ suffix.
		assertEquals(List.of("ExampleResource.ResourceDefs" + APP), ProvImportDeploy.deploy(object("srvprvResource", "ExampleResource")));
		assertEquals(List.of("ExampleFlow.WorkflowDefs" + APP), ProvImportDeploy.deploy(object("srvprvWorkflow", "ExampleFlow")));
		assertEquals(List.of("QuickRequest.RequestDefs" + APP, "QuickRequest_PROVRES_.ResourceDefs" + APP),
				ProvImportDeploy.deploy(object("srvprvRequest", "QuickRequest")));

		IProvDirObject resource = entry("ExampleResource.ResourceDefs" + APP);
		assertEquals("srvprvResource", resource.getObjectClass());
		// Localized names are stored as language~text pairs joined with "|".
		assertEquals("en~Example resource|de~Beispielressource", resource.getAttributeValue("srvprvLocalizedNames"));
		assertEquals("accounts", resource.getAttributeValue("srvprvCategoryKey"));
		assertEquals("prov-resource", xml(resource, "XmlData").getTagName());

		IProvDirObject request = entry("QuickRequest.RequestDefs" + APP);
		assertEquals(Boolean.TRUE, request.getAttributeValue("srvprvGrant"));
		assertEquals(Boolean.FALSE, request.getAttributeValue("srvprvRevoke"));
		assertEquals("Active", request.getAttributeValue("srvprvStatus"));
		// The request keeps the entitlement in cn= comma form, while the generated resource at 452
		// stores it in dot form.
		assertEquals("cn=Group,cn=ADDriver,cn=DriverSet,o=example", request.getAttributeValue("srvprvEntitlementRef"));
		Element process = xml(request, "srvprvProcessXML");
		// The 4_5_0 schemas belong to the example's default version; the last test switches the
		// version to 1.7 and gets 3_5_1 instead.
		assertEquals("ApprovalProcess4_5_0.xsd", process.getAttribute("xsi:noNamespaceSchemaLocation"));
		assertEquals("cn=QuickRequest,cn=RequestDefs,cn=AppConfig,cn=UserApplication,cn=DriverSet,o=example", process.getAttribute("id"));
		assertEquals("ApprovalRequest4_5_0.xsd", xml(request, "srvprvRequestXML").getAttribute("xsi:noNamespaceSchemaLocation"));
		// The request's XmlData holds no provision-request; import rebuilds it, and the file is
		// checked below for provision-request/form.
		assertNull(DOMHelper.findChild(xml(request, "XmlData"), "provision-request"));

		IProvDirObject generated = entry("QuickRequest_PROVRES_.ResourceDefs" + APP);
		assertEquals("Group.ADDriver.DriverSet.example", generated.getAttributeValue("srvprvEntitlementRef"));
		assertEquals("staff", DOMHelper.xpathSearchValue(xml(generated, "XmlData"), "entitlement-param/single-value"));

		// import them back after deleting the files
		for (String file : new String[] { "ResourceDefs/ExampleResource.pr", "RequestDefs/QuickRequest.prd" }) {
			// Forced delete, so that import has to write the files again from the directory
			// entries.
			m_app.getFile(file).delete(true, null);
		}
		ProvImportDeploy.importEntry(m_mgr, "srvprvResource", "ExampleResource.ResourceDefs" + APP);
		ProvImportDeploy.importEntry(m_mgr, "srvprvRequest", "QuickRequest.RequestDefs" + APP);
		Element pr = DOMHelper.createDocument(m_app.getFile("ResourceDefs/ExampleResource.pr").getContents(true)).getDocumentElement();
		assertEquals("ExampleResource", pr.getAttribute("prov-id"));
		assertEquals("accounts", pr.getAttribute("prov-category"));
		// The second display-name is the German one, rebuilt from the de~ part of
		// srvprvLocalizedNames.
		assertEquals("Beispielressource", DOMHelper.xpathSearchValue(pr, "display-name[2]"));
		IFile prdFile = m_app.getFile("RequestDefs/QuickRequest.prd");
		Element prd = DOMHelper.createDocument(prdFile.getContents(true)).getDocumentElement();
		assertEquals("Active", prd.getAttribute("status"));
		assertEquals("false", prd.getAttribute("revoke"));
		assertEquals("Prov1", DOMHelper.xpathSearchValue(prd, "process/provision-activity/@activity-id"));
		// Import turns the entitlement reference back into cn= comma form.
		assertEquals("cn=Group,cn=ADDriver,cn=DriverSet,o=example", DOMHelper.xpathSearchValue(prd, "xml-data/design-params/entitlement-ref/@name"));
		assertNotNull(DOMHelper.xpathSearch(prd, "provision-request/form"));
		assertEquals("QuickRequest_PROVRES_", DOMHelper.xpathSearchValue(prd, "prov-resource-ref"));
		// The digest learns of the rewritten file asynchronously, so this polls until the request
		// is listed again.
		assertTrue(ExampleProject.waitFor(() -> object("srvprvRequest", "QuickRequest") != null));
	}

	@Test
	void anImportedResourceKeepsTheCategoriesOfItsFile() throws Exception {
		ProvImportDeploy.deploy(object("srvprvResource", "ExampleResource"));
		m_app.getFile("ResourceDefs/ExampleResource.pr").delete(true, null);
		ProvImportDeploy.importEntry(m_mgr, "srvprvResource", "ExampleResource.ResourceDefs" + APP);
		// getKeys returns the categories, and the imported object keeps exactly the one its file
		// had.
		assertEquals(List.of("accounts"), object("srvprvResource", "ExampleResource").getKeys());
	}

	@Test
	void theDependentsOfAResourceAreItsRequests() {
		// The handler comes from the type descriptor for srvprvResource and must be initialized
		// with the manager before use.
		IProvTypeValidationHandler handler = ProvTypeMgrUtil.getTypeDescriptorMap().get("srvprvResource").createValidationHandler();
		handler.init(m_mgr);
		List<IProvObject> dependents = handler.getDependents(object("srvprvResource", "ExampleEntitlement"));
		assertEquals("QuickRequest", dependents.get(0).getCommonName());
		handler.dispose();
		// After dispose the handler returns null instead of a list.
		assertNull(handler.getDependents(object("srvprvResource", "ExampleEntitlement")));
	}

	@Test
	void deletingWithUndeployRemovesTheEntry() throws Exception {
		ProvImportDeploy.deploy(object("srvprvWorkflow", "QuickFlow"));
		assertNotNull(m_directory.read("QuickFlow.WorkflowDefs" + APP));
		assertTrue(TestRunner.onUi(() -> {
			// Registered before removeFlow opens the dialog: it ticks the undeploy check box, then
			// confirms.
			TestRunner.whenShown("Confirm Delete", s -> {
				Widgets.click(Widgets.button(s, "Also undeploy it from the directory"));
				Widgets.click(Widgets.button(s, "Yes"));
			});
			boolean removed = DirectoryDigest.getInstance(m_app.getFullPath()).removeFlow("QuickFlow");
			// with no window manager, the workbench window gets the focus back only when asked
			Widgets.page().getWorkbenchWindow().getShell().forceActive();
			// The result of removeFlow is passed out through onUi to the assertTrue.
			return removed;
		}));
		assertNull(m_directory.read("QuickFlow.WorkflowDefs" + APP));
		assertFalse(m_app.getFile("WorkflowDefs/QuickFlow.wf").exists());
	}

	/**
	 * Rewrites an attribute of the example file's root, or its element at the path (removed for null).
	 */
	void edit(String file, String path, String value) throws Exception {
		IFile f = m_app.getFile(file);
		Document doc = DOMHelper.createDocument(f.getContents(true));
		Node node = DOMHelper.xpathSearch(doc, path);
		if (value == null) {
			DOMHelper.remove(node);
		} else {
			DOMHelper.setText(node, value);
		}
		DOMHelper.writeDocument(doc, f);
	}

	@Test
	void emptyLocalizedTextsAndEntitlementDnsSurviveTheRoundTrip() throws Exception {
		// Empties the text of the first display-name, the English one, before deploying.
		edit("ResourceDefs/ExampleResource.pr", "/prov-resource/display-name[1]", "");
		for (String name : new String[] { "ExampleResource", "ExampleEntitlement" }) {
			ProvImportDeploy.deploy(object("srvprvResource", name));
			m_app.getFile("ResourceDefs/" + name + ".pr").delete(true, null);
		}
		IProvDirObject entry = entry("ExampleResource.ResourceDefs" + APP);
		// An empty text keeps its language and separator: "en~" is followed directly by "|".
		assertEquals("en~|de~Beispielressource", entry.getAttributeValue("srvprvLocalizedNames"));
		assertEquals("Group.ADDriver.DriverSet.example", entry("ExampleEntitlement.ResourceDefs" + APP).getAttributeValue("srvprvEntitlementRef"));

		ProvImportDeploy.importEntry(m_mgr, "srvprvResource", "ExampleResource.ResourceDefs" + APP);
		ProvImportDeploy.importEntry(m_mgr, "srvprvResource", "ExampleEntitlement.ResourceDefs" + APP);
		Element pr = DOMHelper.createDocument(m_app.getFile("ResourceDefs/ExampleResource.pr").getContents(true)).getDocumentElement();
		List<Element> names = DOMHelper.getElementList(pr, "display-name");
		// Import keeps the empty English name as an empty element in first place, ahead of the
		// German one.
		assertEquals("", DOMHelper.getText(names.get(0)));
		assertEquals("de", DOMHelper.getAttributeValue(names.get(1), "xml:lang"));
		assertEquals("Beispielressource", DOMHelper.getText(names.get(1)));
		pr = DOMHelper.createDocument(m_app.getFile("ResourceDefs/ExampleEntitlement.pr").getContents(true)).getDocumentElement();
		// The dot-form reference stored by deploy comes back in cn= comma form.
		assertEquals("cn=Group,cn=ADDriver,cn=DriverSet,o=example", DOMHelper.xpathSearchValue(pr, "entitlement-ref"));
	}

	@Test
	void importTakesTheDirectorysGrantAndEntitlementAndNeedsTheDocuments() throws Exception {
		ProvImportDeploy.deploy(object("srvprvRequest", "QuickRequest"));
		String dn = "QuickRequest.RequestDefs" + APP;
		ProvDirObject entry = (ProvDirObject) entry(dn);
		// The directory entry is changed behind the file's back, so import must take these values
		// from the entry's attributes.
		entry.setAttributeValue("srvprvGrant", Boolean.FALSE);
		entry.setAttributeValue("srvprvEntitlementRef", "cn=Mailbox,cn=NotesDriver,cn=DriverSet,o=example");
		m_directory.write(dn, entry);
		ProvImportDeploy.importEntry(m_mgr, "srvprvRequest", dn);
		Element prd = DOMHelper.createDocument(m_app.getFile("RequestDefs/QuickRequest.prd").getContents(true)).getDocumentElement();
		// With grant cleared in the directory, the imported file shows revoke true and grant
		// false.
		assertEquals("true", prd.getAttribute("revoke"));
		assertEquals("false", prd.getAttribute("grant"));
		assertEquals("cn=Mailbox,cn=NotesDriver,cn=DriverSet,o=example", DOMHelper.xpathSearchValue(prd, "xml-data/design-params/entitlement-ref/@name"));

		entry.setAttributeValue("XmlData", null);
		m_directory.write(dn, entry);
		// Without XmlData the entry cannot be imported, and importEntry throws
		// IllegalStateException rather than writing a file.
		assertThrows(IllegalStateException.class, () -> ProvImportDeploy.importEntry(m_mgr, "srvprvRequest", dn));
		entry = (ProvDirObject) entry("QuickRequest_PROVRES_.ResourceDefs" + APP);
		entry.setAttributeValue("XmlData", null);
		m_directory.write("QuickRequest_PROVRES_.ResourceDefs" + APP, entry);
		// The same holds for the generated resource once its XmlData is removed too.
		assertThrows(IllegalStateException.class,
				() -> ProvImportDeploy.importEntry(m_mgr, "srvprvResource", "QuickRequest_PROVRES_.ResourceDefs" + APP));
	}

	@Test
	void deployTakesRevokeCategoriesAndTheSchemasOfTheVersion() throws Exception {
		// The quotes make the source an XPath string literal; with this value deploy writes
		// srvprvRevoke true and srvprvGrant false.
		edit("RequestDefs/QuickRequest.prd", "//data-item[@name='DirXML-Entitlement-Action']/@source", "'0'");
		// Removing the description makes the generated resource below carry no Description
		// attribute.
		edit("RequestDefs/QuickRequest.prd", "/prov-req-defn/description", null);
		// Adds the category groups to the request, which deploy passes on as the generated
		// resource's category key.
		m_mgr.getDigest().addKeyToObject(object("srvprvRequest", "QuickRequest"), "groups");
		IFile settings = m_app.getFile("application.properties");
		// Rewrites the settings with force and no local history; version 1.7 selects the 3_5_1
		// schemas checked below.
		settings.setContents(new ByteArrayInputStream("version=1.7\ndn=UserApplication.DriverSet.example\n".getBytes()), true, false, null);
		assertTrue(ExampleProject.waitFor(() -> "1.7".equals(m_mgr.getUserApplicationVersion())));
		// The manager rereads the edited files asynchronously, so both version and description are
		// polled before deploy.
		assertTrue(ExampleProject.waitFor(() -> object("srvprvRequest", "QuickRequest").getDescription() == null));

		ProvImportDeploy.deploy(object("srvprvRequest", "QuickRequest"));
		IProvDirObject request = entry("QuickRequest.RequestDefs" + APP);
		assertEquals(Boolean.TRUE, request.getAttributeValue("srvprvRevoke"));
		assertEquals(Boolean.FALSE, request.getAttributeValue("srvprvGrant"));
		assertEquals("ApprovalProcess3_5_1.xsd", xml(request, "srvprvProcessXML").getAttribute("xsi:noNamespaceSchemaLocation"));
		assertEquals("ApprovalRequest3_5_1.xsd", xml(request, "srvprvRequestXML").getAttribute("xsi:noNamespaceSchemaLocation"));
		IProvDirObject generated = entry("QuickRequest_PROVRES_.ResourceDefs" + APP);
		assertEquals("groups", generated.getAttributeValue("srvprvCategoryKey"));
		assertNull(generated.getAttributeValue("Description"));
	}
}
