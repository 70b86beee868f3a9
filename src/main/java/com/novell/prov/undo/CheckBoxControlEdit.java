/*
 * Records a check-box change as an undoable edit. The constructor writes "true" or "false" into
 * the model node at the XPath, inverted when flip is set, and keeps the node's prior text. Undo
 * restores that text and redo writes the value again. Both invert the box's selection and switch
 * the editor to the edit's tab.
 */
package com.novell.prov.undo;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.ProvEditor;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.swt.widgets.Button;
import org.w3c.dom.Node;

public class CheckBoxControlEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 3906082352030823990L;
	private ProvEditor m_editor;
    private int m_tab;
    private Button m_check;
    private String m_checkedValue="true";
    private String m_unCheckedValue="false";
    private String m_oldValue;
    private String m_newValue;
    private boolean m_flip=false;
    private String m_xpath;

    public String getPresentationName() {
	return "CheckBoxControlEdit";
    }
	public CheckBoxControlEdit(ProvEditor editor, int tab, Button check, String xpath)
	{
	    this(editor,tab,check,xpath,false);
	}
	public CheckBoxControlEdit(ProvEditor editor, int tab, Button check, String xpath, boolean flip)
	{
		m_editor = editor;
		m_tab = tab;
		m_check = check;
		m_xpath = xpath;
		m_flip=flip;
		m_newValue = getButtonValue();
		doEdit();
	}
	private String getButtonValue()
	{
		// With flip set, the stored value is the inverse of the box, so a selected box writes
		// "false" and a cleared one writes "true".
		if(m_flip)
		{
			if( !m_check.getSelection())
				return m_checkedValue;
			else
				return m_unCheckedValue;
		}
		else
		{
			if(m_check.getSelection())
				return m_checkedValue;
			else
				return m_unCheckedValue;
		}
	}
	private void doEdit()
	{	
		
		Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpath);
		// Captured on every run, so the value that undo restores is refreshed on each redo.
		m_oldValue = DOMHelper.getText(n);
		DOMHelper.setText(n,getButtonValue());
	}
	public void undo() throws CannotUndoException
	{
		super.undo();
		Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpath);
		DOMHelper.setText(n,m_oldValue);
		// Inverts the selection rather than setting it, which relies on the box still showing the
		// state the edit produced.
		m_check.setSelection(!m_check.getSelection());
		m_editor.setActivePage(m_tab);
	}
	public void redo() throws CannotUndoException
	{
		super.redo();
		// Must come before doEdit, because doEdit derives the value to write from the box's
		// current selection.
		m_check.setSelection(!m_check.getSelection());
		doEdit();
		m_editor.setActivePage(m_tab);
	}
}
