/*
 * Hosts a single overview page in an Eclipse multi-page editor and keeps it in step with a
 * directory digest for the input's folder. init finds the folder that holds the editor input,
 * fetches that folder's DirectoryDigest and registers this editor as a listener for four object
 * types. createPages then builds the OverviewPage on the same digest, so init must run first.
 * Digest add, delete and change events go straight to the page while the editor is active or
 * visible; otherwise they are queued per type and replayed by activate or setVisible(true). Dirty
 * state comes only from the UndoManager. Its enablement callback fires PROP_DIRTY and refreshes
 * the undo/redo actions of the PRDOverviewContributor that registered itself through
 * setContributor.
 */
package com.novell.prov.prdedit;

import com.novell.prov.common.resources.IProvStorageEditorInput;
import com.novell.prov.common.resources.ProvFileEditorInput;
import com.novell.prov.common.ui.undo.UndoManager;
import com.novell.prov.edit.IProvEditor;
import com.novell.prov.edit.ProvEditorPartListener;
import com.novell.prov.edit.digest.DirectoryDigest;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.edit.digest.listeners.IDirectoryDigestListener;
import com.novell.prov.pal.digest.IDigestObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.UndoableEdit;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Multi-page editor showing the PRD overview page
 */
public class PRDOverview extends MultiPageEditorPart implements SelectionListener, ModifyListener, FocusListener, IProvEditor, IDirectoryDigestListener
{
	/**
	 * Set only by the contributor when it makes this the active editor. It is null until then, and
	 * updateActionStates checks for that.
	 */
	private PRDOverviewContributor m_contributor;

    /**
     * The only source of dirty state and of undo/redo; closePart sets it to null.
     */
    private UndoManager m_undoManager;
    
    private OverviewPage m_overviewPage;
    
    private IDirectoryDigest m_digest;
    
    private IPath m_folderPath;
    
    /**
     * While either this flag or m_visible is true, digest events reach the page at once. While
     * both are false, events are queued in the maps below.
     */
    private boolean m_active = false;
    
    private boolean m_visible = false;
    
    /**
     * Events waiting for delivery, keyed by digest type. The HashSet values merge duplicates, so
     * an object reported twice before a flush is replayed once.
     */
    private Map<String, Set<IDigestObject>> m_addedObjects = new HashMap<String, Set<IDigestObject>>();
    private Map<String, Set<IDigestObject>> m_deletedObjects = new HashMap<String, Set<IDigestObject>>();
    private Map<String, Set<IDigestObject>> m_changedObjects = new HashMap<String, Set<IDigestObject>>();
    
    public PRDOverview()
    {
        // The result is discarded; only the call's side effects matter here.
        ProvEditorPartListener.getProvEditorPartListener();
        
    	// The subclass hooks enablement updates, so each undo-state change refreshes the dirty
    	// flag and the contributor's actions.
    	m_undoManager = new UndoManager()
        {
			private static final long serialVersionUID = 3258134656569127220L;

			@Override
            protected void updateEnablementState()
            {
                updateActionStates();
            }
        };
    }

    void setContributor(PRDOverviewContributor contributor)
    {
        m_contributor = contributor;
    }

    void updateActionStates()
    {
    	// Notify dirty state change and refresh the contributor's undo/redo actions
    	firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
    	
    	// The contributor is attached only in PRDOverviewContributor.setActiveEditor, so undo
    	// changes that happen before that just skip the action refresh.
    	if (null != m_contributor)
    		m_contributor.updateActionStates();
    }

    /**
     * Activates one of the pages in this multi-page editor. If the page has an associated editor, the
     * editor is given focus.For a form page, a page containing a form is activated in the multi-page form editor.
     * If successful, this method causes the <code>pageChange</code> method to be called.
     * Setting the active page to an out-of-range page index does nothing. Also, nothing happens if the
     * given page is already active.
     * 
     * @param pageIndex page number (0 based)
     */

    @Override
    public void setActivePage(int pageIndex)
    {
        super.setActivePage(pageIndex);
    }

    /**
     *  Returns an adapter of the requested type, as provided by the superclass.
     */
    @Override
    public Object getAdapter(Class adapterType)
    {
        return super.getAdapter(adapterType);
    }

