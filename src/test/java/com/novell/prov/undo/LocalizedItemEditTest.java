package com.novell.prov.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.novell.prov.common.ui.localization.ILocalizedItem;
import com.novell.prov.common.ui.localization.LocalizedItem;
import com.novell.prov.common.ui.undo.UndoManager;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.prdedit.IPRDConstants;

/**
 * The request editor's localization step as FormEditorPage runs it: the items of a request definition,
 * labels edited as the dialog edits them, then kept as one undo step of LocalizedItemEdits (OK) or
 * reverted at once (Cancel).
 */
class LocalizedItemEditTest {

	static final String PRD = "<prov-req-defn><display-name xml:lang='en'>Req</display-name>"
			+ "<description xml:lang='en'>About</description><prov-resource-ref>Res</prov-resource-ref>"
			+ "<provision-request><form><content><field name='title'><display-label xml:lang='en'>Title</display-label>"
			+ "</field></content></form></provision-request></prov-req-defn>";

	/**
	 * The items of the request's rows: display name, description, the title field.
	 */
	static List<ILocalizedItem> items(Element root) {
		return LocalizedItem.createLocalizedList(root, IPRDConstants.NAME_TO_PARENT_PATH_AND_TAG_PATH);
	}

	static void edit(List<ILocalizedItem> items, int index, String lang, String text) {
		((LocalizedItem) items.get(index)).setLabel(lang, text, IPRDConstants.ORDERING);
	}

	/**
	 * OK in FormEditorPage.createUndoables: the changed items as one step.
	 */
	static void keep(UndoManager manager, List<ILocalizedItem> items) {
		manager.beginCompoundEdit();
		for (ILocalizedItem item : items) {
			if (item.hasChanged()) {
				manager.addEdit(new LocalizedItemEdit((LocalizedItem) item));
			}
		}
		manager.endCompoundEdit();
	}

	/**
	 * The text of the label of a language among the children of parent with that tag, or null.
	 */
	static String label(Element parent, String tag, String lang) {
		for (Element e : DOMHelper.getElementList(parent, tag)) {
			if (lang.equals(DOMHelper.getAttributeValue(e, "xml:lang"))) {
				return DOMHelper.getText(e);
			}
		}
		return null;
	}

	@Test
	void okKeepsTheEditsAsOneStepThatUndoRevertsAndRedoReapplies() throws Exception {
		Element root = DOMHelper.createDocument(PRD).getDocumentElement();
		List<ILocalizedItem> items = items(root);
		assertEquals(3, items.size());
		edit(items, 0, "en", "Request");
		edit(items, 0, "de", "Antrag");
		edit(items, 2, "de", "Titel");
		Element second = (Element) DOMHelper.xpathSearch(root, "*[2]");
		assertEquals("display-name", DOMHelper.getName(second));
		assertEquals("de", DOMHelper.getAttributeValue(second, "xml:lang"));
		Element field = (Element) DOMHelper.xpathSearch(root, "provision-request/form/content/field");

		UndoManager manager = new UndoManager();
		keep(manager, items);
		manager.undo();
		assertFalse(manager.canUndo());
		assertEquals("Req", label(root, "display-name", "en"));
		assertNull(label(root, "display-name", "de"));
		assertNull(label(field, "display-label", "de"));

		manager.redo();
		assertEquals("Request", label(root, "display-name", "en"));
		assertEquals("Antrag", label(root, "display-name", "de"));
		assertEquals("Titel", label(field, "display-label", "de"));
	}

	@Test
	void cancelRestoresTheDocument() throws Exception {
		Element root = DOMHelper.createDocument(PRD).getDocumentElement();
		List<ILocalizedItem> items = items(root);
		edit(items, 1, "en", "Changed");
		edit(items, 1, "fr", "Nouveau");
		// FormEditorPage.restorePreviousState
		for (ILocalizedItem item : items) {
			if (item.hasChanged()) {
				new LocalizedItemEdit((LocalizedItem) item).undo();
			}
		}
		assertEquals(DOMHelper.nodeToString(DOMHelper.createDocument(PRD).getDocumentElement()),
				DOMHelper.nodeToString(root));
	}

	@Test
	void steppingAroundTheSavePointTogglesModifiedAndAnEmptyStepKeepsRedo() throws Exception {
		Element root = DOMHelper.createDocument(PRD).getDocumentElement();
		List<Boolean> dirty = new ArrayList<Boolean>();
		// as ProvEditor hooks it: the dirty flag is read after each change
		UndoManager manager = new UndoManager() {
			private static final long serialVersionUID = 1L;

			protected void updateEnablementState() {
				dirty.add(isModified());
			}
		};
		List<ILocalizedItem> first = items(root);
		edit(first, 0, "en", "One");
		keep(manager, first);
		assertEquals(true, dirty.get(dirty.size() - 1));
		manager.fileSaved();
		assertEquals(false, dirty.get(dirty.size() - 1));
		List<ILocalizedItem> second = items(root);
		edit(second, 1, "en", "Two");
		keep(manager, second);

		manager.undo();
		assertEquals(false, dirty.get(dirty.size() - 1));
		assertEquals("One", label(root, "display-name", "en"));
		manager.undo();
		assertEquals(true, dirty.get(dirty.size() - 1));
		assertEquals("Req", label(root, "display-name", "en"));
		manager.redo();
		assertEquals(false, dirty.get(dirty.size() - 1));

		keep(manager, items(root));
		assertTrue(manager.canRedo());
		manager.redo();
		assertEquals(true, dirty.get(dirty.size() - 1));
		assertEquals("Two", label(root, "description", "en"));
	}
}
