/*
 * Builds the template editor's pages from the DOM of the loaded file and keeps those pages in step
 * with directory model changes. createPages loads the document and sets m_root, then adds the
 * details page and, unless the type is entitlement, the entities page. The accessors read the
 * identifier, names, descriptions and category from m_root. getModelHelper registers the editor as
 * a model listener. A change notice is applied at once while the editor is active (or, for a
 * single key, visible); otherwise it is merged into m_update and m_updatedKeys until activate or
 * setVisible(true) flushes it. Applying a change runs on the display thread, may ask the user
 * first, then refreshes the model helper and passes the keys to each page.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.InvalidDocumentException;
import com.novell.prov.edit.ProvEditor;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.edit.digest.DirModelHelper;
import com.novell.prov.edit.digest.listeners.IDirModelListener;
import com.novell.prov.pal.util.ProvLocaleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Multi-page editor for Provisioning Templates.
 * <p>The editor hosts a details page and, for non-entitlement templates, an
 * entities page. The pages operate directly on the DOM of the template.
 * The editor also listens for directory model updates and, depending on the
 * preferences, asks the user whether the local copy should be refreshed.</p>
 *  @see EPDetails
 *  @see EPEntities
 *  @see IPTEditConstants
 *  @see PTInternalAttribute
 *  @see PTHelper
 *  @see PTTwoListControlEditBase
 */
public class PTEditor extends ProvEditor implements IPTEditConstants , IDirModelListener  {

	private EPDetails m_detailsPage;
	private EPEntities m_entitiesPage;

	/**
	 * Root element of the loaded template, set in createPages right after loadDocument; the
	 * accessors below search from it, so they need the document to be loaded first.
	 */
	private Element m_root;
	
	//Automatic Update
	private boolean m_active=false;
	/**
	 * Set by setVisible; lets single-key notices apply at once even while the editor is not the
	 * active part.
	 */
	private boolean m_visible=false;
	/**
	 * Keys collected while changes are pending; null means nothing is pending, and it is reset to
	 * null after each flush.
	 */
	private Set<String> m_updatedKeys;
	/**
	 * Kind of pending change; NONE means nothing is pending, and storeDirModelUpdated only widens
	 * it.
	 */
	private DirModelHelperUpdates m_update= DirModelHelperUpdates.NONE;
	
	String getProvisioningType() throws InvalidDocumentException
	{
		Node n;
		
		// An absent prov-type is not returned as null but reported as an invalid document that
		// names the missing path.
		n = DOMHelper.xpathSearch(m_root, "/prov-resource/@prov-type");
		if (null == n)
			throwInvalidDocumentException("/prov-resource/@prov-type");
		
		return DOMHelper.getText(n);
	}
	
    private void createPage0 ()
    {
        Composite comp = new Composite (getContainer (), SWT.NONE);
        FillLayout layout = new FillLayout ();
        comp.setLayout (layout);
        Button b = new Button (comp, SWT.PUSH);
        b.setText ("Dana press here");
        b.addSelectionListener(this);
        int index = addPage (comp);
        setPageText (index, "Localization");
    }
    
	private void createEntitiesPage() throws InvalidDocumentException 
  	{
		m_entitiesPage = new EPEntities (getContainer (), SWT.NONE, this, 1);
		int index = addPage (m_entitiesPage);
		setPageText (index, PTEditRsrc.re_tab_title);
  	}
  
	private void createDetailsPage() throws InvalidDocumentException 
	{
		m_detailsPage = new EPDetails (getContainer (), SWT.NONE, this, TAB_DETAILS);
		int index = addPage (m_detailsPage);
		setPageText (index, PTEditRsrc. details_tab_title);
	}
  
    protected String getProvSystemType() 
    {
      return "srvprvResource";
    }

    protected String getIdentifier() 
    {
      Node idNode = DOMHelper.xpathSearch(m_root, "/prov-resource/@prov-id");
      return DOMHelper.getText(idNode);
    }

