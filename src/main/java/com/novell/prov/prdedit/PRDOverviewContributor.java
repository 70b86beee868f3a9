/*
 * Supplies the undo and redo actions for PRDOverview editors and binds the workbench's global edit
 * handlers while such an editor is active. The constructor builds both actions once, disabled.
 * Their run methods call undo or redo on whichever editor is current at the moment they run.
 * setActiveEditor records the editor, hands it this contributor so that its undo manager can call
 * updateActionStates, and then rebinds the global handlers. Enablement is read from the editor's
 * canUndo and canRedo each time the editor reports a change.
 */
package com.novell.prov.prdedit;

import com.novell.prov.edit.ProvEditRsrc;

import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Manages the undo/redo actions for the PRD overview editor
 */
public class PRDOverviewContributor extends MultiPageEditorActionBarContributor {

	/**
	 * Must be a PRDOverview; only setActiveEditor assigns it.
	 */
	private PRDOverview m_activeEditorPart;

	/**
	 * Only the UNDO and REDO keys are ever stored, so lookups for any other key return null.
	 */
	private HashMap<String, Action> m_actionMap = new HashMap<String, Action>();
	
    public PRDOverviewContributor()
    {
        super();
        createActions();
    }
    
    protected IAction getAction(ITextEditor editor, String actionID)
    {
        // A null editor, meaning a part that is not an ITextEditor, yields a null handler.
        return (editor == null ? null : editor.getAction(actionID));
    }

    @Override
    public void contributeToMenu(IMenuManager manager) 
    {

    }

    @Override
    public void contributeToToolBar(IToolBarManager manager) 
    {

    }

    /* Remembers the active PRD overview editor and registers this contributor with it
     */
    @Override
    public void setActiveEditor(IEditorPart part) {
    	
        // When the same part arrives again, there is nothing to rebind.
        if (m_activeEditorPart == part) {
        	return;
        }
        // The cast throws ClassCastException for any other editor type.
        m_activeEditorPart = (PRDOverview) part;
        // Registering this contributor lets the editor's later undo-state changes reach
        // updateActionStates.
        m_activeEditorPart.setContributor(this);
        setActivePage(m_activeEditorPart);
    }

    /**
     * Sets the active page.  Registers the global action handlers
     * (undo, redo, cut, copy, paste, delete, select all, find, bookmark)
     * for the given page and updates the action bars.
     * 
     * @param part (pageObject, an editor)
     */
    public void setActivePage(IEditorPart part) {
        IActionBars actionBars = getActionBars();
        if (actionBars != null) {

            ITextEditor editor = null;
            if (part instanceof ITextEditor) {
                editor = (ITextEditor)part;
            }

            // Undo and redo always get this contributor's own actions. Cut, copy and paste look up
            // keys the map never holds, so their handlers are set to null.
            actionBars.setGlobalActionHandler(
                ActionFactory.UNDO.getId(),
                m_actionMap.get(ITextEditorActionConstants.UNDO));
            actionBars.setGlobalActionHandler(
                ActionFactory.REDO.getId(),
                m_actionMap.get(ITextEditorActionConstants.REDO));
            actionBars.setGlobalActionHandler(
                ActionFactory.CUT.getId(),
                m_actionMap.get(ITextEditorActionConstants.CUT));
            actionBars.setGlobalActionHandler(
                    ActionFactory.COPY.getId(),
                    m_actionMap.get(ITextEditorActionConstants.COPY));
            actionBars.setGlobalActionHandler(
                    ActionFactory.PASTE.getId(),
                    m_actionMap.get(ITextEditorActionConstants.PASTE));
            // These four handlers come from the part only when it is an ITextEditor; otherwise
            // they are set to null.
            actionBars.setGlobalActionHandler(
                ActionFactory.DELETE.getId(),
                getAction(editor, ITextEditorActionConstants.DELETE));
            actionBars.setGlobalActionHandler(
                ActionFactory.SELECT_ALL.getId(),
                getAction(editor, ITextEditorActionConstants.SELECT_ALL));
            actionBars.setGlobalActionHandler(
                ActionFactory.FIND.getId(),
                getAction(editor, ITextEditorActionConstants.FIND));
            actionBars.setGlobalActionHandler(
                IDEActionFactory.BOOKMARK.getId(),
                getAction(editor, IDEActionFactory.BOOKMARK.getId()));
            // Pushes the new handler bindings out to the menus and toolbars.
            actionBars.updateActionBars();
        }
    }
    
    void updateActionStates()
    {
        // m_activeEditorPart cannot be null here: the editor calls this only after setActiveEditor
        // has assigned it and passed this contributor in.
        m_actionMap.get(ITextEditorActionConstants.UNDO).setEnabled(m_activeEditorPart.canUndo());
        m_actionMap.get(ITextEditorActionConstants.REDO).setEnabled(m_activeEditorPart.canRedo());
    }

    private void createActions()
    {
        Action undoAction = new Action()
        {
            public void run()
            {
            	// The field is read at run time, so the action works on the editor that is active
            	// when it is invoked, not the one active when the action was created.
            	m_activeEditorPart.undo();
            }
        };
        
        undoAction.setText(ProvEditRsrc.undo);
        // Stays disabled until the first updateActionStates call.
        undoAction.setEnabled(false);
        undoAction.setToolTipText(ProvEditRsrc.undo_tooltip);
        
        ISharedImages workbenchImages = PlatformUI.getWorkbench().getSharedImages();
        undoAction.setImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO));
        undoAction.setDisabledImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO_DISABLED));
        
        
        m_actionMap.put(ITextEditorActionConstants.UNDO, undoAction);


        Action redoAction = new Action()
        {
            public void run()
            {
            	// Like undo, this acts on the editor that is current when the action runs.
            	m_activeEditorPart.redo();
            }
        };
        
        redoAction.setText(ProvEditRsrc.redo);
        redoAction.setToolTipText(ProvEditRsrc.redo_tooltip);
        redoAction.setEnabled(false);
        
        redoAction.setImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
        redoAction.setDisabledImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_REDO_DISABLED));
        
        m_actionMap.put(ITextEditorActionConstants.REDO, redoAction);
    }
}