    private void createOverviewPage()
    {
        // Relies on m_digest, which init has already set. The page also receives this editor, and
        // its tab label is left empty.
        m_overviewPage = new OverviewPage(getContainer(), SWT.NONE, m_digest, this);
        int index = addPage(m_overviewPage);
        setPageText(index, ""); //$NON-NLS-1$
    }

    /**
     * Creates the pages of the multi-page editor.
     */
    @Override
    protected void createPages()
    {
        try 
        {
            // Create pages
            createOverviewPage();
            // Activate first one
            setActivePage(0);
            setFocus();
        }
        catch (Exception e)
        {
        	// A failure while building the page is printed and swallowed, so the editor still
        	// opens.
        	e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * Method declared on IEditorPart.
     */
    @Override
    public void dispose()
    {
        super.dispose();
    }

    private void loadData() throws Exception
    {
    }
    
	public void addEdit(UndoableEdit edit) {
		// Edits recorded here are what undo, redo, canUndo, canRedo and isDirty later consult.
		m_undoManager.addEdit(edit);
        
	}

    public UndoManager getUndoManager() {
        return m_undoManager;
	}
	
    public boolean isDirty() {
        // doSave marks the save point with fileSaved and then fires PROP_DIRTY, which makes the
        // workbench read this value again.
        return m_undoManager.isModified();
	}
	

	public void doSave(IProgressMonitor monitor) {
        // No content is written here and the monitor is ignored; saving only records the save
        // point in the undo manager.
        m_undoManager.fileSaved();
        updateActionStates();
	}
	
	public void doSaveAs() {
		// isSaveAsAllowed returns false, so the workbench does not normally offer Save As; if it
		// is called anyway, it acts like a plain save.
		doSave(null);
	}
	
	public void close(final boolean save) {
        Display display = getSite().getShell().getDisplay();
        // asyncExec defers the close to the UI thread's event loop. Callers on another thread, or
        // inside one of this editor's own callbacks, therefore do not close it in the middle of
        // that call.
        display.asyncExec(new Runnable()
        {
            public void run()
            {
                getSite().getPage().closeEditor(PRDOverview.this, save);
            }
        });
	}

    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
    	// mainInput may be replaced by a wrapper below, and the superclass receives whichever
    	// input results.
    	IEditorInput mainInput = input;
        if (mainInput instanceof IFileEditorInput)
        {
            IFile file = ((IFileEditorInput)mainInput).getFile();
            // The parent must be a folder. For a file placed directly under a project, the parent
            // is the project, so init fails and reports that path.
            IContainer container = file.getParent();

            // Sanity check
            if (!(container instanceof IFolder))
            {
                throw new PartInitException(
                        "Unsupported input container " //$NON-NLS-1$
                        + container.getFullPath().toOSString());
            }

            // The folder path, not the file, is what selects the digest below.
            m_folderPath = container.getFullPath();
            mainInput = new ProvFileEditorInput((IFileEditorInput)mainInput);
        }
        else if (mainInput instanceof IProvStorageEditorInput)
        {
            // Storage inputs supply their folder directly and are passed on without wrapping.
            m_folderPath = ((IProvStorageEditorInput)mainInput).getFolder().getFullPath();
        }
        else
        {
            throw new PartInitException("Invalid Input");
        }
        
        m_digest = DirectoryDigest.getInstance(m_folderPath);
        // closePart removes this listener using the same four type names, so the two lists must
        // stay identical.
        m_digest.addDirectoryDigestListener(this, "srvprvResource", "srvprvRequest", "srvprvWorkflow", 
        		"srvprvChoice");

        // The superclass init runs last, once the digest is ready, so createPages can rely on
        // m_digest.
        super.init(site, mainInput);
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

	public void widgetSelected(SelectionEvent e) {
		
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	public void focusGained(FocusEvent e) {
		
	}

	public void focusLost(FocusEvent e) {
		
	}

	public void modifyText(ModifyEvent e) {
		
	}

    /**
     * undo, redo, canUndo and canRedo are package-private hooks used by the contributor's undo and
     * redo actions and their enablement.
     */
    void undo()
    {
        m_undoManager.undo();
    }

    void redo()
    {
        m_undoManager.redo();
    }

    boolean canUndo()
    {
        return m_undoManager.canUndo();
    }

    boolean canRedo()
    {
        return m_undoManager.canRedo();
    }
	
	@Override
	public void activate() {
		// Setting the flag before the flush means events that arrive from now on go straight to
		// the page.
		m_active = true;
		updateOverviewPage();
	}

	/**
	 * Replays the queues in a fixed order: added, then deleted, then changed, whatever order the
	 * events arrived in. Each type's set is delivered in one call. It requires m_overviewPage to
	 * exist.
	 */
	private void updateOverviewPage() {
		if (m_addedObjects.size() > 0) {
			Set<String> keySet = m_addedObjects.keySet();
			Iterator<String> keys = keySet.iterator();
			while(keys.hasNext()) {
				String type = keys.next();
				m_overviewPage.objectsAdded(m_addedObjects.get(type), type);
			}
			// The map is cleared after the loop rather than inside it, so it is never modified
			// while its key iterator is in use.
			m_addedObjects.clear();
		}
	    
		if (m_deletedObjects.size() > 0) {
			Set<String> keySet = m_deletedObjects.keySet();
			Iterator<String> keys = keySet.iterator();
			while(keys.hasNext()) {
				String type = keys.next();
				m_overviewPage.objectsDeleted(m_deletedObjects.get(type), type);
			}
			m_deletedObjects.clear();
		}
	    
		if (m_changedObjects.size() > 0) {
			Set<String> keySet = m_changedObjects.keySet();
			Iterator<String> keys = keySet.iterator();
			while(keys.hasNext()) {
				String type = keys.next();
				m_overviewPage.objectsChanged(m_changedObjects.get(type), type);
			}
			m_changedObjects.clear();
		}
	}
	
	@Override
	public void deactivate() {
		// Only the active flag drops; if the editor is still visible, events keep going straight
		// to the page.
		m_active = false;
	}

	@Override
	public void closePart() {
        // Unregisters with the same types used in init. The assignments that follow drop all
        // references, so undo, dirty and digest callbacks must not reach this editor after this
        // point.
        m_digest.removeDirectoryDigestListener(this, "srvprvResource", "srvprvRequest", "srvprvWorkflow", 
        		"srvprvChoice");
        m_digest = null;
        m_contributor = null;
        m_folderPath = null;
        m_overviewPage = null;
        m_undoManager = null;
	}

	@Override
	public void objectsAdded(Set<IDigestObject> objects, String type) {
		// Events are forwarded now while the editor is active or visible; otherwise they are
		// merged into the queue for their type, whose set is created on first use.
		if (m_active || m_visible) {
			m_overviewPage.objectsAdded(objects, type);
		}
		else {
			// Example: while the editor is inactive and hidden, add batches {a,b} and then {b,c}
			// of one type leave {a,b,c} in that type's queue. That set is delivered in one call on
			// activation.
			Set<IDigestObject> addedObjects = m_addedObjects.get(type);
		    if (addedObjects == null) {
		        addedObjects = new HashSet<IDigestObject>();
		        m_addedObjects.put(type, addedObjects);
		    }
		    addedObjects.addAll(objects);
		}
	}

	@Override
	public void objectsDeleted(Set<IDigestObject> objects, String type) {
		// Same forward-or-queue rule as objectsAdded, using the deleted queue.
		if (m_active || m_visible) {
			m_overviewPage.objectsDeleted(objects, type);
		}
		else {
			Set<IDigestObject> deletedObjects = m_deletedObjects.get(type);
		    if (deletedObjects == null) {
		        deletedObjects = new HashSet<IDigestObject>();
		        m_deletedObjects.put(type, deletedObjects);
		    }
		    deletedObjects.addAll(objects);
		}
	}

	@Override
	public void objectsChanged(Set<IDigestObject> objects, String type) {
		// Same forward-or-queue rule as objectsAdded, using the changed queue.
		if (m_active || m_visible) {
			m_overviewPage.objectsChanged(objects, type);
		}
		else {
			Set<IDigestObject> changedObjects = m_changedObjects.get(type);
		    if (changedObjects == null) {
		    	changedObjects = new HashSet<IDigestObject>();
		    	m_changedObjects.put(type, changedObjects);
		    }
		    changedObjects.addAll(objects);
		}

	}

	@Override
	public void setVisible(boolean isVisible) {
	    m_visible = isVisible;
	    // Only becoming visible triggers a flush; hiding just stops direct delivery, unless the
	    // editor is still active.
	    if (m_visible) {
	    	updateOverviewPage();
	    }
	}
}
