package com.novell.prov.edit;

import com.novell.core.checker.model.IProjectCheckerEditor;
import com.novell.core.util.NLS;
import com.novell.prov.common.resources.IProvStorageEditorInput;
import com.novell.prov.common.resources.ProvFileEditorInput;
import com.novell.prov.common.ui.undo.UndoManager;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.digest.DirModelHelper;
import com.novell.prov.edit.digest.DirectoryDigest;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.internal.digest.IProvDigestMgr;
import com.novell.prov.pal.save.ISaveableProvObject;
import com.novell.prov.pal.util.ProvLocaleUtil;
import com.novell.prov.pal.util.ProvUtil;
import com.novell.prov.undo.CheckBoxControlEdit;
import com.novell.prov.undo.ComboControlEdit;
import com.novell.prov.undo.EditableComboControlEdit;
import com.novell.prov.undo.TextControlEdit;
import com.novell.prov.undo.TwoValueTextControlEdit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.UndoableEdit;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * ProvEditor is the base class for all Provisioning documents
 * 
 * 
 */
public abstract class ProvEditor extends MultiPageEditorPart implements 
SelectionListener, ModifyListener, FocusListener, IProvEditor, IProjectCheckerEditor {

	// state of the loaded document:

	//cache a reference to the digest here
	protected IDirectoryDigest m_digest;
	protected DirModelHelper m_dirModelHelper;

	// cache a reference to the Actions object
	protected ProvEditContributor m_contributor;
	// folder location where the document is stored
	protected IPath m_folderPath;
	// folder resource holding the document
	protected IFolder m_folder;

	// document model
	private Document m_model;  // use getModel()
	//  END STATE OF LOADED DOCUMENT
	
	// map of text fields to their underlying Xpath
	protected HashMap<Text, String> m_textMap = new HashMap<Text, String>();
	
	// map of text fields to a second Xpath
	protected HashMap<Text, String> m_textMap2 = new HashMap<Text, String>();
	// map of combos to their underlying Xpath and data prefix
	protected HashMap<Combo, String[]> m_comboMap = new HashMap<Combo, String[]>();
	// map of combos to their underlying combo viewer
	protected HashMap<Combo, ComboViewer> m_comboViewerMap = new HashMap<Combo, ComboViewer>();
	// map of checkboxes to their underlying Xpath
	protected HashMap<Button, String> m_checkboxMap = new HashMap<Button, String>();
	// checkboxes that have the opposite Xpath value
	protected List<Button> m_flippedCheckBoxes = new ArrayList<Button>();
	// List of Controls for each tab
	protected List<List<Control>> m_tabList = new ArrayList<List<Control>>();
	
	// the Undo Manager to use
	protected UndoManager m_undoManager;
	
	// the control that has focus
	protected Control m_currentControl;
	
	/**
	 * Constructor for ProvEditor
	 */
	public ProvEditor()
	{
		super();
		// initialize the part listener
		ProvEditorPartListener.getProvEditorPartListener();
	    // Undo and redo change the dirty state, so the manager reports enablement changes through
	    // updateActionStates, which fires PROP_DIRTY and refreshes the contributor's actions.
	    m_undoManager = new UndoManager() {
	        private static final long serialVersionUID = 3907211550623085878L;

	        @Override
	        protected void updateEnablementState() {
	            ProvEditor.this.updateActionStates();
	        }
	    };
	    // init list of tab controls
	    for (int x = 0; x < 4; x++)
	    {
	    	// Exactly four tab lists are created, so the tab argument of the create methods must
	    	// be 0 to 3; the asserts check only the upper bound and only when assertions are
	    	// enabled.
	    	m_tabList.add(new ArrayList<Control>());
	    }
	}

	/**
	 * getDigest
	 * 
	 * @return the Directory Digest for this project
	 * 
	 */
	public IDirectoryDigest getDigest()
	{
		if (m_digest == null)
		{
			// The digest is looked up by m_folderPath, which init sets, so this must not run
			// before init.
			m_digest = DirectoryDigest.getInstance(m_folderPath);
		}
    	return m_digest;
	}

	/**
	 * getModelHelper
	 * 
	 * @return the Directory Model Helper for this project
	 * 
	 */
	public DirModelHelper getModelHelper()
	{
		if (m_dirModelHelper == null)
		{
			m_dirModelHelper = getDigest().getDirModelHelper();
		}
    	return m_dirModelHelper;
	}

	
	/**
	 * @return Document model, not to be modified
	 */
	public Document getModel() 
	{
		return m_model;
	}

	/**
	 * getFolder
	 * 
	 * @return the folder where the document is store
	 * 
	 */
	public IFolder getFolder()
	{
		return m_folder;
	}

	/**
	 * getFolderPath
	 * 
	 * @return the folder path where the document is store
	 * 
	 */
	public IPath getFolderPath()
	{
		return m_folderPath;
	}

	
	/**
	 * Sets the model.
	 */
	protected void setModel(Document aDoc)
	{
		m_model = aDoc;
	}

	/**
	 * Sets the contributor.
	 */
	void setContributor(ProvEditContributor c)
	{
		m_contributor = c;
	}

	/**
	 * updateActionStates
	 * Update the actions after a change of selection.
	 */
	protected void updateActionStates()
	{
	   	// notifies the environment that the receiver's dirty state has changed
        firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
		if (m_contributor != null)
			m_contributor.updateActionStates();
	}

	/**
	 * setActivePage
	 * 
	 * Selects the indicated page.
	 * @param pageIndex the index of the page to be activated
	 *
	 */
	@Override
  public void setActivePage(int pageIndex)
	{
		// MultiPageEditorPart cannot select a page before any page exists, so the call is skipped
		// while the editor has none.
		if (getPageCount() > 0) 
		{
			super.setActivePage(pageIndex);
		}
	}

	/**
	 * throwInvalidDocumentException
	 * convenience method used to construct and throw an InvalidDocumentException
	 * 
	 * @param xpath the xpath to use for search
	 * 
	 */
	public void throwInvalidDocumentException(String xpath) throws InvalidDocumentException
	{
		IFile file = ((IFileEditorInput)getEditorInput().getPersistable()).getFile();
		System.out.println(NLS.bind(ProvEditRsrc.err_invalid_document, file.getName(), xpath));
		// This method always throws, so callers can treat the node as non-null after calling it.
		throw new InvalidDocumentException(NLS.bind(ProvEditRsrc.err_invalid_document, file.getName(), xpath));
	}

	/**
	 * Returns the adapter.
	 */
	@Override
  public Object getAdapter(Class required) {
		return super.getAdapter(required);
	}

	/**
	 * Disposes the editor, executed when a the editor is closed
	 */
	@Override
	public void dispose() {
		if (m_undoManager != null) {
			m_undoManager = null;
		}
		m_model=null;
		m_digest=null;
		m_dirModelHelper=null;
		m_contributor=null;
		m_folderPath=null;
		m_folder=null;
		m_textMap=null;
		m_textMap2=null;
		m_comboMap=null;
		m_comboViewerMap=null;
		m_checkboxMap=null;
		m_flippedCheckBoxes=null;
		m_tabList=null;
		m_currentControl=null;
		// The fields are cleared before super.dispose. Nothing that reads them, such as isDirty or
		// addEdit, may run after this.
		super.dispose();
	}

	/**
	 * addEdit
	 * Add an edit the Undo Manager
	 */
	public void addEdit(UndoableEdit edit)
	{
		m_undoManager.addEdit(edit);
	}

	/**
	 * @return undo manager
	 */
	public UndoManager getUndoManager()
	{
		return m_undoManager;
	}

	/**
	 * @return TRUE if the model has unsaved changes
	 */
	public boolean isDirty()
	{
	    // The dirty state comes only from the undo manager. fileSaved clears it and
	    // discardAllEdits resets the history.
	    return m_undoManager.isModified();
	}

    // abstract methods that must be implemented by the concrete class
	protected abstract String getProvSystemType();
	protected abstract String getIdentifier();
	protected abstract Map<String, String> getDisplayNames();
	protected abstract Map<String, String> getDescriptions();

	// method that may be over-ridden for specific category
	protected String getCategoryKeys() { return null; }
	
	/**
	 * Initializes the provisioning editor from the given input.
	 * 
	 * @param site the site for the new editor
	 * @param input the  editor input object
	 */
	public void init(IEditorSite site, IEditorInput input)
	throws PartInitException 
	{
		Object o = input;
		if (o instanceof IFileEditorInput)
		{
			// File input is accepted only when the file's parent is a folder; a file directly
			// under a project is rejected.
			IContainer container = ((IFileEditorInput)o).getFile().getParent();
			if (container instanceof IFolder)
			{
				m_folderPath = container.getFullPath();
				m_folder = (IFolder)container;
			}
			else
				throw new PartInitException("Unsupported input container " + container.getFullPath().toOSString());
			
			if(o instanceof FileEditorInput) {
				// A plain FileEditorInput is wrapped, so the workbench part holds a
				// ProvFileEditorInput from here on.
				o = new ProvFileEditorInput((FileEditorInput)o);
			}
		}
		else if (o instanceof IProvStorageEditorInput)
		{
            IProvStorageEditorInput provInput = (IProvStorageEditorInput)o;
            // Storage input sets only the path; m_folder stays null, so getProjectName returns
            // null and the provisioning manager lookup in doSave gets a null folder.
            m_folderPath = provInput.getFolder().getFullPath();
        }
		else
		{
            throw new PartInitException("Invalid Input");
        }
		super.init(site, (IEditorInput)o);
	}

	/**
	 * loads the xml document model from the file
	 * @throws Exception 
	 */
	protected void loadDocument() throws Exception {
		// This assumes the input's persistable form is an IFileEditorInput; the same cast appears
		// in doSave, doSaveAs and throwInvalidDocumentException.
		IFile file = ((IFileEditorInput)getEditorInput().getPersistable()).getFile();
		setProvPartName(file);
		// With force set to true, the contents are read even when the resource is out of sync with
		// the file system.
		InputStream in = file.getContents(true);
		try {
	        m_model = DOMHelper.createDocument(in, ProvEntityResolver.getResolver());
		}
		finally
		{
			// The stream is closed even when parsing fails.
			if (in != null)
				in.close();
		}
	}

	/**
	 * Saves the editor's document.
	 */
	public void doSave(IProgressMonitor monitor) {
		IFile file = ((IFileEditorInput)getEditorInput().getPersistable()).getFile();
		setProvPartName(file);
		ISaveableProvObject saveable = new ProvSaveable(
				this.getProvSystemType(), this.getIdentifier(), this.getDisplayNames(), this.getDescriptions(), this.m_model);
		List<String> keys = DirModelHelper.getCategoryKeyList(this.getCategoryKeys());
		saveable.setKeys(keys);
		IPath path = file.getFullPath();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();        		
		// The folder comes from the file's own path, not from m_folder. For example,
		// /proj/req/a.xml gives /proj/req, which follows the new file after doSaveAs.
		IFolder folder = workspace.getRoot().getFolder(path.removeLastSegments(1));
		saveable.setFolder(folder);

		try {
			if( m_model != null )
			{
				// check if provisioning manager exists for this folder
				IProvMgr lProvMgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(m_folder);
				if( lProvMgr != null )				
				{
					IProvDigestMgr lDigestMgr = lProvMgr.getDigestMgr();
					if(lDigestMgr != null) {
						// The digest object is looked up first under the request map key, then
						// under the bare identifier. Its read-only and protected flags carry over
						// to the saved object.
						String mapKey = ProvUtil.RequestMapKey(getIdentifier());
						IDigestObject dObj = lDigestMgr.objectForName("srvprvRequest",mapKey);
						if (dObj == null) {
							dObj = lDigestMgr.objectForName("srvprvRequest",getIdentifier());
						}
						if (dObj != null) {
							saveable.setReadOnly(dObj.isReadOnly());
							saveable.setProtected(dObj.isProtected());
						}
					}
				}
			}
			m_digest.save(saveable);
        } catch (Exception ex) {
			// Failures are shown to the user and logged rather than thrown; the editor stays dirty.
			ProveditPlugin.showAndLogException(ex, getEditorSite().getShell());
			return;
        }
		// mark the file as saved
        m_undoManager.fileSaved();
        // Fires PROP_DIRTY, so the workbench sees the state that fileSaved has just reset.
        updateActionStates();
	}

	/**
	 * Saves the document under another name.
	 */
	public void doSaveAs() 
	{
		IFile orig = ((IFileEditorInput)getEditorInput().getPersistable()).getFile();
		IWorkbenchWindow dw= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        SaveAsDialog sad = new SaveAsDialog(dw.getShell());
        sad.setOriginalFile(orig);
		if( sad.open() == Dialog.CANCEL ) return;

		IPath path = sad.getResult();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();        		
        IFile file = workspace.getRoot().getFile(path);
        IEditorInput newInput = new FileEditorInput(file);
        // The new input is a plain FileEditorInput and is not wrapped as init does.
        setInput(newInput);
		// make sure we compute the new identifier before doing the save
        updateIdentifier();
        
        // reinitialize the undo manager
		m_undoManager.discardAllEdits();
		doSave(null);
	}

	/**
	 * setProvPartName - display name, identifier or file name
	 * @param aFile
	 */
	protected void setProvPartName(IFile aFile)
	{
		String lsDisplay = null;
	    // Fallback order: the display name for the designer locale if it is not blank, then the
	    // identifier, then the file name. An empty identifier is still used as is. When all are
	    // null, the part name stays unchanged.
	    Map<String, String> displayNames = getDisplayNames();
		if( displayNames != null) 
		{
			lsDisplay = displayNames.get(ProvLocaleUtil.getDesignerLocale());
		}

		if( (lsDisplay == null) || ("".equals(lsDisplay.trim()) ) )
		{
			lsDisplay = getIdentifier();
		}

		if( (lsDisplay == null && aFile != null) )
		{
			lsDisplay = aFile.getName();
		}

		if (lsDisplay != null)
			setPartName(lsDisplay);
	}

	/**
	 * updateIdentifier
	 * computes the Identifier for this file.
	 * This should be called as part of the save process
	 */
	protected void updateIdentifier()
	{
	}

	/**
	 * close
	 * closes this editor page
	 * @param save save changes before closing?
	 */
	public void close(final boolean save)
	{
		Display display = getSite().getShell().getDisplay();
		// Closing is deferred to a later turn of the UI thread, so this can be called from inside
		// this editor's own callbacks.
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				getSite().getPage().closeEditor(ProvEditor.this, save);
			}
		});
	}

	/**
	 * Do not do a save as.
	 * 
	 * @return <code>true</code> if Save As is allowed
	 */
	@Override
  public boolean isSaveAsAllowed() {
		// Returning false keeps the workbench from offering doSaveAs.
		return false;
	}

	/**
	 * createText
	 * create and load a new Text control with the given style
	 * 
	 * @param parent widget parent
	 * @param style window style
	 * @param xpath the xpath to search the model for
	 * 
	 * @return the new Text control
	 * 
	 */
	public Text createText(Composite parent, int style, String xpath, int tab) throws InvalidDocumentException 
	{
		return createText(parent, style, xpath, null, tab);
	}

	/**
	 * createText
	 * create and load a new Text control with the given style
	 * 
	 * @param parent widget parent
	 * @param style window style
	 * @param xpath1 the xpath to search the model for
	 * @param xpath2 the xpath to support Undo
	 * 
	 * @return the new Text control
	 * 
	 */
	public Text createText(Composite parent, int style, String xpath1, String xpath2, int tab) throws InvalidDocumentException 
	{
		assert(tab < m_tabList.size());

		// The control is created and added to its tab before the model lookup, so it stays in the
		// tab list even when the lookup throws.
		Text t = new Text(parent, style);
		m_tabList.get(tab).add(t);
		Node n1 = DOMHelper.xpathSearch(getModel().getDocumentElement(), xpath1);
		// A missing xpath1 node throws nothing: the field starts empty but is still mapped to
		// xpath1. xpath2 is checked only when xpath1 exists.
		if (n1 != null) 
		{
			// handle special case for Undo
			if (xpath2 != null)
			{
				Node n2 = DOMHelper.xpathSearch(getModel().getDocumentElement(), xpath2);
				if (n2 == null)
					throwInvalidDocumentException(xpath2);
				m_textMap2.put(t, xpath2);
			}
			String text = DOMHelper.getText(n1);
			if (text != null)
			{
				t.setText(DOMHelper.getText(n1));
			}
		}
		// add this control to the text map
		m_textMap.put(t, xpath1);
		// add Text to listeners
		t.addFocusListener(this);
		t.addSelectionListener(this);
		t.addModifyListener(this);
		return t;
	}

	/**
	 * createCombo
	 * create and load a new Combo control with the given style
	 * 
	 * @param parent widget parent
	 * @param items list of key/label items to add to combo
	 * @param xpath the xpath to search the model for
	 * 
	 * @return the new Combo control
	 * 
	 */
	public ComboViewer createCombo(Composite parent, List<KeyLabelPair> items, String xpath, int tab) throws InvalidDocumentException 
	{
    	assert(items != null);
 		assert(tab < m_tabList.size());

		ComboViewer c = new ComboViewer(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		m_tabList.get(tab).add(c.getCombo());

		// get the current value from the xpath
		String nodeValue = null;
		if (xpath != null) {
			Node n = DOMHelper.xpathSearch(getModel().getDocumentElement(), xpath);
			if (n == null)
				this.throwInvalidDocumentException(xpath);
			// With a null xpath the combo shows no selection and its map entry holds a null xpath.
			nodeValue = DOMHelper.getText(n);
		}
		// add this control to the combo map
		String[] s = new String[2];
		s[0] = xpath;
		s[1] = "";
		m_comboMap.put(c.getCombo(), s);
		// add this combo to combo viewer map
		m_comboViewerMap.put(c.getCombo(), c);
		
		if (items != null)
		{
			for (int i = 0; i < items.size(); i++) {
				c.add(items.get(i));
				// When several items have the same key, the last one matched stays selected.
				if (items.get(i).getKey().equals(nodeValue)) {
					// Set the selection by index rather than text,
					// because more than one keyword can have the same
					// label
					c.getCombo().select(i);
				}
			}
		}
		// add Combo to listeners
		c.getCombo().addSelectionListener(this);
		return c;
	}

	/**
	 * createEditableCombo
	 * create and load a new Combo control which is editable
	 * 
	 * @param parent widget parent
	 * @param items list of key/label items to add to combo
	 * @param xpath the xpath to search the model for
	 * 
	 * @return the new Combo control
	 * 
	 */
	public ComboViewer createEditableCombo(Composite parent, List<KeyLabelPair> items, String xpath, int tab,
			String dataPrefix) throws InvalidDocumentException
	{
		return createEditableCombo(parent, items, xpath, tab, dataPrefix, false);
	}
	
	/**
	 * createEditableCombo
	 * create and load a new Combo control which is editable
	 * 
	 * @param parent widget parent
	 * @param items list of key/label items to add to combo
	 * @param xpath the xpath to search the model for
	 * 
	 * @param ignoreError - if set to TRUE, do not throw an exception
	 * 
	 * @return the new Combo control
	 * 
	 */
	public ComboViewer createEditableCombo(Composite parent, List<KeyLabelPair> items, String xpath, int tab,
			String dataPrefix, boolean ignoreError) throws InvalidDocumentException
	{
    	assert(items != null);
		assert(tab < m_tabList.size());

		boolean invalid = false;
		ComboViewer c = new ComboViewer(parent, SWT.DROP_DOWN);
		m_tabList.get(tab).add(c.getCombo());

		// get the node matching the xpath
		Node n = DOMHelper.xpathSearch(getModel().getDocumentElement(), xpath);
		// With ignoreError, a missing node leaves the combo with no items at all, not even the
		// given list.
		if (n == null) {
			if (ignoreError)
			{
				invalid = true;
			}
			else
			{
				this.throwInvalidDocumentException(xpath);
			}
		}
		if (dataPrefix == null)
			dataPrefix = "";
		// add this control to the combo map
		String[] s = new String[2];
		s[0] = xpath;
		s[1] = dataPrefix;
		m_comboMap.put(c.getCombo(), s);
		// add this combo to combo viewer map
		m_comboViewerMap.put(c.getCombo(), c);
		
		if (!invalid)
		{

			for (int i = 0; i < items.size(); i++) {
				c.add(items.get(i));
				if (items.get(i).getKey().equals(DOMHelper.getText(n))) {
					c.getCombo().select(i);
				}
			}

			// check for user entered value
			// for Combo values that aren't allowed, add the value to the list anyway
			// (a stored value without the data prefix is shown as it is)
			String value = DOMHelper.getText(n);
			if (value != null && value.startsWith(dataPrefix))
				value = value.substring(dataPrefix.length());
			if ((value != null) && (value.length() > 0)) {
				// Any non-empty stored value is added as an extra item and set as the combo text,
				// even when it already matched a listed key.
				c.add(value);
				c.getCombo().setText(value);
			}
		}
		// add Combo to listeners
		c.getCombo().addSelectionListener(this);
		c.getCombo().addModifyListener(this);
		return c;
	}

	/**
	 * createEditableComboString
	 * create and load a new Combo control of Strings which is editable
	 * 
	 * @param parent widget parent
	 * @param items array of String items to add to combo
	 * @param xpath the xpath to search the model for
	 * 
	 * @return the new Combo control
	 * 
	 */
	public ComboViewer createEditableComboString(Composite parent, List<String> items, String xpath, int tab,
			String dataPrefix) throws InvalidDocumentException
	{
		return createEditableComboString(parent, items, xpath, tab, dataPrefix, false);
	}
	
	/**
	 * createEditableComboString
	 * create and load a new Combo control of Strings which is editable
	 * 
	 * @param parent widget parent
	 * @param items array of String items to add to combo
	 * @param xpath the xpath to search the model for
	 * 
	 * @param ignoreError - if set to TRUE, do not throw an exception
	 * 
	 * @return the new Combo control
	 * 
	 */
	public ComboViewer createEditableComboString(Composite parent, List<String> items, String xpath, int tab,
			String dataPrefix, boolean ignoreError) throws InvalidDocumentException
	{
    	assert(items != null);
		assert(tab < m_tabList.size());

		boolean invalid = false;
		ComboViewer c = new ComboViewer(parent, SWT.DROP_DOWN);
		m_tabList.get(tab).add(c.getCombo());

		// get the node matching the xpath
		Node n = DOMHelper.xpathSearch(getModel().getDocumentElement(), xpath);
		if (n == null) {
			if (ignoreError)
			{
				invalid = true;
			}
			else
			{
				this.throwInvalidDocumentException(xpath);
			}
		}
		if (dataPrefix == null)
			dataPrefix = "";
		// add this control to the combo map
		String[] s = new String[2];
		s[0] = xpath;
		s[1] = dataPrefix;
		m_comboMap.put(c.getCombo(), s);
		// add this combo to combo viewer map
		m_comboViewerMap.put(c.getCombo(), c);
		if (!invalid)
		{
			for (int i = 0; i < items.size(); i++) {
				c.add(items.get(i));
				// Unlike createEditableCombo, items are compared with the full node text, prefix
				// included.
				if (items.get(i).equals(DOMHelper.getText(n))) {
					c.getCombo().select(i);
				}
			}

			// check for user entered value
			// for Combo values that aren't allowed, add the value to the list anyway
			// (a stored value without the data prefix is shown as it is)
			String value = DOMHelper.getText(n);
			if (value != null && value.startsWith(dataPrefix))
				value = value.substring(dataPrefix.length());
			if ((value != null)
					&& (value.length() > 0)) {
				c.add(value);
				c.getCombo().setText(value);
			}
		}
		// add Combo to listeners
		c.getCombo().addSelectionListener(this);
		c.getCombo().addModifyListener(this);
		return c;
	}

	/**
	 * createCheckBox
	 * create and load a new Checkbox control
	 * 
	 * @param parent widget parent
	 * @param xpath the xpath to search the model for
	 * @param style the SWT style for the Button
	 * 
	 * @return the new Button control
	 * 
	 */
	public Button createCheckBox(Composite parent, String xpath, int tab, int style) throws InvalidDocumentException 
	{
		return createCheckBox(parent, xpath, tab, false, style);
	}
	
	/**
	 * createCheckBox
	 * create and load a new Checkbox control
	 * 
	 * @param parent widget parent
	 * @param xpath the xpath to search the model for
	 * 
	 * @return the new Button control
	 * 
	 */
	public Button createCheckBox(Composite parent, String xpath, int tab) throws InvalidDocumentException 
	{
		return createCheckBox(parent, xpath, tab, false, SWT.CHECK);
	}

	/**
	 * createCheckBox
	 * create and load a new Checkbox control
	 * 
	 * @param parent widget parent
	 * @param xpath the xpath to search the model for
	 * @param flip if TRUE, use inverse of xpath value
	 * 
	 * @return the new Button control
	 * 
	 */
	public Button createCheckBox(Composite parent, String xpath, int tab, boolean flip) throws InvalidDocumentException 
	{
		return createCheckBox(parent, xpath, tab, flip, SWT.CHECK);
	}
	
	/**
	 * createCheckBox
	 * create and load a new Checkbox control
	 * 
	 * @param parent widget parent
	 * @param xpath the xpath to search the model for
	 * @param flip if TRUE, use inverse of xpath value
	 * @param style the SWT style for the Button
	 * 
	 * @return the new Button control
	 * 
	 */
	public Button createCheckBox(Composite parent, String xpath, int tab, boolean flip, int style) throws InvalidDocumentException 
	{
 		assert(tab < m_tabList.size());

		Button b = new Button(parent, style);
		m_tabList.get(tab).add(b);
		Node n = DOMHelper.xpathSearch(getModel().getDocumentElement(), xpath);
		if (n== null)
        {
			throwInvalidDocumentException(xpath);
        }
		String text = DOMHelper.getText(n);
		// is this flipped checkbox -- is the xpath value opposite our value
		if (flip)
			m_flippedCheckBoxes.add(b);

		if (text != null)
		{
			// take into account that the value for this checkbox may be opposite on disk value
			b.setSelection( flip ? !text.equals("true") : text.equals("true"));
		}
		else
		{
			// A node with no text shows unchecked, or checked for a flipped box.
			b.setSelection( flip ? true : false);			
		}
		// add the checkbox and its data to the map
		m_checkboxMap.put(b, xpath);
		// add Button to listeners
		b.addSelectionListener(this);
		return b;
	}

	/**
	 * getTab
	 * 
	 * @param c the control to find
	 * @return the tab index where this control is located, 
	 * or -1 if the control is not found
	 * 
	 */
	public int getTab(Control c) {
		// Returns -1 for a control created outside the create methods.
		for (int i = 0; i < m_tabList.size(); i++) {
			if (m_tabList.get(i).contains(c))
				return i;
		}
		return -1;
	}

	/**
	 * canCut indicates if cut is applicable to the current control
	 * @return TRUE if cut is applicable
	 */
	boolean canCut() {
		if ((m_currentControl != null) && (m_currentControl instanceof Text)) {
		    Text t = (Text)m_currentControl;
		    // Cut and copy also require the Text to be visible; paste does not check visibility.
		    if (!t.getVisible()) {
		        return false;
		    }
			return true;
		}
		return false;
	}

	/**
	 * canCopy indicates if copy is applicable to the current control
	 * @return TRUE if copy is applicable
	 */
	boolean canCopy() {
		if ((m_currentControl != null) && (m_currentControl instanceof Text)) {
		    Text t = (Text)m_currentControl;
            if (!t.getVisible()) {
                return false;
            }
			return true;
		}
		return false;
	}

	/**
	 * canPaste indicates if paste is applicable to the current control
	 * @return TRUE if paste is applicable
	 */
	boolean canPaste() {
		if ((m_currentControl != null) && (m_currentControl instanceof Text)) {
			return true;
		}
		return false;
	}

	/**
	 * cut
	 * copies selected text to the clipboard and removes the text from the control
	 */
	void cut() {
		((Text)m_currentControl).cut();
		// cut, copy and paste cast without checking, so they must be called only when the matching
		// canX method returned true.
		updateActionStates();
	}

	/**
	 * copy
	 * copies selected text to the clipboard
	 */
	void copy() {
		((Text)m_currentControl).copy();
		updateActionStates();
	}

	/**
	 * paste
	 * pastes text to the control from the clipboard
	 */
	void paste() {
		((Text)m_currentControl).paste();
		updateActionStates();
	}

	/**
	 * 
	 * @param b the control to identify
	 * @return TRUE if this box is handled
	 */
	protected boolean isCheckBoxHandled(Button b)
	{
		return m_checkboxMap.containsKey(b);
	}

	/**
	 * widgetSelected
	 * callback for events function
	 */
	public void widgetSelected(SelectionEvent e) 
	{
	     if (e.getSource() instanceof Combo) {
	    	 Combo c = (Combo)e.getSource();
	    	 // use standard combo if READ-ONLY
	    	 try 
	    	 {
	    		 if ((c.getStyle() & SWT.READ_ONLY) != 0) {
		    		 // m_comboMap and m_comboViewerMap are filled only by the create methods, so
		    		 // combos built elsewhere must not have this editor as a listener.
		    		 ComboControlEdit edit = new ComboControlEdit(this, getTab(c), m_comboViewerMap.get(c), m_comboMap.get(c)[0]);
		    		 System.out.println("ProvEditor.widgetselected, real chg " + edit.isRealChange());
		    		 if (edit.isRealChange())
		    			 m_undoManager.addEdit(edit);
	    		 }
	    		 // use editable combo if not READ-ONLY
	    		 else {
		    		 EditableComboControlEdit edit = new EditableComboControlEdit(this, getTab(c), c, m_comboMap.get(c)[0], m_comboMap.get(c)[1]);
		    		 if (edit.isRealChange())
		    			 m_undoManager.addEdit(edit);
		    		 // A selection in an editable combo ends any compound edit that typing in it
		    		 // started.
		    		 m_undoManager.endCompoundEdit();
	    		 }
	    	 }
	    	 catch (Exception ex) {ex.printStackTrace();}
	     }
	     else if (e.getSource() instanceof Button) {
	    	 Button b = (Button)e.getSource();
	    	 if (isCheckBoxHandled(b))
	    	 {
		    	 // Every click toggles the box, so the edit is added without the isRealChange
		    	 // check the other controls use.
		    	 CheckBoxControlEdit edit = new CheckBoxControlEdit(this, getTab(b), b, m_checkboxMap.get(b), m_flippedCheckBoxes.contains(b));
		    	 m_undoManager.addEdit(edit);
	    	 }
	     }
	}

	/**
	 * widgetDefaultSelected
	 * callback for events function
	 */
	public void widgetDefaultSelected(SelectionEvent e) 
	{
	     if (e.getSource() instanceof Text) {
	    	 Text t = (Text)e.getSource();
	    	 // does this control use TwoValueTextControl Edit
	    	 if (m_textMap2.containsKey(t))
	    	 {
		    	 // Enter in a Text closes the current typing run as one undo step, the same as
		    	 // losing focus.
		    	 TwoValueTextControlEdit edit = new TwoValueTextControlEdit(this, getTab(t), t, m_textMap.get(t), m_textMap2.get(t));
		    	 if (edit.isRealChange())
		    		 m_undoManager.addEdit(edit);
	    	 }
	    	 else
	    	 {
		    	 TextControlEdit edit = new TextControlEdit(this, getTab(t), t, m_textMap.get(t));
		    	 if (edit.isRealChange())
		    		 m_undoManager.addEdit(edit);
	    	 }
	    	 m_undoManager.endCompoundEdit();
	     }
	     else if (e.getSource() instanceof Combo) {
	    	 Combo c = (Combo)e.getSource();
	    	 // READ-ONLY combos are handled in widgetSelected
    		 if ((c.getStyle() & SWT.READ_ONLY) != 0) {
	    		 // Read-only combos are recorded in widgetSelected, so returning here avoids a
	    		 // second edit.
	    		 return;
    		 }

    		 EditableComboControlEdit edit = new EditableComboControlEdit(this, getTab(c), c, m_comboMap.get(c)[0], m_comboMap.get(c)[1]);
    		 if (edit.isRealChange())
    			 m_undoManager.addEdit(edit);
    		 m_undoManager.endCompoundEdit();
	     }
	}
	
	/**
	 * focusGained
	 * Callback which remembers the focused control and updates the action states.
	 */
	public void focusGained(FocusEvent e) {
		if (e.getSource() instanceof Control) {
			m_currentControl = (Control)e.getSource();
			updateActionStates();
		}
	}

	/**
	 * focusLost
	 * Callback which records pending edits of the control losing focus.
	 */
	public void focusLost(FocusEvent e) {
	     if (e.getSource() instanceof Text) {
	    	 Text t = (Text)e.getSource();
	    	 // does this control use TwoValueTextControl Edit
	    	 if (m_textMap2.containsKey(t))
	    	 {
		    	 TwoValueTextControlEdit edit = new TwoValueTextControlEdit(this, getTab(t), t, m_textMap.get(t), m_textMap2.get(t));
		    	 if (edit.isRealChange())
		    		 m_undoManager.addEdit(edit);
	    	 }
	    	 else
	    	 {
		    	 TextControlEdit edit = new TextControlEdit(this, getTab(t), t, m_textMap.get(t));
		    	 if (edit.isRealChange())
		    		 m_undoManager.addEdit(edit);
	    	 }
	    	 // Closes the compound edit opened by modifyText. The last value is also recorded here
	    	 // when it still differs from the model.
	    	 m_undoManager.endCompoundEdit();
	     }
	     else if (e.getSource() instanceof Combo) {
	    	 Combo c = (Combo)e.getSource();
	    	 // READ-ONLY combos are handled in widgetSelected
    		 if ((c.getStyle() & SWT.READ_ONLY) != 0) {
	    		 return;
    		 }
    		 EditableComboControlEdit edit = new EditableComboControlEdit(this, getTab(c), c, m_comboMap.get(c)[0], m_comboMap.get(c)[1]);
    		 if (edit.isRealChange())
    			 m_undoManager.addEdit(edit);
    		 m_undoManager.endCompoundEdit();
	     }
	}

	/**
	 * modifyText
	 * start a compound edit
	 */
	public void modifyText(ModifyEvent e) {
	     if (e.getSource() instanceof Text) {
	    	 Text t = (Text)e.getSource();
	    	 // does this control use TwoValueTextControl Edit
	    	 if (m_textMap2.containsKey(t))
	    	 {
		    	 TwoValueTextControlEdit edit = new TwoValueTextControlEdit(this, getTab(t), t, m_textMap.get(t), m_textMap2.get(t));
		    	 // Each keystroke builds an edit, but only real changes are recorded, and the
		    	 // first one opens a compound edit. Enter, focus loss or a combo selection closes
		    	 // it, so a run of typing undoes as one step.
		    	 if (edit.isRealChange()) {
			    	 if (!m_undoManager.inCompoundEdit())
			    		 m_undoManager.beginCompoundEdit();
		    		 m_undoManager.addEdit(edit);
		    	 }
	    	 }
	    	 else
	    	 {
		    	 TextControlEdit edit = new TextControlEdit(this, getTab(t), t, m_textMap.get(t));
		    	 if (edit.isRealChange()) {
			    	 if (!m_undoManager.inCompoundEdit())
			    		 m_undoManager.beginCompoundEdit();
		    		 m_undoManager.addEdit(edit);
		    	 }
	    	 }
	     }
	     else if (e.getSource() instanceof Combo) {
	    	 Combo c = (Combo)e.getSource();
	    	 // READ-ONLY combos are handled in widgetSelected
    		 if ((c.getStyle() & SWT.READ_ONLY) != 0) {
	    		 return;
    		 }

    		 EditableComboControlEdit edit = new EditableComboControlEdit(this, getTab(c), c, m_comboMap.get(c)[0], m_comboMap.get(c)[1]);
    		 if (edit.isRealChange()) {
   	    	 if (!m_undoManager.inCompoundEdit())
   	    		 m_undoManager.beginCompoundEdit();
   		 		m_undoManager.addEdit(edit);
    		 }
	     }
	}

	/*
	 * Undo support
	 */

	void undo() {
		m_undoManager.undo();
	}

	void redo() {
		m_undoManager.redo();
	}

	boolean canUndo() {
		return m_undoManager.canUndo();
	}

	boolean canRedo() {
		return m_undoManager.canRedo();
	}

	/**
	 * Null when the editor was opened on storage input, which never sets m_folder.
	 */
	public String getProjectName(){
		if (m_folder != null) {
			return m_folder.getProject().getName();
		}
		return null;
	}
}