    protected Map<String, String> getDisplayNames() 
    {
      Node nameNode = DOMHelper.xpathSearch(m_root, "/prov-resource/display-name");
      String name = DOMHelper.getText(nameNode);

      Map<String, String> displayNames = new HashMap<String, String>();
      // Only one entry, keyed by the designer locale; the template's single display-name stands
      // for that locale.
      displayNames.put(ProvLocaleUtil.getDesignerLocale(), name);

      return displayNames;
    }

    protected Map<String, String> getDescriptions() 
    {
      Node descNode = DOMHelper.xpathSearch(m_root, "/prov-resource/description");
      String desc = DOMHelper.getText(descNode);
      
      Map<String, String> descriptions = new HashMap<String, String>();
      descriptions.put(ProvLocaleUtil.getDesignerLocale(), desc);

      return descriptions;
    }

    protected String getCategoryKeys() 
    {
      // Read as an attribute of the root element directly, not through an XPath search.
      return DOMHelper.getAttributeValue(m_root, "prov-category");
    }
    
    protected void updateIdentifier() 
    {
      Node n = DOMHelper.xpathSearch(m_root, "/prov-resource/@prov-id");
      IFile file = ((IFileEditorInput)getEditorInput().getPersistable()).getFile();
      // prov-id becomes the file's name as IFile.getName gives it, extension included; for
      // example, Laptop.xml gives "Laptop.xml".
      DOMHelper.setText(n, file.getName());
      // The details page is told so that it shows the new identifier; it must already exist, which
      // createPages ensures.
      m_detailsPage.updateIdentifier();
    }

    protected void createPages() 
    {
		IFile file = ((IFileEditorInput)getEditorInput().getPersistable()).getFile();
		if (file.exists()) 
		{
		  try 
		  {
		    loadDocument();
		    m_root = getModel().getDocumentElement();
		    // loadDocument named the part before m_root was set
		    setProvPartName(file);

		  	createDetailsPage();
		  	
		    // entitlement templates have no entities page
		    if (!"entitlement".equals(getProvisioningType()))
		    {
		      createEntitiesPage();
		    }

		    // The details page was added first, so this shows it on open.
		    setActivePage(TAB_DETAILS);

		    setFocus();
		  } catch (Exception e) 
		  {
		    // Any failure is shown and logged, leaving the editor with whatever pages were added. A
		    // missing file produces no pages at all.
		    ProveditPlugin.showAndLogException(e, getSite().getShell());
		  }
		}
	}
    
    /**
     * Always returns a new, empty raw list.
     */
    public static List readCategories() 
    {
      return new ArrayList();
    }

	public void widgetSelected(SelectionEvent e) 
	{
		// A button event is passed on only when isCheckBoxHandled accepts it; events from any
		// other source always go to the superclass.
		if (e.getSource() instanceof Button) 
		{
			if (isCheckBoxHandled((Button) e.getSource())) 
				super.widgetSelected(e);
		} else
		{
			super.widgetSelected(e);
		}
	}
	
	@Override
    public DirModelHelper getModelHelper()
    {
		// Fetched lazily from the digest; once the field is set, the listener is not registered
		// again.
		if (m_dirModelHelper ==null)
		{
			m_dirModelHelper= getDigest().getDirModelHelper();
			m_dirModelHelper.addDirModelListener(this);
		}
		return m_dirModelHelper;
    }
	
    public void dirModelUpdated(DirModelHelperUpdates update)
    {

    }

    private void updateModelHelper(final String key,final DirModelHelperUpdates update)
    {
		// syncExec runs the block on the display thread and blocks the caller until it ends, so
		// the dialog and the page updates happen on the UI thread wherever the notice came from.
		Display.getDefault ().syncExec (new Runnable ()

		{
			@Override
			public void run ()
			{
				IPreferenceStore preferenceStore= ProveditPlugin.getDefault().getPreferenceStore();
				// The dialog preference wins; when it is off, the auto-update preference decides;
				// when both are off, the change is dropped rather than kept for later.
				if (preferenceStore.getBoolean("com.novell.prov.ptedit.preference.update.vdd.dialog"))
				{
					int returnCode = showDialog(update);
					if (returnCode==IDialogConstants.YES_ID)
					{
						updateVdd(key, update);
					}
				}
				else
				if (preferenceStore.getBoolean("com.novell.prov.ptedit.preference.update.vdd"))
				{
					updateVdd(key, update);
				}
			}
		});
    }
    
