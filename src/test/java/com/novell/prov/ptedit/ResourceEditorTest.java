/*
 * Drives the resource editor on the example project's resource files as a user would, and checks
 * both the widgets and the editor's live DOM model after each step. Each test opens an editor,
 * then runs its steps inside onUi callables on the UI thread; dialogs are answered by whenShown
 * handlers registered before the action that opens them. Edits are read back through XPath on the
 * model, then often undone and redone step by step, and some tests save and parse the file on
 * disk. Directory model files are rewritten to make the editor refresh, and the tests poll with
 * waitFor until the widgets show the new entity or choice.
 */
package com.novell.prov.ptedit;

import static com.novell.prov.edit.tests.TestRunner.onUi;
import static com.novell.prov.ptedit.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.novell.core.datatools.access.nds.DSAccess;
import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.IProvEditConstants;
import com.novell.prov.edit.ProvEditRsrc;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.edit.tests.ExampleProject;

/**
 * The resource editor on the example's resources, used as a user does: its pages' widgets get the
 * events of clicks and typing, its dialogs are answered, Edit > Undo and Redo step back and forth.
 */
class ResourceEditorTest {

	/**
	 * Folder of the example project, created anew for each test in setUp; every resource and write
	 * path below resolves against it.
	 */
	IFolder m_app;
	/**
	 * The plugin's shared preference store: tests change the two update preferences here, and
	 * tearDown puts them back to their defaults so no setting leaks into the next test.
	 */
	IPreferenceStore m_prefs = ProveditPlugin.getDefault().getPreferenceStore();

	@BeforeEach
	void setUp() throws Exception {
		// A fresh example project per test, so edits and saves from one test never reach another.
		m_app = ExampleProject.create();
		// Points DSAccess at the project's .directory folder through a system property, which
		// tearDown clears again.
		System.setProperty(DSAccess.SETTING, m_app.getProject().getLocation().append(".directory").toOSString());
		// directory model changes refresh the editor without asking, unless a test asks
		m_prefs.setValue(IProvEditConstants.PREDITOR_PREFERENCE_UPDATE_VDD_SHOW_DIALOG, false);
		// With the dialog off and updates on, a directory model change refreshes open editors
		// silently; only the last test switches the dialog on.
		m_prefs.setValue(IProvEditConstants.PREDITOR_PREFERENCE_UPDATE_VDD, true);
	}

	@AfterEach
	void tearDown() throws Exception {
		// Closes the editors the test opened before the project settings are reset.
		closeAll();
		System.clearProperty(DSAccess.SETTING);
		m_prefs.setToDefault(IProvEditConstants.PREDITOR_PREFERENCE_UPDATE_VDD_SHOW_DIALOG);
		m_prefs.setToDefault(IProvEditConstants.PREDITOR_PREFERENCE_UPDATE_VDD);
	}

	/**
	 * Opens the named resource from the example folder; the cast fails if the file opens in an
	 * editor other than PTEditor.
	 */
	PTEditor open(String name) throws Exception {
		return (PTEditor) Ui.open(resource(m_app, name));
	}

	/**
	 * Root of the editor's in-memory document, so edits are visible here before any save.
	 */
	static Element root(PTEditor editor) {
		return editor.getModel().getDocumentElement();
	}

	static String text(PTEditor editor, String xpath) {
		return DOMHelper.xpathSearchValue(root(editor), xpath);
	}

