/*
 * Keeps two model nodes, at two XPaths, holding the same text as one text field, and makes that
 * write undoable. doEdit writes the field's text to both nodes but saves only the second node's
 * prior text. Undo writes that saved text to both nodes and the field. Redo writes the new text
 * again. Each restores a clamped caret and switches the editor to the tab.
 */
package com.novell.prov.undo;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.ProvEditor;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Node;

public class TwoValueTextControlEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 4049633486362980407L;
	private ProvEditor m_editor;
	private int m_tab;
	private Text m_text;
	private String m_newValue;
	private String m_oldValue;
	private String m_xpath1;
	private String m_xpath2;

	public boolean isRealChange() {
		return !m_oldValue.equals(m_newValue);
	}

	public String getPresentationName() {
		return "TwoValueTextControlEdit";
	}

	public TwoValueTextControlEdit(ProvEditor editor, int tab, Text text,
			String xpath1, String xpath2) {
		m_editor = editor;
		m_tab = tab;
		m_newValue = text.getText();
		m_text = text;
		m_xpath1 = xpath1;
		m_xpath2 = xpath2;
		doEdit();
	}

	private void doEdit() {
		Node n1 = DOMHelper.xpathSearch(m_editor.getModel()
				.getDocumentElement(), m_xpath1);
		Node n2 = DOMHelper.xpathSearch(m_editor.getModel()
				.getDocumentElement(), m_xpath2);
		// The first node's prior text is never kept: with node 1 "a", node 2 "b" and field "c",
		// both become "c", and undo sets both to "b".
		m_oldValue = DOMHelper.getText(n2);
		if(m_oldValue==null)
			m_oldValue="";
		DOMHelper.setText(n1, m_newValue);
		DOMHelper.setText(n2, m_newValue);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		Node n1 = DOMHelper.xpathSearch(m_editor.getModel()
				.getDocumentElement(), m_xpath1);
		Node n2 = DOMHelper.xpathSearch(m_editor.getModel()
				.getDocumentElement(), m_xpath2);
		DOMHelper.setText(n1, m_oldValue);
		DOMHelper.setText(n2, m_oldValue);

		// The caret is clamped to the restored text's length, so a caret beyond the shorter text
		// moves to its end.
		int caret = m_text.getCaretPosition();
		m_text.setText(m_oldValue);
		m_text.setSelection(Math.min(caret, m_text.getCharCount()));

		m_editor.setActivePage(m_tab);
	}

	public void redo() throws CannotUndoException {
		super.redo();
		doEdit();

		int caret = m_text.getCaretPosition();
		m_text.setText(m_newValue);
		m_text.setSelection(Math.min(caret, m_text.getCharCount()));

		m_editor.setActivePage(m_tab);
	}
}
