package com.novell.prov.undo;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.ProvEditor;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.swt.widgets.Combo;
import org.w3c.dom.Node;

/**
 * Writes an editable combo's text, after an optional prefix, into the node at an XPath.
 */
public class EditableComboControlEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 4049635706995291696L;
	private ProvEditor m_editor;
	private int m_tab;
    private Combo m_combo;
    private String m_newValue;
    private String m_oldValue;
    private String m_xpath;
    private String m_dataPrefix;
    public boolean isRealChange()
    {
    	// The model holds prefix plus text, so compare against that. With prefix "x" and text "1",
    	// a stored "x1" is no change; nor is a stored value without the prefix, shown as it is.
    	return !m_oldValue.equals(m_dataPrefix+m_newValue) && !m_oldValue.equals(m_newValue);
    }
    public String getPresentationName() {
	return "EditableComboControlEdit";
    }
	public EditableComboControlEdit(ProvEditor editor, int tab, Combo combo, String xpath)
	{
		this(editor,tab,combo,xpath,null);
	}
	public EditableComboControlEdit(ProvEditor editor, int tab, Combo combo, String xpath, String dataPrefix)
	{
		m_editor = editor;
		m_tab = tab;
		m_newValue = combo.getText();
		m_combo = combo;
		m_xpath = xpath;
		m_dataPrefix = dataPrefix;
		// A null prefix becomes empty so the concatenation and substring below work.
		if(m_dataPrefix == null)
			m_dataPrefix="";
		doEdit();
	}
	private void doEdit()
	{	
		Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpath);
		// the stored value is the data prefix followed by the combo text
		m_oldValue = DOMHelper.getText(n);
		if(m_oldValue==null)
			m_oldValue="";
		if(!m_oldValue.equals(m_newValue))
			DOMHelper.setText(n,m_dataPrefix+m_newValue);
	}
	
	public void undo() throws CannotUndoException 
	{
		super.undo();
		Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpath);
		DOMHelper.setText(n,m_oldValue);
		// Strips the prefix to get the combo text back; an old value without it is shown as it is.
		m_combo.setText(m_oldValue.startsWith(m_dataPrefix) ? m_oldValue.substring(m_dataPrefix.length()) : m_oldValue);
		m_editor.setActivePage(m_tab);
	}
	public void redo() throws CannotUndoException 
	{
		super.redo();				
		doEdit();
		m_combo.setText(m_newValue);
		m_editor.setActivePage(m_tab);
	}
}
