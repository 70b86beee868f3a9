/*
 * Each test starts from ExampleProject.create and picks ExampleRequest.prd, but opens nothing
 * until it calls open(IFile), so a test can first rewrite the file on disk or switch to another
 * request. Once open, the test reaches the editor's private pages and widgets by reflection
 * (field, call, bound) and drives them with the same events a user's input sends: Selection for
 * boxes and combos, FocusOut to commit typed text. It then checks the live DOM through value or
 * germanDescription, the undo manager's steps, the dirty flag, or the file on disk through saved.
 * After each test, close discards every open editor unsaved.
 */
package com.novell.prov.prdedit;

import static com.novell.prov.edit.tests.Widgets.*;
import static com.novell.prov.edit.tests.TestRunner.onUi;
import static com.novell.prov.edit.tests.TestRunner.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.novell.prov.common.ui.localization.LocalizedItem;
import com.novell.prov.common.ui.undo.UndoManager;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.IProvEditConstants;
import com.novell.prov.edit.tests.ExampleProject;

/**
 * The request-definition editor opened on a copy of the example's request, acted on through its widgets
 * as a user's events would.
 */
class PRDFormEditorTest {
	static final String FORM = "provision-request/form/content/field";
	/**
	 * Fresh for each test from ExampleProject.create; later tests read or create files under it.
	 */
	IFolder m_app;
	/**
	 * Read and written by saved and rewrite, so a test that works on another request must reassign
	 * it before calling rewrite.
	 */
	IFile m_file;
	/**
	 * This field, m_root and m_undo are set only by open(IFile); any helper that reads them needs
	 * a prior open.
	 */
	PRDFormEditor m_editor;
	Element m_root;
	UndoManager m_undo;

	/**
	 * Opens no editor, so the file can still be changed on disk before the editor reads it.
	 */
	@BeforeEach
	void open() throws Exception {
		m_app = ExampleProject.create();
		m_file = m_app.getFile("RequestDefs/ExampleRequest.prd");
	}

	void open(IFile file) throws Exception {
		// The cast needs the editor id to open a PRDFormEditor; the workbench call runs on the UI
		// thread through onUi.
		m_editor = onUi(() -> (PRDFormEditor) IDE.openEditor(page(), file, IProvEditConstants.PRD_EDITOR_ID));
		m_root = m_editor.getModel().getDocumentElement();
		m_undo = m_editor.getUndoManager();
	}

	/**
	 * Passing false closes dirty editors without saving, so one test's edits never reach the file
	 * that the next test's fresh project replaces.
	 */
	@AfterEach
	void close() throws Exception {
		onUi(() -> page().closeAllEditors(false));
	}

