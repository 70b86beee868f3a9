/*
 * Makes a text field's edit undoable by mirroring its content into the model node at an XPath. The
 * constructor takes the field's text as the new value and writes it, after saving the node's
 * existing text as the old value. Undo and redo write the saved value back to both the node and
 * the field, keep the caret where it was, and switch the editor to the tab.
 */
package com.novell.prov.undo;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.ProvEditor;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Node;

public class TextControlEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 3258135773227463736L;
	private ProvEditor m_editor;
    private int m_tab;
    private Text m_text;
    private String m_newValue;
    private String m_oldValue;
    private String m_xpath;
    public boolean isRealChange()
    {
    	// A node with no text counts as "", so clearing an already empty field reports no change.
    	return !m_oldValue.equals(m_newValue);
    }
    public String getPresentationName() {
	return "TextControlEdit";
    }
	public TextControlEdit(ProvEditor editor, int tab, Text text, String xpath)
	{
		m_editor = editor;
		m_tab = tab;
		m_newValue = text.getText();
		m_text = text;
		m_xpath = xpath;
		doEdit();
	}
	private void doEdit()
	{	
		Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpath);
		m_oldValue = DOMHelper.getText(n);
		if(m_oldValue==null)
			m_oldValue="";
		DOMHelper.setText(n,m_newValue);
	}
	public void undo() throws CannotUndoException 
	{
		super.undo();
		Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpath);
		DOMHelper.setText(n,m_oldValue);
		
		// The caret is clamped to the new text's length: at position 10 with an old value of 4
		// characters, it lands at 4.
		int caret = m_text.getCaretPosition();
		m_text.setText(m_oldValue);
		m_text.setSelection(Math.min(caret, m_text.getCharCount()));
		
		m_editor.setActivePage(m_tab);
	}
	public void redo() throws CannotUndoException 
	{
		super.redo();				
		doEdit();
		
		int caret = m_text.getCaretPosition();
		m_text.setText(m_newValue);
		m_text.setSelection(Math.min(caret, m_text.getCharCount()));
		
		m_editor.setActivePage(m_tab);
	}	
}