    private void updateModelHelper(final Set<String> key,final DirModelHelperUpdates update)
    {
		// Same decision as the single-key version, but the whole key set is passed to the pages.
		Display.getDefault ().syncExec (new Runnable ()

		{
			@Override
			public void run ()
			{
				IPreferenceStore preferenceStore= ProveditPlugin.getDefault().getPreferenceStore();
				if (preferenceStore.getBoolean("com.novell.prov.ptedit.preference.update.vdd.dialog"))
				{
					int returnCode = showDialog(update);
					if (returnCode==IDialogConstants.YES_ID)
					{
						updateVdd(key, update);
					}
				}
				else
				if (preferenceStore.getBoolean("com.novell.prov.ptedit.preference.update.vdd"))
				{
					updateVdd(key, update);
				}
			}
		});
    }
    
    private int showDialog (DirModelHelperUpdates update)
    {
		IPreferenceStore preferenceStore= ProveditPlugin.getDefault().getPreferenceStore();
    	String msg=null;
        String togglemsg="Don't show this dialog again";
        // VDD gets the same text as the combined category and recipient-type case.
        switch (update)
        {
		case CATEGORY:
        	msg= "The provisioning categories have been updated on disk. Do you want to update local copy (will also affect recipient types)?";
        	break;
		case RECIPIENT_TYPES:
        	msg= "The recipient types have been updated on disk. Do you want to update local copy (will also affect provisioning categories)?";
        	break;
		case CATEGORY_RECIPIENT_TYPES:
        	msg= "The provisioning categories and recipient types have been updated on disk. Do you want to update local copy?";
        	break;
		case VDD:
        	msg= "The provisioning categories and recipient types have been updated on disk. Do you want to update local copy?";
        	break;
        	
		}
    	
		MessageDialogWithToggle dialog =   MessageDialogWithToggle.openYesNoQuestion (Display.getDefault().getActiveShell(), "External Update", msg, togglemsg, false, preferenceStore, "com.novell.prov.ptedit.preference.update.vdd");
		
    	int returnCode=dialog.getReturnCode();
		boolean dontShowAgain = dialog.getToggleState();

		// A checked toggle makes the answer permanent: auto-update is set to whether Yes was
		// chosen and the dialog is turned off, so later notices take the else branch in
		// updateModelHelper.
		if (dontShowAgain)
		{
			preferenceStore.setValue("com.novell.prov.ptedit.preference.update.vdd", returnCode==IDialogConstants.YES_ID);
			preferenceStore.setValue("com.novell.prov.ptedit.preference.update.vdd.dialog", false);
		}
		return returnCode;
     }
    
    private void updateVdd(final String key,final DirModelHelperUpdates update)
    {
		// The helper is refreshed before the pages are told, so the pages read the new model data.
		getModelHelper().refresh();
		m_detailsPage.dirModelUpdated(key,update);
		// The entities page is null for entitlement templates, which have no such page.
		if (m_entitiesPage != null)
			m_entitiesPage.dirModelUpdated(key, update);
    }

    private void updateVdd(final Set<String> keys,final DirModelHelperUpdates update)
    {
		getModelHelper().refresh();
		m_detailsPage.dirModelUpdated(keys,update);
		if (m_entitiesPage != null)
			m_entitiesPage.dirModelUpdated(keys, update);
    }

    @Override
    public void activate()
    {
		m_active=true;
		// Flushes changes stored while the editor was inactive; both the kind and the keys must be
		// set.
		if (m_update!=DirModelHelperUpdates.NONE && m_updatedKeys!=null)
		{
			// One key goes through the single-key path, more through the set path; for example,
			// {a} calls updateModelHelper("a", kind).
			if (m_updatedKeys.size()==1)
			{
				updateModelHelper(m_updatedKeys.iterator().next(), m_update);
			}
			else
			{
				updateModelHelper(m_updatedKeys, m_update);
			}
			// Clearing both fields ensures that a stored change is applied only once.
			m_updatedKeys=null;
			m_update=DirModelHelperUpdates.NONE;
		}
    }

