/*
 * Before each test the example project is made, the overview editor is opened on the example
 * request, and collect walks its shell for the three tables and the category combo. It then waits
 * until both the target and request tables show two rows. Tests drive the tables with synthetic
 * focus, selection and mouse events, and check the results in the tables, the directory digest, or
 * the files through ref. A listener that throws fails the test, because the UI thread's exception
 * handler is swapped for one that rethrows until close restores it.
 */
package com.novell.prov.prdedit;

import static com.novell.prov.edit.tests.Widgets.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.IProvEditConstants;
import com.novell.prov.edit.digest.DirectoryDigest;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.edit.tests.ExampleProject;
import com.novell.prov.edit.tests.TestRunner;

/**
 * The overview editor and the new-request wizard on the example application, driven through their
 * widgets on the UI thread.
 */
class PRDOverviewTest {

	IFolder m_app;
	IWorkbenchPage m_page;
	IEditorPart m_editor;
	/**
	 * Filled in widget order by collect, so index 0 is targets, 1 requests and 2 flows; JUnit's
	 * default lifecycle gives each test a new instance, so the list starts empty.
	 */
	List<Table> m_tables = new ArrayList<Table>();
	Combo m_categories;
	/**
	 * The display's handler from before the test, kept so close can put it back.
	 */
	java.util.function.Consumer<RuntimeException> m_handler;

	@BeforeEach
	void open() throws Exception {
		m_app = ExampleProject.create();
		TestRunner.onUi(() -> {
			// a listener's exception fails the test instead of going to the workbench's log
			m_handler = Display.getCurrent().getRuntimeExceptionHandler();
			Display.getCurrent().setRuntimeExceptionHandler(e -> {
				throw e;
			});
			m_page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			m_editor = IDE.openEditor(m_page, m_app.getFile("RequestDefs/ExampleRequest.prd"), IProvEditConstants.PRD_OVERVIEW_EDITOR_ID);
			collect(m_editor.getSite().getShell());
			return null;
		});
		// the digest may still be reading the fresh copy after the last test's changes
		assertTrue(ExampleProject.waitFor(() -> onUi(() -> rows(m_tables.get(0)).size() == 2 && rows(m_tables.get(1)).size() == 2)));
	}

	@AfterEach
	void close() throws Exception {
		TestRunner.onUi(() -> {
			Display.getCurrent().setRuntimeExceptionHandler(m_handler);
			return m_page.closeAllEditors(false);
		});
	}

