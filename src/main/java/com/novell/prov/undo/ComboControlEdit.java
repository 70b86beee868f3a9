/*
 * Ties a read-only combo's selection to the model node at an XPath, storing the chosen item's key
 * rather than its label. doEdit works out the previous selection by matching the node's text
 * against each item key, then writes the key of the newly selected index. Undo writes the old
 * item's key and reselects that item. Redo reruns doEdit and reselects the new item, and both
 * switch the editor to the tab.
 */
package com.novell.prov.undo;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.ProvEditor;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.jface.viewers.ComboViewer;
import org.w3c.dom.Node;

public class ComboControlEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 3904955374170879801L;
	private ProvEditor m_editor;
	private int m_tab;
    private ComboViewer m_combo;
    private int m_newSelection;
    private int m_oldSelection;
    private String m_xpath;
    public boolean isRealChange()
    {
    	// Compares indices, not keys, so two items sharing a key but at different positions count
    	// as a change.
    	if(m_oldSelection != m_newSelection)
    		return true;
    	return false;
    }
    public String getPresentationName() {
	return "PTComboControlEdit";
    }
	public ComboControlEdit(ProvEditor editor, int tab, ComboViewer combo, String xpath)
	{
		// Exceptions while building the edit are printed, not thrown, so the caller still receives
		// the object.
		try
		{
			m_editor = editor;
			m_tab = tab;
			m_newSelection = combo.getCombo().getSelectionIndex();
			m_combo = combo;
			m_xpath = xpath;
			doEdit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private void doEdit()
	{
		// we're gonna set the key of what is selected, just where it is in the combo
		Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpath);
		String value = DOMHelper.getText(n);
		// Keeps the last index whose key equals the stored text, so with keys a, b, c and stored
		// "b" the old index is 1. With no match, the index keeps its earlier value, which starts
		// at 0.
		for(int i=0;i<m_combo.getCombo().getItemCount();i++)
			if(((KeyLabelPair)m_combo.getElementAt(i)).getKey().equals(value))
			{
				m_oldSelection = i;
			}
		DOMHelper.setText(n,((KeyLabelPair)m_combo.getElementAt(m_newSelection)).getKey());
	}
	public void undo() throws CannotUndoException 
	{
		try
		{
			super.undo();
			Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpath);
			DOMHelper.setText(n,((KeyLabelPair)m_combo.getElementAt(m_oldSelection)).getKey());
			m_combo.getCombo().select(m_oldSelection);
			m_editor.setActivePage(m_tab);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void redo() throws CannotUndoException 
	{
		super.redo();				
		// doEdit rereads the model here, after undo has written the old key back, so the old index
		// is found again.
		doEdit();
		m_combo.getCombo().select(m_newSelection);
		m_editor.setActivePage(m_tab);
	}	
}
