package com.novell.prov.ptedit;

import com.novell.prov.common.ui.widgets.TwoList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * Base class for undo edits made to the twolist control.
 * 
 * @see PTEditor
 * @see IPTEditConstants
 *
 */
abstract class PTTwoListControlEditBase extends AbstractUndoableEdit implements IPTEditConstants {
    // fields for twolist
    PTEditor m_editor;
    int m_tab;
    TwoList m_twoList;
    int m_direction;
    Object m_item;
    
    /**
     * Create a base edit object.
     */
	public PTTwoListControlEditBase (PTEditor editor, int tab, TwoList twoList, Object item, int direction ) 
	{
        m_editor = editor;
        m_tab  = tab;
        m_item = item;
        m_direction = direction;
        m_twoList = twoList;
	}

	public abstract String getPresentationName();
	protected abstract void saveData();
	
	public void undo() throws CannotUndoException
	{
		// super.undo() runs first; if the edit cannot be undone it throws before the list changes.
		super.undo ();
		// shift the item back in the opposite direction
		m_twoList.shift(m_direction == 0 ? 1 : 0, m_item, false);
		// Saved after the shift so the template matches the list, then the page is selected so the
		// change is visible.
		saveData ();
		m_editor.setActivePage(m_tab);
	}
	
	public void redo () throws CannotUndoException 
	{
		super.redo ();
		m_twoList.shift(m_direction, m_item, false);
		saveData ();
		m_editor.setActivePage(m_tab);
	}
	 
}
