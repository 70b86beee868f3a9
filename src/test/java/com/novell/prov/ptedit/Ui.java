package com.novell.prov.ptedit;

import static com.novell.prov.edit.tests.TestRunner.onUi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Element;

import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.edit.tests.TestRunner;
import com.novell.prov.edit.tests.Widgets;
import com.novell.prov.common.util.DOMHelper;

/**
 * Acting on widgets as a user's events do, on the UI thread: the calls below are made inside
 * TestRunner.onUi. Dialogs that an action opens are answered by a handler given beforehand.
 */
class Ui extends Widgets {

	static IEditorPart open(IFile file) throws Exception {
		return onUi(() -> IDE.openEditor(page(), file, true));
	}

	static void closeAll() throws Exception {
		onUi(() -> page().closeAllEditors(false));
	}

	static void select(org.eclipse.swt.widgets.List l, String item) {
		int i = l.indexOf(item);
		if (i < 0) {
			throw new AssertionError(item + " not in " + Arrays.asList(l.getItems()));
		}
		l.select(i);
		send(l, SWT.Selection);
	}

	/**
	 * Typing a text and pressing Enter.
	 */
	static void type(Text t, String text) {
		t.setText(text);
		send(t, SWT.DefaultSelection);
	}

	/**
	 * Selects the item in the list it is on and presses the arrow button towards the other list.
	 */
	static void move(TwoList lists, String item) {
		boolean toRight = lists.getLeftList().indexOf(item) >= 0;
		select(toRight ? lists.getLeftList() : lists.getRightList(), item);
		List<Button> arrows = new ArrayList<Button>();
		for (Control c : lists.getChildren()) {
			if (c instanceof Button) {
				arrows.add((Button) c);
			}
		}
		click(arrows.get(toRight ? 0 : 1));
	}

	static List<String> items(org.eclipse.swt.widgets.List l) {
		return Arrays.asList(l.getItems());
	}

	/**
	 * Runs the action on the shell with that title once it shows (TestRunner.whenShown).
	 */
	static void whenShown(String title, Consumer<Shell> action) {
		TestRunner.whenShown(title, action);
	}

	/**
	 * Presses "..." and picks the driver and the entitlement in the selector, then OK.
	 */
	static void chooseEntitlement(Button browse, String driver, String entitlement) {
		whenShown(PTEditRsrc.dlg_entitlement_title, shell -> {
			List<Combo> combos = all(shell, Combo.class);
			if (!Arrays.asList(combos.get(0).getItems()).equals(List.of("ADDriver", "NotesDriver"))) {
				throw new AssertionError("drivers " + Arrays.asList(combos.get(0).getItems()));
			}
			select(combos.get(0), driver);
			select(combos.get(1), entitlement);
			click(button(shell, "OK"));
		});
		click(browse);
	}

	/**
	 * Edit > Undo or Redo of the editor.
	 */
	static void undo(IEditorPart editor, boolean undo) {
		IAction action = editor.getEditorSite().getActionBars()
				.getGlobalActionHandler((undo ? ActionFactory.UNDO : ActionFactory.REDO).getId());
		action.run();
	}

	static Element xml(IFile file) throws Exception {
		return DOMHelper.createDocument(file.getContents(true)).getDocumentElement();
	}

	static IFile resource(IFolder app, String name) {
		return app.getFile("ResourceDefs/" + name);
	}
}