	/**
	 * Walks from the object's class up through its superclasses because getDeclaredMethod sees
	 * only methods declared in that one class, including ones that aren't public, such as
	 * getPageCount and getContainer. The first class that declares the name wins, so a subclass
	 * override is called before its parent's. Only methods with no parameters are found.
	 */
	@SuppressWarnings("unchecked")
	static <T> T call(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name);
				m.setAccessible(true);
				return (T) m.invoke(o);
			} catch (NoSuchMethodException e) {
				// the next superclass
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchMethodException(name);
	}

	/**
	 * The editor's control bound to the xpath in one of its maps (m_textMap, m_checkboxMap).
	 */
	<T> T bound(String map, String xpath) throws Exception {
		// Keys are the bound widgets; each value is either the xpath itself or a String[] whose
		// element 0 is the xpath, so both shapes are compared on element 0.
		Map<T, Object> m = field(m_editor, map);
		for (Map.Entry<T, Object> e : m.entrySet()) {
			Object v = e.getValue() instanceof String[] ? ((String[]) e.getValue())[0] : e.getValue();
			if (xpath.equals(v)) {
				return e.getKey();
			}
		}
		// The xpath is the message, so a failing test names the binding it could not find.
		throw new AssertionError(xpath);
	}

	/**
	 * Sets the state outright instead of toggling as Widgets.click does, so the outcome does not
	 * depend on the box's current state; the Selection event is what the editor's listener reacts
	 * to.
	 */
	static void check(Button b, boolean on) {
		b.setSelection(on);
		send(b, SWT.Selection);
	}

	/**
	 * setText alone does not reach the model in these tests; the FocusOut commits it, and several
	 * setText calls followed by one FocusOut make one undo step.
	 */
	static void type(Text t, String text) {
		t.setText(text);
		send(t, SWT.FocusOut);
	}

	/**
	 * Reads the editor's in-memory model, not the file; saved() is used for what is on disk.
	 */
	String value(String xpath) {
		return DOMHelper.xpathSearchValue(m_root, xpath);
	}

	/**
	 * Returns the text of the first description element whose xml:lang is de, or null when none
	 * exists, which the localize test uses for "not added".
	 */
	String germanDescription() {
		for (Element e : DOMHelper.getElementList(m_root, "description")) {
			if ("de".equals(DOMHelper.getAttributeValue(e, "xml:lang"))) {
				return DOMHelper.getText(e);
			}
		}
		return null;
	}

	String saved() throws Exception {
		// getContents(true) reads even when the workspace is out of sync with the file system; the
		// bytes are decoded as UTF-8.
		try (var in = m_file.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Change the resource or workflow...: picks the category, resource and workflow that are not null
	 * in the dialog, Finish and Yes.
	 */
	void changeTargetAndFlow(String category, String target, String flow) throws Exception {
		// Only reads a reflected field, so it can run before entering the UI thread.
		FormEditorPage details = field(m_editor, "m_formPage");
		onUi(() -> {
			// Registered before the link at the end activates, so the handler is already waiting
			// when the dialog shows.
			whenShown(PRDEditRsrc.prdtargetflow_title_new, s -> {
				List<Combo> combos = all(s, Combo.class);
				// The first three combos in widget order are category, resource and workflow; a
				// null argument leaves that combo as it is, so (null, "Example entitlement",
				// "Quick flow") touches only combos 1 and 2.
				for (int i = 0; i < 3; i++) {
					String item = new String[] { category, target, flow }[i];
					if (item != null) {
						select(combos.get(i), item);
					}
				}
				// Nested so that it waits only for the confirmation that Finish brings up, and
				// answers it with Yes.
				whenShown(PRDEditRsrc.prd_changetargetorflow_title, yes -> click(button(yes, "Yes")));
				click(button(s, "Finish"));
			});
			// The href "change" picks the action in the page's link listener, as "target", "flow"
			// and "localize" do in the other tests.
			details.linkActivated(new HyperlinkEvent(details, "change", "change", 0));
			return null;
		});
	}

	/**
	 * Three pages, a part name taken from the display name, and the details page's identifier
	 * label and grant/revoke boxes read from the example request.
	 */
	@Test
	void opensWithDetailsControlsAndBindingsPages() throws Exception {
		open(m_file);
		onUi(() -> {
			assertEquals(3, (int) call(m_editor, "getPageCount"));
			assertEquals("Example request", m_editor.getPartName());
			FormEditorPage details = field(m_editor, "m_formPage");
			assertEquals("ExampleRequest", ((org.eclipse.swt.widgets.Label) field(details, "m_identifier")).getText());
			assertTrue(((Button) field(details, "m_grant")).getSelection());
			assertFalse(((Button) field(details, "m_revoke")).getSelection());
			return null;
		});
	}

	@Test
	void detailsAreSavedAndTheEditorIsDirtyUntilThen() throws Exception {
		open(m_file);
		onUi(() -> {
			FormEditorPage details = field(m_editor, "m_formPage");
			assertFalse(m_editor.isDirty());
			type(field(details, "m_displayName"), "Renamed request");
			type(field(details, "m_desc"), "New description");
			Button grant = field(details, "m_grant"), revoke = field(details, "m_revoke");
			// A check followed by undo must leave @grant at "true", the value the example opens
			// with.
			check(grant, true);
			m_undo.undo();
			assertEquals("true", value("@grant"));
			check(grant, false);
			check(revoke, true);
			select(((ComboViewer) field(details, "m_flowType")).getCombo(), PRDEditRsrc.prdform_flow_permember);
			// The instructions field's display label, found through the editor's own binding map
			// rather than by widget position.
			type(bound("m_textMap", "provision-request/form/content/field[@designer-id='instructions']/display-label"), "Read this");
			check(bound("m_checkboxMap", "provision-request/form/content/field[@designer-id='recipient']/control/@visible"), true);
			assertTrue(m_editor.isDirty());
			// The read-only file makes the first save fail; ErrorDialog.AUTOMATED_MODE keeps
			// JFace's error dialog from blocking the UI thread, and it is reset right after so
			// later dialogs behave normally.
			ResourceAttributes attributes = m_file.getResourceAttributes();
			attributes.setReadOnly(true);
			m_file.setResourceAttributes(attributes);
			ErrorDialog.AUTOMATED_MODE = true;
			m_editor.doSave(null);
			ErrorDialog.AUTOMATED_MODE = false;
			// A failed save must leave the editor dirty so the edits can still be saved once the
			// file is writable again.
			assertTrue(m_editor.isDirty());
			attributes.setReadOnly(false);
			m_file.setResourceAttributes(attributes);
			m_editor.doSave(null);
			assertFalse(m_editor.isDirty());
			return null;
		});
		// Read outside onUi because it only reads the workspace file.
		String saved = saved();
		// Each fragment must occur in the saved text; the last one shows that checking the
		// recipient's hide box writes visible="false".
		for (String s : List.of("Renamed request", "New description", "grant=\"false\"", "revoke=\"true\"",
				"flow-strategy=\"FlowPerMember\"", "Read this", "<field designer-id=\"recipient\"><control control-type=\"Text\" visible=\"false\"/>")) {
			assertTrue(saved.contains(s), s);
		}
	}

	@Test
	void hideBoxAndTypingUndoRedoThroughTheUndoManagerAndTheSavePoint() throws Exception {
		open(m_file);
		String visible = "provision-request/form/content/field[@designer-id='instructions']/control/@visible";
		String label = "provision-request/form/content/field[@designer-id='instructions']/display-label";
		onUi(() -> {
			Button hide = bound("m_checkboxMap", visible);
			check(hide, true);
			assertEquals("false", value(visible));
			m_undo.undo();
			assertEquals("true", value(visible));
			assertFalse(hide.getSelection());
			m_undo.redo();
			assertEquals("false", value(visible));
			assertTrue(hide.getSelection());

			// Three setText calls and one FocusOut, then a save: one undo must bring back the
			// original label, so the typing formed a single step.
			Text text = bound("m_textMap", label);
			text.setText("R");
			text.setText("Re");
			text.setText("Read");
			send(text, SWT.FocusOut);
			m_editor.doSave(null);
			assertFalse(m_editor.isDirty());
			m_undo.undo();
			assertEquals("Fill in the fields and submit.", value(label));
			assertEquals("Fill in the fields and submit.", text.getText());
			// Undoing past the save point makes the editor dirty, and redoing back to it makes it
			// clean again.
			assertTrue(m_editor.isDirty());
			m_undo.redo();
			assertEquals("Read", value(label));
			assertFalse(m_editor.isDirty());
			return null;
		});
	}

	/**
	 * A new target and flow regenerate the request: the refs, the category, the entitlement's
	 * provision activity and the parameter field pt1 change, and pt3 is dropped. One undo must
	 * restore every part, including the Title data item's source.
	 */
	@Test
	void changingTargetAndFlowRegeneratesAndUndoRestores() throws Exception {
		open(m_file);
		FormEditorPage details = field(m_editor, "m_formPage");
		changeTargetAndFlow(null, "Example entitlement", "Quick flow");
		onUi(() -> {
			assertEquals("ExampleEntitlement", value("prov-resource-ref"));
			assertEquals("QuickFlow", value("workflow-ref"));
			assertEquals("groups", value("@prov-category"));
			assertNotNull(DOMHelper.xpathSearch(m_root, "xml-data/resource-data-binding/provision-activity[@activity-id='ent1']"));
			assertEquals("DirXML-Entitlement-Parameter", value(FORM + "[@designer-id='pt1']/@name"));
			assertNull(DOMHelper.xpathSearch(m_root, FORM + "[@designer-id='pt3']"));
			m_undo.undo();
			assertEquals("ExampleResource", value("prov-resource-ref"));
			assertEquals("ExampleFlow", value("workflow-ref"));
			assertEquals("telephonenumber", value(FORM + "[@designer-id='pt3']/@name"));
			assertEquals("xpath:flow-data/title", value("xml-data/resource-data-binding/data-items/data-item[@name='Title']/@source"));

			// The target and flow links open the referenced resource and workflow files, which
			// then become the active editor.
			details.linkActivated(new HyperlinkEvent(details, "target", "target", 0));
			assertEquals("ExampleResource.pr", ((IFileEditorInput) page().getActiveEditor().getEditorInput()).getFile().getName());
			details.linkActivated(new HyperlinkEvent(details, "flow", "flow", 0));
			assertEquals("ExampleFlow.wf", ((IFileEditorInput) page().getActiveEditor().getEditorInput()).getFile().getName());
			return null;
		});
	}

	/**
	 * Cancel runs first and must leave no German description; OK then adds one. Afterwards one
	 * undo removes it and leaves nothing to undo, so Cancel left no step and OK left exactly one.
	 */
	@Test
	void localizeOkLeavesOneStepAndCancelLeavesTheDocument() throws Exception {
		open(m_file);
		FormEditorPage details = field(m_editor, "m_formPage");
		// The loop variable is effectively final in each pass, so the lambdas can read it.
		for (String button : List.of("Cancel", "OK")) {
			onUi(() -> {
				whenShown(PRDEditRsrc.dlg_localization_title, s -> {
					Table table = all(s, Table.class).get(0);
					assertTrue(table.getColumnCount() > 2);
					((LocalizedItem) table.getItem(1).getData()).setLabel("de", "Beschreibung", IPRDConstants.ORDERING);
					click(button(s, button));
				});
				details.linkActivated(new HyperlinkEvent(details, "localize", "localize", 0));
				assertEquals(button.equals("OK") ? "Beschreibung" : null, germanDescription());
				return null;
			});
		}
		onUi(() -> {
			m_undo.undo();
			assertNull(germanDescription());
			assertFalse(m_undo.canUndo());
			m_undo.redo();
			assertEquals("Beschreibung", germanDescription());
			return null;
		});
	}

	/**
	 * The example's second request opens with the same three pages.
	 */
	@Test
	void theExamplesQuickRequestOpensWithItsPages() throws Exception {
		open(m_app.getFile("RequestDefs/QuickRequest.prd"));
		onUi(() -> {
			assertEquals(3, (int) call(m_editor, "getPageCount"));
			assertEquals("Quick request", m_editor.getPartName());
			return null;
		});
	}

	@Test
	void aSingleValueEntitlementParameterIsShownInItsBindingRowAndAfterUndo() throws Exception {
		// Makes a copy of the example entitlement renamed SingleEntitlement whose parameter holds
		// one single value, staff. The regex dot does not match line ends, so the replacement
		// expects the whole entitlement-param element on one line.
		String pr = new String(m_app.getFile("ResourceDefs/ExampleEntitlement.pr").getContents(true).readAllBytes(), StandardCharsets.UTF_8)
				.replace("ExampleEntitlement", "SingleEntitlement")
				.replaceAll("<entitlement-param>.*</entitlement-param>", "<entitlement-param><single-value>staff</single-value></entitlement-param>");
		m_app.getFile("ResourceDefs/SingleEntitlement.pr").create(new ByteArrayInputStream(pr.getBytes(StandardCharsets.UTF_8)), true, null);
		// The new resource must be known to the directory digest before the editor is asked to use
		// it as a target.
		var digest = com.novell.prov.edit.digest.DirectoryDigest.getInstance(m_app.getFolder("RequestDefs").getFullPath());
		assertTrue(ExampleProject.waitFor(() -> digest.getFile("srvprvResource", "SingleEntitlement") != null));
		open(m_app.getFile("RequestDefs/QuickRequest.prd"));
		onUi(() -> {
			m_editor.setTargetAndFlow("SingleEntitlement", "QuickFlow");
			// The first value row is the entitlement parameter, shown quoted as 'staff'; a
			// FocusOut writes that text into the data item's source.
			Combo parameter = valueRows().get(0).m_value.getCombo();
			assertEquals("'staff'", parameter.getText());
			send(parameter, SWT.FocusOut);
			assertEquals("'staff'", value(IPRDConstants.XPATH_DATAITEM_ENT + "/@source"));
			// Typing guests and committing it, then undoing, must put 'staff' back in both the
			// combo and the model.
			parameter.setText("guests");
			send(parameter, SWT.FocusOut);
			m_undo.undo();
			assertEquals("'staff'", parameter.getText());
			assertEquals("'staff'", value(IPRDConstants.XPATH_DATAITEM_ENT + "/@source"));
			return null;
		});
	}

	/**
	 * A null flow leaves the workflow combo alone, so the request keeps QuickFlow while only
	 * category and resource change.
	 */
	@Test
	void aCategoryChoiceKeepsTheChosenWorkflow() throws Exception {
		open(m_app.getFile("RequestDefs/QuickRequest.prd"));
		changeTargetAndFlow("Accounts", "Example resource", null);
		// value reads the DOM directly, so it runs here off the UI thread after
		// changeTargetAndFlow has returned.
		assertEquals("ExampleResource", value("prov-resource-ref"));
		assertEquals("QuickFlow", value("workflow-ref"));
	}

	/**
	 * Drops line-break rows, so index 0 is the first data row: bindings "-", Title, Telephone
	 * number, "-", Description give Title, Telephone number, Description.
	 */
	List<TextOrLabelRow> valueRows() throws Exception {
		return ((FormBindingsPage) field(m_editor, "m_bindingsPage")).getRows().stream().filter(r -> !r.m_isLineBreak).toList();
	}

	/**
	 * Calls the canvas's link listener directly, with the hyperlink widget read from the named
	 * field as the event source and a null href and label, so the action is told apart by that
	 * widget alone.
	 */
	static void link(Object canvas, String hyperlink) throws Exception {
		((org.eclipse.ui.forms.events.IHyperlinkListener) canvas).linkActivated(new HyperlinkEvent(field(canvas, hyperlink), null, null, 0));
	}

	@Test
	void controlRowsAreAddedMovedEditedDeletedAndTheirPropertiesChanged() throws Exception {
		open(m_file);
		onUi(() -> {
			FormControlsPage page = field(m_editor, "m_controlsPage");
			Object canvas = field(page, "m_controlsCanvas");
			List<TextOrBreakRow> rows = field(canvas, "m_rows");
			assertEquals(5, rows.size());
			m_editor.setActivePage(1);
			rows.get(3).m_displayName.setFocus();
			link(canvas, "m_add");
			TextOrBreakRow row = rows.get(4);
			String f = FORM + "[@designer-id='" + row.m_designerID + "']";
			type(row.m_displayName, "Cost center");
			type(row.m_id, "Cost Center");
			select(row.m_controlType.getCombo(), "Text Area");
			check(row.m_hide, true);
			assertEquals("Cost center", value(f + "/display-label"));
			assertEquals("cost_center", value(f + "/@name"));
			assertEquals("cost_center", value("provision-request/request-data-items/data-item[@designer-id='" + row.m_designerID + "']/@name"));
			assertEquals("TextArea", value(f + "/control/@control-type"));
			assertEquals("false", value(f + "/control/@visible"));

			row.m_displayName.setFocus();
			// The right pane's tooltip text is found by its data key ToolTip; undoing the typed
			// value must clear both the model and the widget.
			Text tip = all(field(page, "m_rightPane"), Text.class).stream().filter(t -> "ToolTip".equals(t.getData())).findFirst().get();
			type(tip, "Why");
			assertEquals("Why", value(f + "/control/props/prop[@name='ToolTip']/value"));
			m_undo.undo();
			assertEquals("", value(f + "/control/props/prop[@name='ToolTip']/value"));
			assertEquals("", tip.getText());

			// Focus again so that up, down and line break act on the new row: up moves it from 4
			// to 3, before the reason field, and down moves it back.
			row.m_displayName.setFocus();
			link(canvas, "m_up");
			assertEquals(3, rows.indexOf(row));
			assertEquals(row.m_designerID, value(FORM + "[@name='reason']/preceding-sibling::field[1]/@designer-id"));
			link(canvas, "m_down");
			assertEquals(4, rows.indexOf(row));
			link(canvas, "m_addLinebreak");
			assertEquals("LineBreak", value(FORM + "[@designer-id='" + row.m_designerID + "']/following-sibling::field[1]/control/@control-type"));
			// Undoing the line break must also dispose its row's widgets, which the check after
			// the delete relies on.
			m_undo.undo();
			row.m_displayName.setFocus();
			link(canvas, "m_del");
			assertTrue(rows.stream().noneMatch(r -> r.m_displayName.isDisposed()), "the undone line break is gone with its widgets");
			assertNull(DOMHelper.xpathSearch(m_root, f));
			// A deleted row is hidden rather than disposed, so undo can show it again with its
			// label.
			assertFalse(row.m_displayName.getVisible());
			m_undo.undo();
			assertEquals("Cost center", value(f + "/display-label"));
			return null;
		});
	}

	/**
	 * Both rows are added after row 3, so the second one goes in at index 4 and pushes the first
	 * one down. Deleting the second must remove only its own data item while the first's stays.
	 */
	@Test
	void deletingOneOfTwoNewRowsRemovesItsOwnDataItem() throws Exception {
		open(m_file);
		onUi(() -> {
			Object canvas = field(field(m_editor, "m_controlsPage"), "m_controlsCanvas");
			List<TextOrBreakRow> rows = field(canvas, "m_rows");
			m_editor.setActivePage(1);
			String item = "provision-request/request-data-items/data-item[@designer-id='%s']";
			rows.get(3).m_displayName.setFocus();
			link(canvas, "m_add");
			TextOrBreakRow first = rows.get(4);
			rows.get(3).m_displayName.setFocus();
			link(canvas, "m_add");
			link(canvas, "m_del");
			assertNull(DOMHelper.xpathSearch(m_root, item.formatted(rows.get(4).m_designerID)));
			assertNotNull(DOMHelper.xpathSearch(m_root, item.formatted(first.m_designerID)));
			return null;
		});
	}

	@Test
	void movingUpBetweenAdjacentFieldsJumpsOneField() throws Exception {
		// Joins pt1's closing tag and pt2's opening tag with no whitespace between them, so pt2
		// follows pt1 with no text node in between; this must happen before open because the
		// editor reads the file as it opens.
		rewrite("</field>\n        <field designer-id=\"pt2\"", "</field><field designer-id=\"pt2\"");
		open(m_file);
		onUi(() -> {
			Object canvas = field(field(m_editor, "m_controlsPage"), "m_controlsCanvas");
			m_editor.setActivePage(1);
			((List<TextOrBreakRow>) field(canvas, "m_rows")).get(2).m_displayName.setFocus();
			// Moving row 2 up turns the order pt1, pt2, pt3 into pt1, pt3, pt2.
			link(canvas, "m_up");
			assertEquals("pt3", value(FORM + "[@designer-id='pt1']/following-sibling::field[1]/@designer-id"));
			assertEquals("pt2", value(FORM + "[@designer-id='pt3']/following-sibling::field[1]/@designer-id"));
			return null;
		});
	}

	/**
	 * Three value rows. Title shows its source item title and offers the flow's data items, such
	 * as reason; picking one writes xpath:flow-data/ plus the item's name. A typed name committed
	 * by FocusOut is written the same way, and undo brings back the earlier source.
	 */
	@Test
	void bindingRowsPerAttributeTakeTheFlowsDataItemsAsSources() throws Exception {
		open(m_file);
		onUi(() -> {
			List<TextOrLabelRow> rows = valueRows();
			assertEquals(3, rows.size());
			assertEquals("Description:", rows.get(2).m_displayName.getText());
			Combo title = rows.get(0).m_value.getCombo();
			assertEquals("title", title.getText());
			assertTrue(Arrays.asList(title.getItems()).contains("reason"));
			select(title, "reason");
			assertEquals("xpath:flow-data/reason", value("xml-data/resource-data-binding/data-items/data-item[@name='Title']/@source"));
			Combo phone = rows.get(1).m_value.getCombo();
			phone.setText("phone");
			send(phone, SWT.FocusOut);
			assertEquals("xpath:flow-data/phone", value("xml-data/resource-data-binding/data-items/data-item[@name='TelephoneNumber']/@source"));
			m_undo.undo();
			assertEquals("xpath:flow-data/telephonenumber", value("xml-data/resource-data-binding/data-items/data-item[@name='TelephoneNumber']/@source"));
			return null;
		});
	}

	@Test
	void editMenuActsOnTheEditorAndIsEnabledWhenItCan() throws Exception {
		open(m_file);
		onUi(() -> {
			FormEditorPage details = field(m_editor, "m_formPage");
			Text name = field(details, "m_displayName"), desc = field(details, "m_desc");
			// The editor's global handlers for undo, redo, copy, paste and cut; they are disabled
			// with no undo step and enabled while a text has focus.
			var bars = m_editor.getEditorSite().getActionBars();
			IAction undo = bars.getGlobalActionHandler(ActionFactory.UNDO.getId());
			IAction redo = bars.getGlobalActionHandler(ActionFactory.REDO.getId());
			IAction copy = bars.getGlobalActionHandler(ActionFactory.COPY.getId());
			IAction paste = bars.getGlobalActionHandler(ActionFactory.PASTE.getId());
			IAction cut = bars.getGlobalActionHandler(ActionFactory.CUT.getId());
			assertFalse(undo.isEnabled());
			assertFalse(redo.isEnabled());
			// Copying the display name into the description and committing it with FocusOut leaves
			// one undo step, which the menu's undo and redo actions then walk.
			name.setFocus();
			assertTrue(copy.isEnabled() && cut.isEnabled() && paste.isEnabled());
			name.selectAll();
			copy.run();
			desc.setFocus();
			desc.selectAll();
			paste.run();
			send(desc, SWT.FocusOut);
			assertEquals("Example request", value("description"));
			assertTrue(undo.isEnabled());
			undo.run();
			assertEquals("Requests the example resource through the example flow.", value("description"));
			assertTrue(redo.isEnabled());
			redo.run();
			assertEquals("Example request", value("description"));
			desc.setFocus();
			desc.selectAll();
			// Cutting the selected description and committing it leaves an empty value.
			cut.run();
			send(desc, SWT.FocusOut);
			assertEquals("", value("description"));
			return null;
		});
	}

	@Test
	void closingTheProjectClosesTheEditor() throws Exception {
		open(m_file);
		// Closed off the UI thread; the poll treats a failing onUi as "not yet closed".
		m_app.getProject().close(null);
		boolean closed = ExampleProject.waitFor(() -> {
			try {
				return onUi(() -> page().getEditorReferences().length == 0);
			} catch (Exception e) {
				return false;
			}
		});
		// Reopened before the assertion so a timeout still leaves the project open for close().
		m_app.getProject().open(null);
		assertTrue(closed);
	}

	/**
	 * Replaces every occurrence of from in the file on disk; asserting that it occurs makes a
	 * changed example fail here rather than rewrite nothing. setContents is forced and keeps no
	 * local history.
	 */
	void rewrite(String from, String to) throws Exception {
		String text = saved();
		assertTrue(text.contains(from));
		m_file.setContents(new ByteArrayInputStream(text.replace(from, to).getBytes(StandardCharsets.UTF_8)), true, false, null);
	}

	/**
	 * With empty target and flow refs, the digest must first report no target; the editor still
	 * has three pages, but asking for page 2 leaves page 0 active.
	 */
	@Test
	void anUnboundRequestStaysOnItsDetailsPage() throws Exception {
		rewrite("<prov-resource-ref>ExampleResource</prov-resource-ref>\n  <workflow-ref>ExampleFlow</workflow-ref>",
				"<prov-resource-ref/>\n  <workflow-ref/>");
		var digest = com.novell.prov.edit.digest.DirectoryDigest.getInstance(m_file.getParent().getFullPath());
		assertTrue(ExampleProject.waitFor(() -> digest.getTargetForRequest("ExampleRequest") == null));
		open(m_file);
		onUi(() -> {
			assertEquals(3, (int) call(m_editor, "getPageCount"));
			m_editor.setActivePage(2);
			assertEquals(0, (int) call(m_editor, "getActivePage"));
			return null;
		});
	}

	@Test
	void withoutFormContentTheBindingsUndoShowsTheBindingsPage() throws Exception {
		// Two rewrites turn the content element into an XML comment; each rewrite reads the file
		// as the previous one left it.
		rewrite("<content>", "<!--content>");
		rewrite("</content>", "</content-->");
		open(m_file);
		onUi(() -> {
			// Without form content only two pages are built, so the bindings page is index 1;
			// undoing a bindings change while the details page is shown must switch back to it.
			assertEquals(2, (int) call(m_editor, "getPageCount"));
			Combo title = valueRows().get(0).m_value.getCombo();
			select(title, "reason");
			m_editor.setActivePage(0);
			m_undo.undo();
			assertEquals(1, (int) call(m_editor, "getActivePage"));
			assertEquals("xpath:flow-data/title", value("xml-data/resource-data-binding/data-items/data-item[@name='Title']/@source"));
			return null;
		});
	}

	@Test
	void aResourceAttributeWithoutItsDataItemLeavesTheOtherBindingRows() throws Exception {
		// Removing the Title data item must drop only its row, leaving Telephone number first and
		// two value rows in all.
		rewrite("<data-item name=\"Title\" data-type=\"string\" source=\"xpath:flow-data/title\" target-type=\"singlevalue\"/>", "");
		open(m_file);
		onUi(() -> {
			List<TextOrLabelRow> rows = valueRows();
			assertEquals(2, rows.size());
			assertEquals("Telephone number:", rows.get(0).m_displayName.getText());
			return null;
		});
	}

	/**
	 * Row 2 is deleted, then row 3 moves up twice, past the deleted row; the second move puts pt2
	 * right after reason. Three undos in reverse order must put reason right after pt3 again.
	 */
	@Test
	void movingARowPastADeletedRowKeepsItsFieldAndUndoRestoresTheOrder() throws Exception {
		open(m_file);
		onUi(() -> {
			Object canvas = field(field(m_editor, "m_controlsPage"), "m_controlsCanvas");
			List<TextOrBreakRow> rows = field(canvas, "m_rows");
			m_editor.setActivePage(1);
			rows.get(2).m_displayName.setFocus();
			link(canvas, "m_del");
			rows.get(3).m_displayName.setFocus();
			link(canvas, "m_up");
			assertEquals("pt2", value(FORM + "[@name='reason']/preceding-sibling::field[1]/@designer-id"));
			link(canvas, "m_up");
			assertEquals("reason", value(FORM + "[@designer-id='pt2']/preceding-sibling::field[1]/@name"));
			m_undo.undo();
			m_undo.undo();
			m_undo.undo();
			assertEquals("reason", value(FORM + "[@designer-id='pt3']/following-sibling::field[1]/@name"));
			return null;
		});
	}

	@Test
	void newGeneratedFieldsGoAfterTheStaticFieldsBeforeTheActions() throws Exception {
		// Reassigned before rewrite because rewrite and saved act on m_file.
		m_file = m_app.getFile("RequestDefs/QuickRequest.prd");
		// Puts an actions element after the last field so the generated fields must be inserted
		// before it.
		rewrite("</field>\n      </content>", "</field><actions location=\"bottom\"/>\n      </content>");
		open(m_file);
		onUi(() -> {
			m_editor.setTargetAndFlow("ExampleResource", "QuickFlow");
			assertEquals("pt1", value(FORM + "[@designer-id='instructions']/following-sibling::field[1]/@designer-id"));
			assertNull(DOMHelper.xpathSearch(m_root, "provision-request/form/content/actions/following-sibling::field"));
			return null;
		});
	}

	/**
	 * The error dialog is answered with OK; a missing workflow must leave the model, the undo
	 * history and the dirty flag as they were.
	 */
	@Test
	void aMissingWorkflowFileIsShownAndLeavesNoStep() throws Exception {
		open(m_file);
		onUi(() -> {
			whenShown(com.novell.prov.edit.ProvEditRsrc.error, s -> click(button(s, "OK")));
			m_editor.setTargetAndFlow("ExampleEntitlement", "NoSuchFlow");
			assertFalse(m_undo.canUndo());
			assertFalse(m_editor.isDirty());
			assertEquals("ExampleResource", value("prov-resource-ref"));
			return null;
		});
	}

	@Test
	void aWorkflowFormKeepsItsActionsAndItsOwnDataItemsThroughUndoAndRedo() throws Exception {
		String text = saved();
		// The offset 19 skips the opening tag <provision-request>, which is 19 characters long, so
		// the copy holds only the element's content.
		String request = text.substring(text.indexOf("<provision-request>") + 19, text.indexOf("</provision-request>"));
		// Inserts an approval element holding that copy, with an ApproveAction added to its
		// actions, just before the process element.
		rewrite("<process ", "<approval>" + request.replace("</actions>", "<action name=\"ApproveAction\"><control visible=\"true\"/>"
				+ "<display-label xml:lang=\"en\">Approve</display-label></action></actions>") + "</approval>\n  <process ");
		open(m_file);
		onUi(() -> {
			Composite container = call(m_editor, "getContainer");
			new FormEditorPage(container, 0, m_editor, 0, "approval/form");
			// Each form must keep its own actions after a details page is built on approval/form.
			assertEquals("ApproveAction", value("approval/form/content/actions/action/@name"));
			assertEquals("SubmitAction", value("provision-request/form/content/actions/action/@name"));
			// A controls page on the approval form, added to the editor and shown; a row added
			// there must get its data item under approval only, both after undo and redo and after
			// delete and undo.
			FormControlsPage page = new FormControlsPage(container, 0, m_editor, 3, "approval/form");
			m_editor.setActivePage(m_editor.addPage(page));
			Object canvas = field(page, "m_controlsCanvas");
			List<TextOrBreakRow> rows = field(canvas, "m_rows");
			rows.get(3).m_displayName.setFocus();
			link(canvas, "m_add");
			String item = "%s/request-data-items/data-item[@designer-id='" + rows.get(4).m_designerID + "']";
			assertNotNull(DOMHelper.xpathSearch(m_root, item.formatted("approval")));
			m_undo.undo();
			m_undo.redo();
			assertNotNull(DOMHelper.xpathSearch(m_root, item.formatted("approval")));
			assertNull(DOMHelper.xpathSearch(m_root, item.formatted("provision-request")));
			rows.get(4).m_displayName.setFocus();
			link(canvas, "m_del");
			assertNull(DOMHelper.xpathSearch(m_root, item.formatted("approval")));
			m_undo.undo();
			assertNotNull(DOMHelper.xpathSearch(m_root, item.formatted("approval")));
			assertNull(DOMHelper.xpathSearch(m_root, item.formatted("provision-request")));
			return null;
		});
	}

	/**
	 * The picker opens without blocking on an empty list; a double-click with no item brings up
	 * the "Select an item" message, and after OK the dialog's shell must still be there. A
	 * property with no label is shown by its own name.
	 */
	@Test
	void pickerDoubleClickWithoutAnItemKeepsTheDialogOpenAndPropertyLabelsFallBackToTheirNames() throws Exception {
		onUi(() -> {
			AttributePickerDlg dlg = new AttributePickerDlg(page().getWorkbenchWindow().getShell(), List.of(), "Pick", "Pick one", "Attributes");
			dlg.setBlockOnOpen(false);
			dlg.open();
			whenShown("Select an item", s -> click(button(s, "OK")));
			send(all(dlg.getShell(), org.eclipse.swt.widgets.List.class).get(0), SWT.MouseDoubleClick);
			assertNotNull(dlg.getShell());
			dlg.close();
			assertEquals("align", new RowPropertyDescCreator().getDisplayStringForProp("align"));
			return null;
		});
	}
}
