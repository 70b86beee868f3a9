/*
 * Replaces the whole item list of a viewer-backed combo as one undoable edit. The constructor
 * snapshots the current items and selection index, fills the combo from the new list and selects
 * index 0. Undo refills it from the snapshot and reselects the old index. Redo reapplies the new
 * list and switches the editor to the tab. Selections inside doEdit are made with the editor
 * detached as a selection listener.
 */
package com.novell.prov.undo;

import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.ProvEditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Combo;

public class ComboContentsEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 3256727264539325233L;
	private ProvEditor m_editor;
	private int m_tab;
    private ComboViewer m_cv;
    private Combo m_cb;
    private int m_oldSelectionIndex;
    private int m_newSelectionIndex;
    private List<KeyLabelPair>m_oldList;
    private List<KeyLabelPair>m_newList;
    private boolean m_mustChangeSelection;
    /**
     * Always reports a change, even when the new list equals the old one.
     */
    public boolean isRealChange()
    {
    	return true;
    }
    public String getPresentationName() {
		return "PTComboContentsEdit";
	}
	public ComboContentsEdit(ProvEditor editor, int tab, ComboViewer cv, List<KeyLabelPair>newList)
	{
		m_editor = editor;
		m_tab = tab;
		m_cv = cv;
		m_cb = cv.getCombo();
		// getSelectionIndex gives -1 when nothing is selected, and undo passes that same value
		// back to select.
		m_oldSelectionIndex = m_cb.getSelectionIndex();
		m_newSelectionIndex = 0;
		m_newList = newList;
		m_mustChangeSelection = true;
		// Kept so that undo refills the combo with the items it had.
		m_oldList = new ArrayList<KeyLabelPair>();
		for (int i = 0; i < m_cb.getItemCount(); i++)
			m_oldList.add((KeyLabelPair)m_cv.getElementAt(i));

		doEdit(m_newSelectionIndex,m_newList);
		m_cb.deselectAll();
    	m_cb.select(m_newSelectionIndex);
	}
	private void doEdit(int selectionIndex, List<KeyLabelPair> list)
	{
		// Items are cleared on the widget but added through the viewer, so getElementAt returns
		// KeyLabelPair objects when the next edit snapshots them.
		m_cb.removeAll();
		for(int i=0;i<list.size();i++)
		{
			m_cv.add(list.get(i));
		}
		// select without notifying the editor
		m_cb.removeSelectionListener(m_editor);
		m_cb.select(selectionIndex);
		m_cb.addSelectionListener(m_editor);
	}

	public void undo() throws CannotUndoException 
	{
		super.undo();				
		doEdit(m_oldSelectionIndex,m_oldList);
	}
	public void redo() throws CannotUndoException 
	{
		super.redo();				
		doEdit(m_newSelectionIndex, m_newList);
		m_editor.setActivePage(m_tab);
	}	
}