	@Override
    public void deactivate()
    {
		m_active=false;
    }
    
	@Override
    public void dirModelUpdated(Set<String> keys, DirModelHelperUpdates update)
    {
		// Only the active flag counts here, while the single-key overload also accepts a visible
		// editor.
		if (m_active)
		{
			updateModelHelper(keys, update);
		}
		else
		{
			storeDirModelUpdated(keys, update);
		}
    }

	// Collects updates while the editor is inactive, merging them into the broadest pending kind
	private void storeDirModelUpdated(Set<String> keys, DirModelHelperUpdates update)
	{
		if (m_updatedKeys==null) m_updatedKeys=new HashSet<String>();
		// Keys are joined whatever their kind, so one flush covers all keys seen.
		m_updatedKeys.addAll(keys);
		
		// The pending kind only widens. VDD absorbs everything, the combined kind absorbs both
		// single kinds, and a pair with no matching case keeps the pending kind. For example,
		// pending CATEGORY then RECIPIENT_TYPES gives CATEGORY_RECIPIENT_TYPES, a later VDD gives
		// VDD, and a later ENTITIES leaves the kind unchanged.
		switch (m_update)
		{
		case NONE:
			m_update=update;
			break;
		case CATEGORY:
			switch (update)
			{
			case RECIPIENT_TYPES:
			case CATEGORY_RECIPIENT_TYPES:
				m_update=DirModelHelperUpdates.CATEGORY_RECIPIENT_TYPES;
				break;
			case VDD:
				m_update=DirModelHelperUpdates.VDD;
				break;
			}
			break;
		case RECIPIENT_TYPES:
			switch (update)
			{
			case CATEGORY:
			case CATEGORY_RECIPIENT_TYPES:
				m_update=DirModelHelperUpdates.CATEGORY_RECIPIENT_TYPES;
				break;
			case VDD:
				m_update=DirModelHelperUpdates.VDD;
				break;
			}
			break;
		case CATEGORY_RECIPIENT_TYPES:
			switch (update)
			{
			case VDD:
				m_update=DirModelHelperUpdates.VDD;
				break;
			}
			break;
		// A pending ENTITIES is replaced: CATEGORY becomes the combined kind rather than CATEGORY
		// alone, while RECIPIENT_TYPES and VDD are kept as they arrive.
		case ENTITIES:
			switch (update)
			{
			case CATEGORY:
			case CATEGORY_RECIPIENT_TYPES:
				m_update=DirModelHelperUpdates.CATEGORY_RECIPIENT_TYPES;
				break;
			case RECIPIENT_TYPES:
				m_update=DirModelHelperUpdates.RECIPIENT_TYPES;
				break;
			case VDD:
				m_update=DirModelHelperUpdates.VDD;
				break;
			}
			break;
		}
	}
	
	@Override
    public void dirModelUpdated(String key, DirModelHelperUpdates update)
    {
		// Either flag allows immediate handling for a single key.
		if (m_active || m_visible)
		{
			updateModelHelper(key, update);
		}
		else
		{
			// The single key is wrapped in a set so that it shares the pending store with
			// multi-key notices.
			Set<String> tmp=new HashSet<String>();
			tmp.add(key);
			storeDirModelUpdated(tmp, update);
		}
    }

	@Override
	public void closePart ()
	{
		// Detaches the listener registered in getModelHelper so that this editor no longer gets
		// model notices.
		m_dirModelHelper.removeDirModelListener(this);
	}

	@Override
	public void setVisible(boolean visible)
	{
		m_visible=visible;
		// Pending changes are flushed only when the editor becomes visible; hiding it just records
		// the flag.
		if (m_visible && m_update!=DirModelHelperUpdates.NONE && m_updatedKeys!=null)
		{
			if (m_updatedKeys.size()==1)
			{
				updateModelHelper(m_updatedKeys.iterator().next(), m_update);
			}
			else
			{
				updateModelHelper(m_updatedKeys, m_update);
			}
			m_updatedKeys=null;
			m_update=DirModelHelperUpdates.NONE;
		}
	}
}
