package com.novell.prov.common.ui.undo;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Stand-in for the maker's absent undo manager: a Swing UndoManager that can group the edits added
 * between {@link #beginCompoundEdit()} and {@link #endCompoundEdit()} into one undo step (a group
 * without significant edits records nothing) and remembers the point of the history at which the
 * file was saved ({@link #fileSaved()}, {@link #isModified()}). An open group counts as a step still
 * to be recorded: undo, redo and fileSaved close it first. After each change of its state it calls
 * {@link #updateEnablementState()}.
 */
public class UndoManager extends javax.swing.undo.UndoManager {
	private static final long serialVersionUID = 6815414437283146593L;

	/**
	 * The open group, or null.
	 */
	private CompoundEdit m_compoundEdit;

	/**
	 * The edit that undo would have reverted when the file was saved; null for none.
	 */
	private UndoableEdit m_savedEdit;

	public UndoManager() {
	}

	/**
	 * Records an edit, into the open group if there is one.
	 */
	public boolean addEdit(UndoableEdit edit) {
		boolean added = m_compoundEdit != null ? m_compoundEdit.addEdit(edit) : super.addEdit(edit);
		updateEnablementState();
		return added;
	}

	/**
	 * Opens a group for the edits that follow, closing an open one first.
	 */
	public void beginCompoundEdit() {
		endCompoundEdit();
		m_compoundEdit = new CompoundEdit();
		updateEnablementState();
	}

	/**
	 * Closes the open group, if any, and records it as one step when it holds a significant edit.
	 */
	public void endCompoundEdit() {
		if (m_compoundEdit == null) {
			return;
		}
		CompoundEdit group = m_compoundEdit;
		m_compoundEdit = null;
		group.end();
		if (group.isSignificant()) {
			super.addEdit(group);
		}
		updateEnablementState();
	}

	public boolean inCompoundEdit() {
		return m_compoundEdit != null;
	}

	public void undo() {
		endCompoundEdit();
		super.undo();
		updateEnablementState();
	}

	public void redo() {
		endCompoundEdit();
		super.redo();
		updateEnablementState();
	}

	public boolean canUndo() {
		return (m_compoundEdit != null && m_compoundEdit.isSignificant()) || super.canUndo();
	}

	public boolean canRedo() {
		return (m_compoundEdit == null || !m_compoundEdit.isSignificant()) && super.canRedo();
	}

	/**
	 * Drops the history and the open group.
	 */
	public void discardAllEdits() {
		m_compoundEdit = null;
		super.discardAllEdits();
		updateEnablementState();
	}

	/**
	 * Marks the current point of the history as the saved state of the file.
	 */
	public void fileSaved() {
		endCompoundEdit();
		m_savedEdit = editToBeUndone();
		updateEnablementState();
	}

	/**
	 * True when the history stands elsewhere than at the last save (at its start before any save), or
	 * an open group holds an edit.
	 */
	public boolean isModified() {
		return (m_compoundEdit != null && m_compoundEdit.isSignificant()) || editToBeUndone() != m_savedEdit;
	}

	/**
	 * Called after each change of the history, the open group or the save point; does nothing here.
	 */
	protected void updateEnablementState() {
	}
}
