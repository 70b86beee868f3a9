/*
 * Routes the workbench's global edit commands to the active ProvEditor. Undo, redo, cut, copy and
 * paste are this class's own actions, created once in the constructor and kept in m_actionMap;
 * each run() delegates to whichever editor is active at that moment. Delete, select all, find and
 * bookmark instead come from the active page when it is a text editor, and are cleared otherwise.
 * setActiveEditor must come before updateActionStates, which reads the active editor without a
 * null check.
 */
package com.novell.prov.edit;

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
 * Manages the installation/deinstallation of global actions for multi-page editors.
 */

public class ProvEditContributor extends MultiPageEditorActionBarContributor
{

	private ProvEditor 			m_activeEditorPart;
	/**
	 * Keyed by the text-editor action ids; createActions fills all five keys, so lookups in
	 * setActivePage and updateActionStates always find an action.
	 */
	private HashMap<String, Action>   m_actionMap = new HashMap<String, Action>();	

	/**
	 * constructor
	 */
	public ProvEditContributor()
	{
		super();
		createActions();
	}
	
	/**
	 * A null editor yields a null handler, which clears that global command for a page that is not
	 * a text editor.
	 */
	protected IAction getAction( ITextEditor editor, String actionID )
	{
		return (editor == null ? null : editor.getAction(actionID));
	}

	public void contributeToMenu(IMenuManager manager) 
	{
		// nothing to do here
	}
	
	public void contributeToToolBar(IToolBarManager manager) 
	{
		// no toolbar for now
	}
	
	public void setActiveEditor(IEditorPart part) 
	{
		// Same part again: skip re-registration and handler rebinding.
		if( m_activeEditorPart == part )
			return;
		// The cast means only ProvEditor parts may be handed to this contributor.
		m_activeEditorPart = (ProvEditor) part;
		m_activeEditorPart.setContributor( this );		
		// Passes the editor itself as the page so the handlers are bound at once.
		setActivePage(m_activeEditorPart);
	}
	
	public void setActivePage(IEditorPart part) 
	{
		IActionBars actionBars = getActionBars();
		// Action bars can be absent before the contributor is initialized; nothing is bound then.
		if( null != actionBars ){
			ITextEditor editor = part instanceof ITextEditor ? (ITextEditor) part : null;
			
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
			
			actionBars.setGlobalActionHandler(
				ActionFactory.DELETE.getId(),		
				getAction( editor,ITextEditorActionConstants.DELETE));
			
			actionBars.setGlobalActionHandler(
				ActionFactory.SELECT_ALL.getId(),
				getAction( editor, ITextEditorActionConstants.SELECT_ALL ));
			
			actionBars.setGlobalActionHandler(
				ActionFactory.FIND.getId(),
				getAction( editor, ITextEditorActionConstants.FIND ));
			
			// add the bookmark item
			actionBars.setGlobalActionHandler( 
				IDEActionFactory.BOOKMARK.getId(),
				getAction( editor, IDEActionFactory.BOOKMARK.getId() ) );
			// Pushes the new handlers to menus and toolbars.
			actionBars.updateActionBars();
		}
	}
	
	/**
	 * Enables each shared action from the matching can-query of the active editor; called after
	 * state changes, which ProvEditor can trigger since it holds this contributor.
	 */
	void updateActionStates()
	{
		m_actionMap.keySet().iterator();
		
		Action a;
		a = m_actionMap.get( ITextEditorActionConstants.UNDO );
		a.setEnabled( m_activeEditorPart.canUndo() );
		a = m_actionMap.get( ITextEditorActionConstants.REDO );
		a.setEnabled( m_activeEditorPart.canRedo() );
		a = m_actionMap.get( ITextEditorActionConstants.CUT );
		a.setEnabled( m_activeEditorPart.canCut() );
		a = m_actionMap.get( ITextEditorActionConstants.COPY );
		a.setEnabled( m_activeEditorPart.canCopy() );
		a = m_actionMap.get( ITextEditorActionConstants.PASTE );
		a.setEnabled( m_activeEditorPart.canPaste() );
	}

	private void createActions()
	{
		Action a;
		a = new Action() {
			public void run() { m_activeEditorPart.undo(); }};
		a.setText( ProvEditRsrc.undo );
		// Actions start disabled until updateActionStates reports what the editor allows.
		a.setEnabled( false );
		a.setToolTipText( ProvEditRsrc.undo_tooltip );
		// Shared workbench images supply both the normal and the disabled icon; this needs a
		// running workbench when the contributor is built.
		ISharedImages workbenchImages = PlatformUI.getWorkbench().getSharedImages();
		a.setImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO));
		a.setDisabledImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO_DISABLED));
		m_actionMap.put( ITextEditorActionConstants.UNDO, a );
		
		a = new Action() {
			public void run() { m_activeEditorPart.redo(); }};
		a.setText( ProvEditRsrc.redo );
		a.setToolTipText( ProvEditRsrc.redo_tooltip );
		a.setEnabled(false);
		a.setImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
		a.setDisabledImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_REDO_DISABLED));
		m_actionMap.put( ITextEditorActionConstants.REDO, a );
		
		a = new Action() 
		{
			public void run()
			{
				m_activeEditorPart.cut();
			}};
		a.setText( ProvEditRsrc.cut );
		a.setToolTipText( ProvEditRsrc.cut_tooltip );
		a.setEnabled( false );
		a.setImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
		a.setDisabledImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
		m_actionMap.put( ITextEditorActionConstants.CUT, a );
	
		
		a = new Action() 
		{
			public void run()
			{
				m_activeEditorPart.copy();
			}};
		a.setText( ProvEditRsrc.copy );
		a.setToolTipText( ProvEditRsrc.copy_tooltip );
		a.setEnabled( false );
		a.setImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		a.setDisabledImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
		m_actionMap.put( ITextEditorActionConstants.COPY, a );

		a = new Action() 
		{
			public void run()
			{
				m_activeEditorPart.paste();
			}};
		a.setText( ProvEditRsrc.paste );
		a.setToolTipText( ProvEditRsrc.paste_tooltip );
		a.setEnabled( false );
		a.setImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		a.setDisabledImageDescriptor(
			workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
		m_actionMap.put( ITextEditorActionConstants.PASTE, a );
	}
}
