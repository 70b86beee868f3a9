/*
 * Drives the new-resource wizard the way a user fills its pages, then checks the resource file it
 * writes and the editor it opens on that file. Each test gets a fresh example project and
 * directory setting from setUp, and a dialog that does not block on open, so the test can keep
 * acting on its widgets. tearDown closes the dialog if it is still open, closes all editors and
 * clears the setting. Page widgets are reached by field name and changed inside TestRunner.onUi,
 * so every widget call runs on the UI thread.
 */
package com.novell.prov.ptedit;

import static com.novell.prov.edit.tests.TestRunner.onUi;
import static com.novell.prov.ptedit.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.novell.core.datatools.access.nds.DSAccess;
import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.tests.ExampleProject;

/**
 * File > New > Provisioning > Resource on the example application: the pages as a user fills them,
 * then the written document and the editor opened on it.
 */
class WizardTest {

	/**
	 * Folder of the example application created for this test; its project location also holds the
	 * .directory store.
	 */
	IFolder m_app;
	WizardDialog m_dialog;
	PTEditWizard m_wizard;

	@BeforeEach
	void setUp() throws Exception {
		m_app = ExampleProject.create();
		// Set before the wizard is created and cleared again in tearDown, so each test reads the
		// copy in its own example project.
		System.setProperty(DSAccess.SETTING, m_app.getProject().getLocation().append(".directory").toOSString());
		// findWizard returns null for an id that is not registered, and the next line would then
		// fail with a NullPointerException.
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("com.novell.prov.ptedit.PTEditWizard");
		assertEquals("Provisioning", descriptor.getCategory().getLabel());
		onUi(() -> {
			m_wizard = (PTEditWizard) descriptor.createWizard();
			m_wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			m_dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), m_wizard);
			// Without this, open would run its own event loop and the lambda would not return
			// until the dialog closed.
			m_dialog.setBlockOnOpen(false);
			m_dialog.open();
			// onUi takes a callable that returns a value, so the block ends with null.
			return null;
		});
	}

	@AfterEach
	void tearDown() throws Exception {
		// After Finish the dialog's shell is gone and getShell returns null; the short-circuit
		// then skips close, which runs only for a dialog still showing.
		onUi(() -> m_dialog.getShell() == null || m_dialog.close());
		closeAll();
		System.clearProperty(DSAccess.SETTING);
	}

	Shell shell() {
		return m_dialog.getShell();
	}

	/**
	 * The location page: identifier and display name are checked as they are typed.
	 */
	void location(String identifier, String displayName) throws Exception {
		// Text.setText sends a Modify event, so the page's listeners check the values here just as
		// they do for typed keys.
		WPLocation page = field(m_wizard, "m_pageLocation");
		((Text) field(page, "m_identifier")).setText(identifier);
		((Text) field(page, "m_displayName")).setText(displayName);
	}

	@Test
	void theLocationPageChecksIdentifierAndDisplayName() throws Exception {
		onUi(() -> {
			WPLocation page = field(m_wizard, "m_pageLocation");
			Button next = button(shell(), "Next >");
			// The project combo offers only the one example project.
			assertEquals(List.of("example"), List.of(((Combo) field(field(page, "m_location"), "m_projectCombo")).getItems()));
			assertFalse(next.isEnabled());
			// Each call breaks one rule in turn: a space in the identifier, the identifier of the
			// existing ExampleResource, the display name already in use, and a blank display name.
			location("bad id", "A name");
			assertEquals(PTEditRsrc.wizard_err_invalid_cn, page.getErrorMessage());
			location("ExampleResource", "A name");
			assertEquals(PTEditRsrc.wizard_err_cn_exists, page.getErrorMessage());
			location("NewResource", "Example resource");
			assertEquals(PTEditRsrc.wizard_err_display_exists, page.getErrorMessage());
			location("NewResource", " ");
			assertEquals(PTEditRsrc.wizard_err_noidentifier, page.getErrorMessage());
			// Next stays disabled while the page shows any of these errors.
			assertFalse(next.isEnabled());
			location("NewResource", "New resource");
			assertNull(page.getErrorMessage());
			assertTrue(next.isEnabled());
			// Finish is still disabled even on a valid first page, because the later pages have
			// not been filled yet.
			assertFalse(button(shell(), "Finish").isEnabled());
			return null;
		});
	}

	@Test
	void aCustomResourceIsWrittenAndOpened() throws Exception {
		IEditorPart editor = onUi(() -> {
			location("NewResource", "New resource");
			click(button(shell(), "Next >"));
			WPDetails details = field(m_wizard, "m_pageDetails");
			// The custom type and these two categories come out below as prov-type "custom" and
			// prov-category "accounts groups".
			select((Combo) field(details, "m_cbProvType"), "custom");
			move(field(details, "m_catLists"), "Accounts");
			move(field(details, "m_catLists"), "Groups");
			click(button(shell(), "Next >"));

			WPAttributes attributes = field(m_wizard, "m_pageAttributes");
			TwoList attrs = field(attributes, "m_attrLists");
			move(attrs, "Title");
			// Going Back and then Next again must keep the chosen attribute on the right and leave
			// the other five on the left.
			click(button(shell(), "< Back"));
			click(button(shell(), "Next >"));
			assertEquals(List.of("Title"), items(attrs.getRightList()));
			assertEquals(5, attrs.getLeftList().getItemCount());
			assertFalse(items(attrs.getLeftList()).contains("Title"));
			// "Telephone number" is stored below as the multi-valued attribute TelephoneNumber.
			move(attrs, "Telephone number");
			click(button(shell(), "Next >"));

			WPRelatedEntities1 re1 = field(m_wizard, "m_pageRE1");
			TwoList entities = field(re1, "m_entityLists");
			WPRelatedEntities2 re2 = field(m_wizard, "m_pageRE2");
			TwoList relatedAttrs = field(re2, "m_entityAttributesLists");
			move(entities, "Group");
			click(button(shell(), "Next >"));
			click(button(shell(), "< Back"));
			// The second move returns Group to the left list, so no entity is chosen when Next is
			// pressed.
			move(entities, "Group");
			click(button(shell(), "Next >"));
			// no entity chosen: no attributes are offered
			assertEquals(List.of(), items(relatedAttrs.getLeftList()));
			assertEquals(List.of(), items(relatedAttrs.getRightList()));
			click(button(shell(), "< Back"));
			// Group is chosen again, and the round trip through the previous page must keep it
			// chosen, leaving only User on the left.
			move(entities, "Group");
			click(button(shell(), "< Back"));
			click(button(shell(), "Next >"));
			assertEquals(List.of("User"), items(entities.getLeftList()));
			move(entities, "User");
			click(button(shell(), "Next >"));

			// each chosen entity starts with its required attributes, also one chosen anew
			assertEquals(List.of("Description"), items(relatedAttrs.getLeftList()));
			// Description moves to the right, so the group item ends up with the key Description
			// and the user item keeps CN.
			move(relatedAttrs, "Description");
			click(button(shell(), "Finish"));
			return page().getActiveEditor();
		});
		// Read after the onUi block returns, once Finish has written the file.
		Element pr = xml(resource(m_app, "NewResource.pr"));
		assertEquals("custom", pr.getAttribute("prov-type"));
		assertEquals("accounts groups", pr.getAttribute("prov-category"));
		// The child elements must appear in exactly this order.
		assertEquals(List.of("display-name", "description", "prov-attributes", "entitlement-param", "related-items"),
				DOMHelper.getChildren(pr).stream().map(Element::getTagName).toList());
		assertEquals("user", pr.getAttribute("prov-recipient-class"));
		assertEquals("New resource", DOMHelper.xpathSearchValue(pr, "display-name"));
		assertEquals("TelephoneNumber", DOMHelper.xpathSearchValue(pr, "prov-attributes/prov-attr[@multi-valued='true']/@name"));
		assertEquals("Description", DOMHelper.xpathSearchValue(pr, "related-items/related-item[class-name='group']/attr/key"));
		assertEquals("CN", DOMHelper.xpathSearchValue(pr, "related-items/related-item[class-name='user']/attr/key"));
		// The second related item, for user, is written with delete-object false.
		assertEquals("false", DOMHelper.xpathSearchValue(pr, "related-items/related-item[2]/@delete-object"));
		assertTrue(editor instanceof PTEditor);
		assertEquals(resource(m_app, "NewResource.pr"), ((IFileEditorInput) editor.getEditorInput()).getFile());
		// getTitle is read on the UI thread; the title is the display name, not the file name.
		assertEquals("New resource", onUi(() -> editor.getTitle()));
	}

	@Test
	void theInternalPropertiesPageAddsAndDeletesRowsApart() throws Exception {
		onUi(() -> {
			// Built on its own rather than reached through the dialog, then given the wizard and
			// its model before createControl.
			WPInternalProps page = new WPInternalProps("PageProps", "Properties", null);
			page.setWizard(m_wizard);
			page.setModel(m_wizard.getModel());
			Shell shell = new Shell(shell());
			shell.setLayout(new FillLayout());
			page.createControl(shell);
			// A fixed size followed by a full layout gives every row a real position, which the
			// check on y values below relies on.
			shell.setSize(900, 600);
			shell.layout(true, true);
			page.setVisible(true);
			Composite table = field(page, "m_table");
			click(button(table, PTEditRsrc.wizard_internalprops_newprop));
			click(all(table, Button.class).get(0));
			click(all(table, Button.class).get(0));
			// The handler must be registered before the click that opens the confirmation; it
			// answers Yes.
			whenShown(PTEditRsrc.wizard_internalprops_deltitle, s -> click(button(s, "Yes")));
			click(all(table, Button.class).get(5));
			click(all(table, Button.class).get(0));
			click(all(table, Button.class).get(0));
			// four rows, each on its own line, above the filler
			assertEquals(4, all(table, Text.class).stream().map(t -> t.getLocation().y).distinct().count());
			assertFalse(((Control) field(page, "m_spacer")).isDisposed());
			shell.dispose();
			return null;
		});
	}

	@Test
	void anEntitlementResourceTakesTheChosenEntitlementAndCachesItsValues() throws Exception {
		IEditorPart editor = onUi(() -> {
			location("NewGroup", "New group");
			click(button(shell(), "Next >"));
			// With the details page left unchanged, the second Next reaches the entitlement page;
			// the file is written below with prov-type "entitlement".
			click(button(shell(), "Next >"));
			WPEntitlement page = field(m_wizard, "m_pageEntitlement");
			// Finish stays disabled until an entitlement has been chosen.
			assertFalse(button(shell(), "Finish").isEnabled());
			// Registers the selector handler first, then clicks the browse button that opens the
			// selector.
			chooseEntitlement(field(page, "m_entitlementBrowse"), "ADDriver", "Group");
			Combo values = field(page, "m_cbEntitlementParam");
			// The values offered are those the directory holds for the Group entitlement, in that
			// order.
			assertEquals(List.of("staff", "guests"), List.of(values.getItems()));
			Button cache = field(page, "m_cbCacheParams");
			assertTrue(cache.getVisible());
			// The first two clicks show the value list emptying and then refilling; the third
			// leaves the box in the state that the editor, opened after Finish, shows as selected.
			click(cache);
			assertEquals(0, values.getItemCount());
			click(cache);
			assertEquals(List.of("staff", "guests"), List.of(values.getItems()));
			click(cache);
			click(button(shell(), "Finish"));
			return page().getActiveEditor();
		});
		Element pr = xml(resource(m_app, "NewGroup.pr"));
		assertEquals("entitlement", pr.getAttribute("prov-type"));
		assertEquals("cn=Group,cn=ADDriver,cn=DriverSet,o=example", DOMHelper.xpathSearchValue(pr, "entitlement-ref"));
		// The cached values are written as items, and the second one is guests.
		assertEquals("guests", DOMHelper.xpathSearchValue(pr, "entitlement-param/items/item[2]/item-value"));
		assertTrue(editor instanceof PTEditor);
		onUi(() -> {
			// Widgets belong to the UI thread, so the editor's details page is read inside onUi.
			assertTrue(((Button) field(field(editor, "m_detailsPage"), "m_cbCacheParams")).getSelection());
			return null;
		});
	}
}