	/**
	 * Finds the overview's three tables (targets, requests, flows) and its category combo.
	 */
	void collect(Control control) {
		// && binds tighter than ||: a table counts when its parent or its grandparent is an
		// OverviewPage. Tables and combos are not searched further, and a later combo replaces an
		// earlier one.
		if (control instanceof Table && control.getParent() instanceof OverviewPage || control instanceof Table
				&& control.getParent().getParent() instanceof OverviewPage) {
			m_tables.add((Table) control);
		} else if (control instanceof Combo) {
			m_categories = (Combo) control;
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child);
			}
		}
	}

	/**
	 * The first column's text of each item, in table order.
	 */
	static List<String> rows(Table table) {
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			rows.add(item.getText());
		}
		return rows;
	}

	/**
	 * Gives the table the focus and waits for the focus event: after the last test's editors the
	 * window may have to get the focus back first.
	 */
	static void focus(Table table) throws InterruptedException {
		// Pumps events up to 100 times, sleeping 20 ms whenever none are waiting, so the sleeping
		// totals at most about 2 s; it returns without failing if the focus never arrives.
		table.getShell().forceActive();
		table.setFocus();
		for (int i = 0; i < 100 && !table.isFocusControl(); i++) {
			if (!table.getDisplay().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}

	/**
	 * Selects the row of the table as a click does: focus, selection, then the mouse-up the overview follows.
	 */
	static void click(Table table, int row) throws InterruptedException {
		focus(table);
		// In SWT, setSelection sends no Selection event, so it is sent here, followed by the
		// MouseUp that the overview reacts to.
		table.setSelection(row);
		table.notifyListeners(SWT.Selection, new Event());
		table.notifyListeners(SWT.MouseUp, new Event());
	}

	/**
	 * The combo has four entries; index 1 hides every target and keeps only Quick request, and
	 * index 2 keeps Example resource and its request. select sends no event, so Selection is sent
	 * by hand.
	 */
	@Test
	void theColumnsFollowTheCategoryFilter() throws Exception {
		TestRunner.onUi(() -> {
			assertEquals(3, m_tables.size());
			assertEquals(List.of("Example entitlement", "Example resource"), rows(m_tables.get(0)));
			assertEquals(List.of("Example request", "Quick request"), rows(m_tables.get(1)));
			assertEquals(List.of("Example flow", "Quick flow"), rows(m_tables.get(2)));
			assertEquals(4, m_categories.getItemCount());
			m_categories.select(1);
			m_categories.notifyListeners(SWT.Selection, new Event());
			assertEquals(List.of(), rows(m_tables.get(0)));
			assertEquals(List.of("Quick request"), rows(m_tables.get(1)));
			// a flow whose request the filter hides selects no request
			click(m_tables.get(2), 0);
			assertEquals(0, m_tables.get(1).getSelectionCount());
			m_categories.select(2);
			m_categories.notifyListeners(SWT.Selection, new Event());
			assertEquals(List.of("Example resource"), rows(m_tables.get(0)));
			assertEquals(List.of("Example request"), rows(m_tables.get(1)));
			return null;
		});
	}

	/**
	 * Quick request, row 1, selects its target in row 0 and its flow in row 1; then target row 1
	 * selects request row 0.
	 */
	@Test
	void aSelectedRowSelectsWhatItIsLinkedTo() throws Exception {
		TestRunner.onUi(() -> {
			click(m_tables.get(1), 1);
			assertEquals(0, m_tables.get(0).getSelectionIndex());
			assertEquals(1, m_tables.get(2).getSelectionIndex());
			click(m_tables.get(0), 1);
			assertEquals(List.of(0), List.of(m_tables.get(1).getSelectionIndices()[0]));
			// a focused list without a selected row draws no lines
			focus(m_tables.get(2));
			m_tables.get(2).deselectAll();
			m_tables.get(2).notifyListeners(SWT.MouseUp, new Event());
			return null;
		});
	}

	/**
	 * A double-click on flow row 1 opens QuickFlow.wf. The double-clicks with nothing selected, on
	 * the table and on its parent, must not throw, or the rethrowing handler fails the test.
	 */
	@Test
	void aDoubleClickedRowOpensItsDocument() throws Exception {
		TestRunner.onUi(() -> {
			m_tables.get(2).setSelection(1);
			m_tables.get(2).notifyListeners(SWT.MouseDoubleClick, new Event());
			assertEquals("QuickFlow.wf", m_page.getActiveEditor().getEditorInput().getName());
			m_tables.get(2).deselectAll();
			m_tables.get(2).notifyListeners(SWT.MouseDoubleClick, new Event());
			m_tables.get(2).getParent().notifyListeners(SWT.MouseDoubleClick, new Event());
			return null;
		});
	}

	@Test
	void theWizardChecksTheDetailsAndItsRequestOpensWithItsGeneratedBindings() throws Exception {
		TestRunner.onUi(() -> {
			PRDWizard wizard = new PRDWizard();
			wizard.setFolder(m_app.getFolder("RequestDefs"));
			WizardDialog dialog = new WizardDialog(m_editor.getSite().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			DetailsPage details = (DetailsPage) wizard.getPages()[0];
			details.m_displayName.setText("New request");
			details.m_cnName.setText("bad name");
			// A name with a space, an existing name such as QuickRequest, or an existing display
			// name leaves the page incomplete; only a new name with a new display name completes
			// it.
			assertFalse(details.isPageComplete());
			details.m_cnName.setText("QuickRequest");
			assertFalse(details.isPageComplete());
			details.m_cnName.setText("NewRequest");
			details.m_displayName.setText("Quick request");
			assertFalse(details.isPageComplete());
			details.m_displayName.setText("New request");
			assertTrue(details.isPageComplete());

			dialog.showPage(wizard.getNextPage(details));
			List<Combo> combos = all((Composite) wizard.getPages()[1].getControl(), Combo.class);
			// The target combo lists the two resources; resource 1 and flow 0 are picked, and only
			// the flow combo gets a Selection event.
			assertEquals(List.of("Example entitlement", "Example resource"), List.of(combos.get(1).getItems()));
			combos.get(1).select(1);
			combos.get(2).select(0);
			combos.get(2).notifyListeners(SWT.Selection, new Event());
			assertTrue(wizard.canFinish());
			// Finishing is blocked again when the name is changed back to an existing request.
			details.m_cnName.setText("QuickRequest");
			assertFalse(wizard.canFinish());
			details.m_cnName.setText("NewRequest");
			assertTrue(wizard.performFinish());
			dialog.close();
			// performFinish opens the new request in the form editor, which becomes the active
			// editor.
			PRDFormEditor editor = (PRDFormEditor) m_page.getActiveEditor();
			List<TextOrLabelRow> bindings = ((FormBindingsPage) field(editor, "m_bindingsPage")).getRows();
			List<String> rows = new ArrayList<String>();
			for (TextOrLabelRow row : bindings) {
				// Line breaks are written as "-", other rows as their label followed by the
				// combo's text.
				rows.add(row.m_isLineBreak ? "-" : row.m_displayName.getText() + row.m_value.getCombo().getText());
			}
			assertEquals(List.of("-", "Title:title", "Telephone number:telephonenumber", "-", "Description:description"), rows);
			rows.clear();
			for (TextOrBreakRow row : ((FormControlsPage) field(editor, "m_controlsPage")).getRows()) {
				rows.add(row.m_displayName.getText());
			}
			assertEquals(List.of("Description", "Title", "Telephone number"), rows);
			assertFalse(editor.isDirty());
			return null;
		});
		// The new request is saved once as it opens, before any edit.
		IFile file = m_app.getFile("RequestDefs/NewRequest.prd");
		IDirectoryDigest digest = DirectoryDigest.getInstance(file.getParent().getFullPath());
		// The digest already knows the new request's target and flow, and ref reads the same refs
		// from the file on disk.
		assertEquals("ExampleResource", digest.getTargetForRequest("NewRequest"));
		assertEquals("ExampleFlow", digest.getFlowForRequest("NewRequest"));
		assertEquals("ExampleResource", ref(file, "prov-resource-ref"));
		assertEquals("ExampleFlow", ref(file, "workflow-ref"));
		assertEquals("New request", ref(file, "display-name"));
		assertNull(ref(file, "@new-form"));
		assertEquals("xpath:flow-data/title", ref(file, "xml-data/resource-data-binding/data-items/data-item[@name='Title']/@source"));
		assertEquals("user", ref(file, "xml-data/resource-data-binding/provision-activity[@activity-id='ptAtt1']/@entity-type"));
		assertEquals("pt3", ref(file, "provision-request/form/content/field[@name='telephonenumber']/@designer-id"));
		assertEquals("pt3", ref(file, "provision-request/request-data-items/data-item[@name='telephonenumber']/@designer-id"));
		TestRunner.onUi(() -> {
			PRDFormEditor editor = (PRDFormEditor) m_page.getActiveEditor();
			// Row 1, because row 0 of the bindings is a line break.
			Combo title = ((FormBindingsPage) field(editor, "m_bindingsPage")).getRows().get(1).m_value.getCombo();
			title.select(title.indexOf("reason"));
			send(title, SWT.Selection);
			assertTrue(editor.isDirty());
			editor.doSave(null);
			return null;
		});
		// Read from disk, so it passes only after doSave has written the change.
		assertEquals("xpath:flow-data/reason", ref(file, "xml-data/resource-data-binding/data-items/data-item[@name='Title']/@source"));
	}

	@Test
	void theNewRequestLinkOpensTheWizardOnTheRequestFolder() throws Exception {
		TestRunner.onUi(() -> {
			// An array, so the handler lambda can store the folder it finds.
			IFolder[] folder = new IFolder[1];
			TestRunner.whenShown(PRDEditRsrc.prddetails_title_new, shell -> {
				WizardDialog dialog = (WizardDialog) shell.getData();
				folder[0] = ((PRDWizard) dialog.getCurrentPage().getWizard()).getFolder();
				dialog.close();
			});
			Event enter = new Event();
			enter.character = '\r';
			((Control) field(m_tables.get(1).getParent().getParent(), "m_newPRD")).notifyListeners(SWT.KeyDown, enter);
			assertEquals(m_app.getFolder("RequestDefs"), folder[0]);
			return null;
		});
	}

	@Test
	void aFinishThatFailsSaysSoAndStaysOpen() throws Exception {
		TestRunner.onUi(() -> {
			// no page change with a known folder has run, so the wizard has no digest to save with
			PRDWizard wizard = new PRDWizard();
			// The pages are built on a plain shell rather than in a dialog, so the wizard never
			// learns a folder before performFinish.
			wizard.addPages();
			org.eclipse.swt.widgets.Shell shell = new org.eclipse.swt.widgets.Shell(m_editor.getSite().getShell());
			for (org.eclipse.jface.wizard.IWizardPage page : wizard.getPages()) {
				page.createControl(shell);
			}
			DetailsPage details = (DetailsPage) wizard.getPages()[0];
			details.m_cnName.setText("NewRequest");
			details.m_displayName.setText("New request");
			boolean[] shown = new boolean[1];
			TestRunner.whenShown("Error", error -> {
				shown[0] = true;
				error.close();
			});
			assertFalse(wizard.performFinish());
			assertTrue(shown[0]);
			shell.dispose();
			return null;
		});
		// A failed finish must create no file.
		assertFalse(m_app.getFile("RequestDefs/NewRequest.prd").exists());
	}

	@Test
	void theListsFollowTheDocumentsAlsoWhileHidden() throws Exception {
		IFile resource = m_app.getFile("ResourceDefs/NewResource.pr");
		// A new resource file must show up in the target table once the digest picks it up.
		resource.create(new java.io.ByteArrayInputStream("<prov-resource prov-id='NewResource'/>".getBytes()), true, null);
		assertTrue(ExampleProject.waitFor(() -> onUi(() -> rows(m_tables.get(0)).contains("NewResource"))));
		// Opening a workflow editor hides the overview before the request file is deleted.
		TestRunner.onUi(() -> IDE.openEditor(m_page, m_app.getFile("WorkflowDefs/QuickFlow.wf")));
		m_app.getFile("RequestDefs/QuickRequest.prd").delete(true, null);
		// Gives the delete time to arrive; while hidden, the requests table must still list Quick
		// request.
		Thread.sleep(500);
		assertTrue(onUi(() -> rows(m_tables.get(1)).contains("Quick request")));
		TestRunner.onUi(() -> {
			m_page.activate(m_editor);
			return null;
		});
		// Once the overview is active again, the requests table must drop the deleted request.
		assertTrue(ExampleProject.waitFor(() -> onUi(() -> rows(m_tables.get(1)).equals(List.of("Example request")))));
	}

	/**
	 * Wraps checked exceptions in IllegalStateException so the call fits in lambdas that may not
	 * throw them, such as the waitFor conditions.
	 */
	static boolean onUi(java.util.concurrent.Callable<Boolean> call) {
		try {
			return TestRunner.onUi(call);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Coordinates are relative to the control that gets the event; SWT numbers the left button 1
	 * and the right button 3.
	 */
	static void mouse(Control control, int type, int button, int x, int y) {
		Event e = new Event();
		e.button = button;
		e.x = x;
		e.y = y;
		control.notifyListeners(type, e);
	}

	static String ref(IFile file, String tag) throws Exception {
		return DOMHelper.xpathSearchValue(DOMHelper.createDocument(file.getContents(true)), "/prov-req-defn/" + tag);
	}

	/**
	 * With Quick request selected, the drag starts 2 px right of the target table at the middle of
	 * target row 0, plus 2 px, and ends at row 1 the same way. Coordinates are in the parent's
	 * space, so each is table.y + row.y + height / 2 + 2. The confirmation is answered Yes.
	 */
	@Test
	void draggingALineEndMovesTheLinkWithUndoRedoAndSave() throws Exception {
		IDirectoryDigest digest = DirectoryDigest.getInstance(m_app.getFolder("RequestDefs").getFullPath());
		TestRunner.onUi(() -> {
			Table targets = m_tables.get(0);
			click(m_tables.get(1), 1);
			Rectangle table = targets.getBounds();
			Rectangle from = targets.getItem(0).getBounds(0);
			Rectangle to = targets.getItem(1).getBounds(0);
			int x = table.x + table.width + 2;
			TestRunner.whenShown(PRDEditRsrc.prd_changetargetorflow_title, shell -> {
				send(button(shell, "Yes"), SWT.Selection);
			});
			mouse(targets.getParent(), SWT.MouseDown, 1, x, table.y + from.y + from.height / 2 + 2);
			mouse(targets.getParent(), SWT.MouseMove, 1, x, table.y + to.y + to.height / 2 + 2);
			mouse(targets.getParent(), SWT.MouseUp, 1, x, table.y + to.y + to.height / 2 + 2);
			return null;
		});
		// The digest shows the new target before any save, and undo and redo move it back and
		// forth.
		assertEquals("ExampleResource", digest.getTargetForRequest("QuickRequest"));
		PRDOverview overview = (PRDOverview) m_editor;
		TestRunner.onUi(() -> {
			assertTrue(overview.isDirty());
			overview.undo();
			return null;
		});
		assertEquals("ExampleEntitlement", digest.getTargetForRequest("QuickRequest"));
		TestRunner.onUi(() -> {
			overview.redo();
			overview.doSave(null);
			assertFalse(overview.isDirty());
			return null;
		});
		assertEquals("ExampleResource", digest.getTargetForRequest("QuickRequest"));
	}

	@Test
	void aNewLineFromARequestChecksThatRequestAlsoWithTheTargetsScrolled() throws Exception {
		Table targets = m_tables.get(0);
		// Number of rows that fit; that many extra resources make the targets list overflow, so it
		// can be scrolled.
		int rows = TestRunner.onUi(() -> targets.getClientArea().height / targets.getItemHeight());
		for (int i = 0; i < rows; i++) {
			m_app.getFile("ResourceDefs/R" + i + ".pr").create(new java.io.ByteArrayInputStream(
					("<prov-resource prov-id='R" + i + "'/>").getBytes()), true, null);
		}
		assertTrue(ExampleProject.waitFor(() -> onUi(() -> targets.getItemCount() == rows + 2)));
		// Retried until the table accepts top index 1, since the new rows arrive from the digest
		// asynchronously.
		assertTrue(ExampleProject.waitFor(() -> onUi(() -> {
			targets.setTopIndex(1);
			return targets.getTopIndex() == 1;
		})));
		TestRunner.onUi(() -> {
			// Quick request has a target, so a second line from it may not be dropped
			Rectangle table = m_tables.get(1).getBounds();
			Rectangle row = m_tables.get(1).getItem(1).getBounds(0);
			mouse(targets.getParent(), SWT.MouseDown, 1, table.x + 10, table.y + row.y + row.height / 2 + 2);
			mouse(targets.getParent(), SWT.MouseMove, 1, table.x + 10, table.y + row.y + row.height / 2 + 2);
			assertEquals(PRDEditRsrc.overview_directions_existingprdtarget,
					((org.eclipse.swt.widgets.Label) field(targets.getParent().getParent(), "m_directions")).getText());
			return null;
		});
	}

	@Test
	void deletingALineEndRemovesTheLink() throws Exception {
		IDirectoryDigest digest = DirectoryDigest.getInstance(m_app.getFolder("RequestDefs").getFullPath());
		TestRunner.onUi(() -> {
			Table flows = m_tables.get(2);
			click(m_tables.get(1), 1);
			Rectangle table = flows.getBounds();
			Rectangle row = flows.getItem(1).getBounds(0);
			// A right-button press 4 px left of the flow table at row 1 opens the canvas's menu,
			// which is hidden again before its first item's Selection is fired.
			mouse(flows.getParent(), SWT.MouseDown, 3, table.x - 4, table.y + row.y + row.height / 2 + 2);
			org.eclipse.swt.widgets.Menu menu = field(flows.getParent(), "m_menu");
			menu.setVisible(false);
			menu.getItem(0).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// Deleting the line end removes the request's flow from the digest.
		assertNull(digest.getFlowForRequest("QuickRequest"));
	}
}