	/**
	 * Writes the text as UTF-8, replacing the contents of an existing file or creating a new one;
	 * in both cases the workspace gets a change that the directory-model tests wait for.
	 */
	void write(String path, String xml) throws Exception {
		IFile file = m_app.getFile(path);
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	/**
	 * Builds entity XML: entity("role", "Role", false) gives an entity with key role, English
	 * label Role and one required single-valued string attribute Name; user true adds
	 * inetOrgPerson='true'.
	 */
	static String entity(String key, String label, boolean user) {
		return "<entity key='" + key + "'" + (user ? " inetOrgPerson='true'" : "") + "><display-label xml:lang='en'>" + label
				+ "</display-label><attribute key='Name' type='string' sub-type='single' multi-valued='false' required='true'>"
				+ "<display-label xml:lang='en'>Name</display-label></attribute></entity>";
	}

	@Test
	void openingTheCustomResourceShowsItsDetailsAndRelatedObjects() throws Exception {
		PTEditor editor = open("ExampleResource.pr");
		// onUi runs the callable on the UI thread and returns its value, so blocks that only
		// assert end with return null.
		onUi(() -> {
			assertEquals(IProvEditConstants.PR_EDITOR_ID, editor.getSite().getId());
			assertEquals("Example resource", editor.getPartName());
			EPDetails details = field(editor, "m_detailsPage");
			// The details page sits directly in the editor's tab folder, whose first two tabs are
			// details, then related objects.
			CTabFolder tabs = (CTabFolder) details.getParent();
			assertEquals(List.of(PTEditRsrc.details_tab_title, PTEditRsrc.re_tab_title),
					List.of(tabs.getItem(0).getText(), tabs.getItem(1).getText()));
			assertEquals("ExampleResource", ((Label) field(details, "m_identifier")).getText());
			assertEquals("custom", ((Label) field(details, "m_targetType")).getText());
			assertEquals("Example resource", ((Text) field(details, "m_displayName")).getText());
			assertEquals("User", ((Combo) field(details, "m_cbRecipientType")).getText());
			TwoList cats = field(details, "m_catLists");
			// In each TwoList the right list holds what the resource has, and the left list holds
			// what can still be added.
			assertEquals(List.of("Accounts"), items(cats.getRightList()));
			assertEquals(List.of("Groups"), items(cats.getLeftList()));
			TwoList attrs = field(details, "m_attrLists");
			assertEquals(List.of("Title", "Telephone number"), items(attrs.getRightList()));
			assertTrue(items(attrs.getLeftList()).containsAll(List.of("User ID", "Manager")));
			assertFalse(items(attrs.getLeftList()).contains("Title"));

			EPEntities entities = field(editor, "m_entitiesPage");
			TwoList related = field(entities, "m_entityLists");
			assertEquals(List.of("Group"), items(related.getRightList()));
			assertEquals(List.of("User"), items(related.getLeftList()));
			// Selecting Group on the right fills the attribute lists for that entity, so the next
			// checks read Group's attributes.
			select(related.getRightList(), "Group");
			TwoList relatedAttrs = field(entities, "m_entityAttributesLists");
			assertEquals(List.of("Description"), items(relatedAttrs.getRightList()));
			assertFalse(((Button) field(entities, "m_deleteObject")).getSelection());
			return null;
		});
		// an attribute the user entity lacks has no type and is not multi-valued
		PTHelper helper = PTHelper.getHelper(resource(m_app, "ExampleResource.pr"));
		// The helper is used outside onUi, reading the directory model for the resource's file
		// without touching widgets.
		assertNull(helper.getAttributeType("Nickname", "user"));
		assertFalse(helper.isAttributeMultiValued("Nickname", "user"));
		assertTrue(helper.isAttributeMultiValued("TelephoneNumber", "user"));
	}

	@Test
	void undoingTwoMultiValueDialogsRestoresEachOnesFlag() throws Exception {
		PTEditor editor = open("ExampleResource.pr");
		onUi(() -> {
			EPDetails details = field(editor, "m_detailsPage");
			// Two runs of the same dialog: the first unchecks the telephone number's flag, and the
			// second checks it again.
			for (boolean replace : new boolean[] { false, true }) {
				whenShown(PTEditRsrc.multivalue_title, shell -> {
					// Row 0 of the dialog's table is the telephone number, as the details test
					// confirms.
					all(shell, Table.class).get(0).getItem(0).setChecked(replace);
					click(button(shell, "OK"));
				});
				// The href "multi" selects the multi-value dialog; the handler above answers it
				// before this call returns.
				details.linkActivated(new HyperlinkEvent(field(details, "m_ftMulti"), "multi", "", 0));
			}
			// The file starts with this flag set to "true". Undoing the second dialog leaves the
			// first dialog's result (attribute absent), and undoing again brings back "true".
			String replaceAll = "prov-attributes/prov-attr[@name='TelephoneNumber']/@replace-all-values";
			undo(editor, true);
			assertNull(text(editor, replaceAll));
			undo(editor, true);
			assertEquals("true", text(editor, replaceAll));
			return null;
		});
	}

	@Test
	void relatedObjectsKeepAnUnknownEntityTheirAttributesOnAModelChangeAndTakeAMissingDeleteObject() throws Exception {
		// an entity the model lacks comes first; the group's related-item has no delete-object
		write("ResourceDefs/ExampleResource.pr", new String(resource(m_app, "ExampleResource.pr").getContents().readAllBytes(), "UTF-8")
				.replace("<related-item delete-object=\"false\">",
						"<related-item><class-name>printer</class-name><attr><key>Model</key></attr></related-item><related-item>"));
		// The rewritten file puts a printer related-item, unknown to the model, before the group's
		// related-item, and the group's item now has no delete-object attribute.
		PTEditor editor = open("ExampleResource.pr");
		// Page and list are fetched once on the UI thread, so the polling further down can reach
		// the same widgets.
		EPEntities entities = onUi(() -> field(editor, "m_entitiesPage"));
		TwoList related = onUi(() -> field(entities, "m_entityLists"));
		String group = "related-items/related-item[class-name='group']";
		onUi(() -> {
			Button delete = field(entities, "m_deleteObject");
			select(related.getRightList(), "Group");
			// A missing delete-object shows as checked; clicking writes an explicit "false", and
			// undo removes the attribute again rather than writing "true".
			assertTrue(delete.getSelection());
			click(delete);
			assertEquals("false", text(editor, group + "/@delete-object"));
			undo(editor, true);
			assertNull(text(editor, group + "/@delete-object"));
			return null;
		});
		// the model relabels the selected group
		write("DirectoryModel/group.entity", entity("group", "Team", false));
		// Role works as a marker: once it appears in the left list, the refresh that also
		// relabelled group to Team has reached the page.
		write("DirectoryModel/role.entity", entity("role", "Role", false));
		assertTrue(ExampleProject.waitFor(() -> onUiQuiet(() -> items(related.getLeftList()).contains("Role"))));
		onUi(() -> {
			// Group is still selected on the right, so its new label Team must not show among the
			// available entities.
			assertFalse(items(related.getLeftList()).contains("Team"));
			// Moving User after the refresh edits the document; the group's Description and the
			// unknown printer's Model must both survive it.
			move(related, "User");
			assertEquals("Description", text(editor, group + "/attr/key"));
			assertEquals("Model", text(editor, "related-items/related-item[class-name='printer']/attr/key"));
			select(related.getRightList(), "Group");
			// Moving Description back to the left removes the group's only attr.
			move(field(entities, "m_entityAttributesLists"), "Description");
			assertNull(text(editor, group + "/attr/key"));
			return null;
		});
	}

	@Test
	void detailsEditsReachTheFileAndUndoRedoStepThroughThem() throws Exception {
		// Employee is marked inetOrgPerson before opening, and the recipient combo below then
		// offers it.
		write("DirectoryModel/employee.entity", entity("employee", "Employee", true));
		PTEditor editor = open("ExampleResource.pr");
		onUi(() -> {
			EPDetails details = field(editor, "m_detailsPage");
			// Seven undoable edits follow: name, recipient, Groups category, Manager attribute,
			// new category hr, the multi-value change and the German description. The undos after
			// the save take them back in reverse order.
			type(field(details, "m_displayName"), "Renamed resource");
			select((Combo) field(details, "m_cbRecipientType"), "Employee");
			move(field(details, "m_catLists"), "Groups");
			move(field(details, "m_attrLists"), "Manager");
			assertEquals("Renamed resource", text(editor, "display-name"));
			assertEquals("employee", text(editor, "@prov-recipient-class"));
			// The category list is space separated and is trimmed before comparing.
			assertEquals("accounts groups", text(editor, "@prov-category").trim());
			assertEquals("true", text(editor, "prov-attributes/prov-attr[@name='TelephoneNumber']/@replace-all-values"));
			// Manager is added as a new prov-attr, and the saved file shows it as the third after
			// the two existing ones.
			assertEquals("false", text(editor, "prov-attributes/prov-attr[@name='manager']/@multi-valued"));

			// a new category goes to the selected list, the document and the directory model
			whenShown(PTEditRsrc.wizard_details_newcattitle, shell -> {
				List<Text> texts = all(shell, Text.class);
				texts.get(0).setText("hr");
				texts.get(1).setText("Human resources");
				click(button(shell, "OK"));
			});
			ImageHyperlink add = field(details, "m_catAdd");
			Event enter = new Event();
			// A carriage return key press on the add link opens the new category dialog just as a
			// click would.
			enter.character = '\r';
			add.notifyListeners(SWT.KeyDown, enter);
			assertEquals("accounts groups hr", text(editor, "@prov-category").trim());
			assertTrue(items(((TwoList) field(details, "m_catLists")).getRightList()).contains("Human resources"));

			// the multi-value link: values of the telephone number are no longer all replaced
			whenShown(PTEditRsrc.multivalue_title, shell -> {
				Table table = all(shell, Table.class).get(0);
				assertEquals("Telephone number", table.getItem(0).getText());
				assertTrue(table.getItem(0).getChecked());
				table.getItem(0).setChecked(false);
				click(button(shell, "OK"));
			});
			details.linkActivated(new HyperlinkEvent(field(details, "m_ftMulti"), "multi", "replace all values", 0));
			assertNull(text(editor, "prov-attributes/prov-attr[@name='TelephoneNumber']/@replace-all-values"));

			// localize: a German description typed into its cell
			whenShown(PTEditRsrc.dlg_localization_title, shell -> {
				// wide enough for the German column
				shell.setSize(900, 450);
				shell.layout(true, true);
				Table table = all(shell, Table.class).get(0);
				// Bounds of row 1, column 2; the 3-pixel offsets put the mouse press inside that
				// cell.
				Rectangle cell = table.getItem(1).getBounds(2);
				Event down = new Event();
				down.x = cell.x + 3;
				down.y = cell.y + 3;
				down.button = 1;
				// the click selects the row, then starts the cell's editor
				table.setSelection(1);
				table.notifyListeners(SWT.MouseDown, down);
				// the cell editor of the German column is the one shown
				Text editorText = all(table, Text.class).stream().filter(Text::getVisible).findFirst().get();
				editorText.setText("Eine Ressource");
				// DefaultSelection commits the cell editor's text to the dialog as Enter would.
				send(editorText, SWT.DefaultSelection);
				click(button(shell, "OK"));
			});
			FormText localize = field(details, "m_ftLocalize");
			details.linkActivated(new HyperlinkEvent(localize, "localize", "Localize", 0));
			// The German text becomes a second description element.
			assertEquals("Eine Ressource", text(editor, "description[2]"));

			assertTrue(editor.isDirty());
			// Saving with no progress monitor clears the dirty flag; the undo history survives it,
			// as the undos that follow show.
			editor.doSave(null);
			assertFalse(editor.isDirty());
			return null;
		});
		// From here on the checks read the file parsed from disk, not the editor model.
		Element saved = xml(resource(m_app, "ExampleResource.pr"));
		assertEquals("Renamed resource", DOMHelper.xpathSearchValue(saved, "display-name"));
		assertEquals("employee", saved.getAttribute("prov-recipient-class"));
		assertEquals("accounts groups hr", saved.getAttribute("prov-category").trim());
		assertEquals("manager", DOMHelper.xpathSearchValue(saved, "prov-attributes/prov-attr[3]/@name"));
		assertEquals("Eine Ressource", DOMHelper.xpathSearchValue(saved, "description[2]"));
		// The new category is also written into the directory model's choice file.
		assertTrue(new String(m_app.getFile("DirectoryModel/provisioning-category.choice").getContents().readAllBytes(), "UTF-8")
				.contains("Human resources"));

		onUi(() -> {
			EPDetails details = field(editor, "m_detailsPage");
			undo(editor, true);
			assertNull(text(editor, "description[2]"));
			undo(editor, true);
			assertEquals("true", text(editor, "prov-attributes/prov-attr[@name='TelephoneNumber']/@replace-all-values"));
			undo(editor, true);
			assertEquals("accounts groups", text(editor, "@prov-category").trim());
			undo(editor, true);
			assertNull(DOMHelper.xpathSearch(root(editor), "prov-attributes/prov-attr[@name='manager']"));
			assertTrue(items(((TwoList) field(details, "m_attrLists")).getLeftList()).contains("Manager"));
			undo(editor, true);
			assertEquals("accounts", text(editor, "@prov-category").trim());
			assertEquals(List.of("Accounts"), items(((TwoList) field(details, "m_catLists")).getRightList()));
			undo(editor, true);
			assertEquals("user", text(editor, "@prov-recipient-class"));
			undo(editor, true);
			assertEquals("Example resource", text(editor, "display-name"));
			assertEquals("Example resource", ((Text) field(details, "m_displayName")).getText());

			// With false, undo redoes. Four redos bring back name, recipient, the Groups category
			// and the Manager attribute, but not the new hr category.
			undo(editor, false);
			undo(editor, false);
			undo(editor, false);
			undo(editor, false);
			assertEquals("Renamed resource", text(editor, "display-name"));
			assertEquals("employee", text(editor, "@prov-recipient-class"));
			assertEquals("accounts groups", text(editor, "@prov-category").trim());
			assertEquals("manager", text(editor, "prov-attributes/prov-attr[3]/@name"));
			return null;
		});
	}

	@Test
	void relatedObjectsTakeEntitiesTheirAttributesAndDeleteObject() throws Exception {
		PTEditor editor = open("ExampleResource.pr");
		onUi(() -> {
			// Switches to the related objects tab before working on its widgets.
			editor.setActivePage(1);
			EPEntities entities = field(editor, "m_entitiesPage");
			TwoList related = field(entities, "m_entityLists");
			TwoList attrs = field(entities, "m_entityAttributesLists");
			Button delete = field(entities, "m_deleteObject");
			// Adding User brings its required CN attribute along as the first attr.
			move(related, "User");
			// the user's required attribute comes along and cannot be removed
			assertEquals("CN", text(editor, "related-items/related-item[class-name='user']/attr/key"));
			select(related.getRightList(), "User");
			assertEquals(List.of("User ID"), items(attrs.getRightList()));
			// Moving the required attribute back is refused, so the right list is unchanged.
			move(attrs, "User ID");
			assertEquals(List.of("User ID"), items(attrs.getRightList()));
			move(attrs, "Title");
			// Title is added after CN, so it becomes the second attr.
			assertEquals("Title", text(editor, "related-items/related-item[class-name='user']/attr[2]/key"));

			click(delete);
			assertEquals("true", text(editor, "related-items/related-item[class-name='user']/@delete-object"));
			move(attrs, "Manager");
			// Adding an attribute leaves the delete-object setting as it was.
			assertEquals("true", text(editor, "related-items/related-item[class-name='user']/@delete-object"));
			assertEquals("manager", text(editor, "related-items/related-item[class-name='user']/attr[3]/key"));

			// undo shifts the attribute back, also when another entity is shown
			select(related.getRightList(), "Group");
			undo(editor, true);
			// Undo reselects User, so the attribute list shows the entity the undone change
			// belongs to.
			assertEquals("User", related.getRightList().getSelection()[0]);
			assertFalse(items(attrs.getRightList()).contains("Manager"));
			assertNull(DOMHelper.xpathSearch(root(editor), "related-items/related-item[class-name='user']/attr[3]"));
			undo(editor, true);
			assertEquals("false", text(editor, "related-items/related-item[class-name='user']/@delete-object"));
			assertFalse(delete.getSelection());
			// Two redos reapply the delete-object click, then the Manager attribute.
			undo(editor, false);
			assertTrue(delete.getSelection());
			undo(editor, false);
			assertTrue(items(attrs.getRightList()).contains("Manager"));
			assertEquals("manager", text(editor, "related-items/related-item[class-name='user']/attr[3]/key"));
			return null;
		});
	}

	@Test
	void theEntitlementSelectorSetsTheEntitlementAndItsParameterControls() throws Exception {
		PTEditor editor = open("ExampleEntitlement.pr");
		onUi(() -> {
			// An entitlement resource has no related objects page.
			assertNull(field(editor, "m_entitiesPage"));
			EPDetails details = field(editor, "m_detailsPage");
			Button cache = field(details, "m_cbCacheParams");
			Combo values = field(details, "m_cbEntitlementParam");
			Text single = field(details, "m_txtEntitlementSingleParam");
			Text dn = field(details, "m_txtEntitlement");
			// the cached list of the group entitlement
			assertTrue(cache.getVisible() && cache.getSelection());
			assertTrue(values.getVisible() && !values.getEnabled());
			assertFalse(single.getVisible());

			// Unchecking cache removes the cached items and lets a single value be chosen from the
			// combo; checking it again writes the items back, with guests second.
			click(cache);
			assertNull(DOMHelper.xpathSearch(root(editor), "entitlement-param/items"));
			assertEquals(List.of("staff", "guests"), List.of(values.getItems()));
			select(values, "guests");
			assertEquals("guests", text(editor, "entitlement-param/single-value"));
			click(cache);
			assertEquals("guests", text(editor, "entitlement-param/items/item[2]/item-value"));

			// "...": a driver, then one of its entitlements
			chooseEntitlement(field(details, "m_entitlementBrowse"), "NotesDriver", "Mailbox");
			// The DN names entitlement, driver, driver set and organization, innermost first.
			assertEquals("cn=Mailbox,cn=NotesDriver,cn=DriverSet,o=example", dn.getText());
			assertEquals(dn.getText(), text(editor, "entitlement-ref"));
			assertTrue(single.getVisible());
			assertFalse(cache.getVisible() || values.getVisible());
			type(single, "box1");
			assertEquals("box1", text(editor, "entitlement-param/single-value"));

			chooseEntitlement(field(details, "m_entitlementBrowse"), "ADDriver", "Account");
			// Choosing Account writes value-required false and hides every parameter control.
			assertEquals("false", text(editor, "entitlement-param/@value-required"));
			// an entitlement of another driver is dropped with it: OK asks for one and Cancel keeps the DN
			whenShown(PTEditRsrc.dlg_entitlement_title, shell -> {
				// The first combo picks the driver and the second its entitlement; switching the
				// driver back drops the Role choice, so OK brings up a message box, which is
				// closed before Cancel.
				List<Combo> combos = all(shell, Combo.class);
				select(combos.get(0), "NotesDriver");
				select(combos.get(1), "Role");
				select(combos.get(0), "ADDriver");
				whenShown(ProvEditRsrc.ent_msg_header, box -> box.close());
				click(button(shell, "OK"));
				click(button(shell, "Cancel"));
			});
			// The dialog's handler is registered above, so this click returns once it has been
			// answered.
			click((Button) field(details, "m_entitlementBrowse"));
			// After Cancel the DN is unchanged.
			assertEquals("cn=Account,cn=ADDriver,cn=DriverSet,o=example", dn.getText());
			assertFalse(single.getVisible() || cache.getVisible() || values.getVisible());

			chooseEntitlement(field(details, "m_entitlementBrowse"), "NotesDriver", "Role");
			assertEquals(List.of("member", "manager", "administrator"), List.of(values.getItems()));
			assertTrue(cache.getVisible() && !cache.getSelection() && values.getVisible());
			click(cache);
			// Checking cache for Role stores one item per value, three in all.
			assertEquals(3, DOMHelper.getElementList((Element) DOMHelper.xpathSearch(root(editor), "entitlement-param/items"), "item").size());

			// The cancelled dialog added no undo step: the first two undos take back the cache
			// click and the Role choice, the third the Account choice, and one redo restores
			// Account.
			undo(editor, true);
			undo(editor, true);
			assertEquals("cn=Account,cn=ADDriver,cn=DriverSet,o=example", dn.getText());
			assertEquals("false", text(editor, "entitlement-param/@value-required"));
			undo(editor, true);
			assertEquals("box1", text(editor, "entitlement-param/single-value"));
			assertTrue(single.getVisible());
			undo(editor, false);
			assertEquals("cn=Account,cn=ADDriver,cn=DriverSet,o=example", text(editor, "entitlement-ref"));
			editor.doSave(null);
			return null;
		});
		// The redone entitlement and its value-required flag reach the saved file.
		Element saved = xml(resource(m_app, "ExampleEntitlement.pr"));
		assertEquals("cn=Account,cn=ADDriver,cn=DriverSet,o=example", DOMHelper.xpathSearchValue(saved, "entitlement-ref"));
		assertEquals("false", DOMHelper.xpathSearchValue(saved, "entitlement-param/@value-required"));
	}

	@Test
	void aDirectoryModelChangeRefreshesThePagesOrAsksFirst() throws Exception {
		PTEditor editor = open("ExampleResource.pr");
		EPDetails details = onUi(() -> field(editor, "m_detailsPage"));
		// Nested field lookups: first the related objects page, then its entity lists.
		TwoList related = onUi(() -> field(field(editor, "m_entitiesPage"), "m_entityLists"));
		write("DirectoryModel/role.entity", entity("role", "Role", false));
		// waitFor polls until the new role entity shows up, and onUiQuiet turns a failing poll
		// into false so polling goes on.
		assertTrue(ExampleProject.waitFor(() -> onUiQuiet(() -> items(related.getLeftList()).contains("Role"))));
		onUi(() -> {
			// The refresh keeps the selected related entities as they were.
			assertEquals(List.of("Group"), items(related.getRightList()));
			return null;
		});

		// asked first: Yes updates the local copy
		m_prefs.setValue(IProvEditConstants.PREDITOR_PREFERENCE_UPDATE_VDD_SHOW_DIALOG, true);
		// A one-element array lets the UI-thread handler record that the dialog appeared.
		boolean[] asked = new boolean[1];
		onUi(() -> {
			// The handler is registered before the file changes, because the refresh and its
			// question come asynchronously after the write.
			whenShown("External Update", shell -> {
				asked[0] = true;
				click(button(shell, "Yes"));
			});
			return null;
		});
		// The new choice keeps accounts, adds travel and no longer has groups.
		write("DirectoryModel/provisioning-category.choice", "<choice key='provisioning-category'>"
				+ "<item key='accounts'><display-label xml:lang='en'>Accounts</display-label></item>"
				+ "<item key='travel'><display-label xml:lang='en'>Travel</display-label></item></choice>");
		TwoList cats = onUi(() -> field(details, "m_catLists"));
		// Travel appearing means Yes was taken and the categories were reloaded.
		assertTrue(ExampleProject.waitFor(() -> onUiQuiet(() -> items(cats.getLeftList()).contains("Travel"))));
		assertTrue(asked[0]);
		onUi(() -> {
			assertEquals(List.of("Accounts"), items(cats.getRightList()));
			// Groups is gone from the available list because the new choice lacks it, while the
			// selected Accounts stays.
			assertFalse(items(cats.getLeftList()).contains("Groups"));
			return null;
		});
	}

	/**
	 * Runs the check on the UI thread like onUi, but any exception gives false, which waitFor
	 * treats as not yet.
	 */
	static boolean onUiQuiet(java.util.concurrent.Callable<Boolean> call) {
		try {
			return onUi(call);
		} catch (Exception e) {
			return false;
		}
	}
}
