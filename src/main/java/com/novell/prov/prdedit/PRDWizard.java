/*
 * Collects a new provisioning request definition over two wizard pages, builds its XML from a
 * bundled template, and saves it through the directory digest of the chosen folder. The digest is
 * fetched in getNextPage and handed to the target and flow page, and performFinish later uses that
 * same instance, so it must have been set before Finish. performFinish reads the details page into
 * the identifier, display name and description fields while building the document, then runs
 * doFinish in the container to save it. After the save it records any chosen flow and target for
 * the request, opens the saved file in an editor and keeps its name for getResource.
 */
package com.novell.prov.prdedit;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.ProvEntityResolver;
import com.novell.prov.edit.ProvSaveable;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.edit.digest.DirectoryDigest;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.pal.type.IProvTypeWizard;
import com.novell.prov.pal.util.ProvLocaleUtil;
import com.novell.prov.pal.util.ProvUtil;
import com.novell.prov.ptedit.PTEditWizard;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wizard that creates a new provisioning request definition and opens
 * it in an editor.
 */

public class PRDWizard extends Wizard implements INewWizard, IProvTypeWizard, IPRDConstants {

    private ISelection m_selection;

    private DetailsPage m_detailsPage;
    private TargetAndFlowPage m_targetAndFlowPage;

    /**
     * Folder given through setFolder; when it is null, getFolder falls back to the folder on the
     * details page.
     */
    private IFolder m_folder;
    /**
     * Digest of the target folder, set in getNextPage and used by performFinish and doFinish to
     * resolve the file, save it and record the flow and target.
     */
    private IDirectoryDigest m_digest;

    /**
     * These three are filled by createPRDDoc from the details page and read again by doFinish to
     * build the saveable, so createPRDDoc must run first.
     */
    private String m_identifier;
    private String m_displayName;
    private String m_description;

    private static final String OUTLINE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<prov-req-defn>\n" +
                    "</prov-req-defn>\n";

    /**
     * Name of the file created by the last successful finish; null until then, and returned by
     * getResource.
     */
    private String m_filename;
    
    /**
     * Shared by all wizard instances; the icon is registered once when the class loads and reused
     * for both pages' banner images.
     */
    protected static final ImageRegistry IMAGEREGISTRY = new ImageRegistry();

    static {
        String iconPath = "/images/";
        // The descriptor loads the icon through PTEditWizard's class from the root /images/ path,
        // so the icon must be reachable from that class.
        IMAGEREGISTRY.put("prd_wizard_icon.gif", ImageDescriptor.createFromFile(PTEditWizard.class, iconPath + "prd_wizard_icon.gif"));
    }

    /**
     * Constructor for PRDWizard.
     */
    public PRDWizard() {
    	setWindowTitle( PRDEditRsrc.prddetails_title_new );
    }

    /**
     * Sets the folder in which the new request definition is created.
     * 
     * @param folder
     */
    public void setFolder( IFolder folder ) {
    	m_folder = folder;
    }

    /**
     * Prefers the folder given to setFolder; otherwise asks the details page, and gives null while
     * addPages has not yet created it.
     */
    public IFolder getFolder() {
    	if ( m_folder == null ) {
    		return m_detailsPage == null ? null : m_detailsPage.getFolder();
    	}
    	return m_folder;
    }

    public boolean needsPreviousAndNextButtons() {
        return true;
    }
    
    /**
     * Adding the pages to the wizard.
     */

    public void addPages() {

        // getFolder runs here before m_detailsPage is assigned, so the page receives only a folder
        // set through setFolder, or null.
        m_detailsPage = new DetailsPage("PageDetails", PRDEditRsrc.prddetails_subtitle, ImageDescriptor.createFromImage(IMAGEREGISTRY.get("prd_wizard_icon.gif")), getFolder() );
        addPage(m_detailsPage);

        m_targetAndFlowPage = new TargetAndFlowPage("PageTargetAndFLow", PRDEditRsrc.prdtargetflow_subtitle, ImageDescriptor.createFromImage(IMAGEREGISTRY.get("prd_wizard_icon.gif")));
        addPage(m_targetAndFlowPage);
    }
    
    public boolean canFinish() {
    	// Finish needs a non-empty name and display name on a details page without error, plus at
    	// least one of flow or target;
    	// addPages must have run first.
    	if ( m_detailsPage.m_cnName.getText() != null && ! (m_detailsPage.m_cnName.getText().length() == 0) ) {
    		if ( m_detailsPage.m_displayName.getText() != null && m_detailsPage.m_displayName.getText().length() != 0 ) {
    			if (m_detailsPage.isPageComplete() && (m_targetAndFlowPage.getFlow() != null || m_targetAndFlowPage.getTarget() != null))
    				return true;
    		}
    	}
    	return false;
    }


	/**
	 * Each time the next page is requested and a folder is known, fetches the digest for that
	 * folder's full path and passes it to the target and flow page, so its choices come from the
	 * folder picked on the details page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
    	if (getFolder() != null) {
			m_digest = DirectoryDigest.getInstance(getFolder().getFullPath());
			m_targetAndFlowPage.setDigest(m_digest);
    	}
    	return super.getNextPage(page);    	
	}

    /**
     * This method is called when 'Finish' button is pressed in
     * the wizard. We will create an operation and run it
     * using wizard as execution context.
     */
    public boolean performFinish() {
    	try {
			Document d = createPRDDoc();
			String mapKey = ProvUtil.RequestMapKey(m_detailsPage.m_cnName.getText());
			// The file is looked up by request type and the map key derived from the entered name,
			// and resolved before saving so the same handle can be opened afterwards.
			final IFile file = m_digest.getFile("srvprvRequest", mapKey);
			// Checked and unchecked failures are both wrapped, so the container rethrows them as
			// InvocationTargetException and they are shown to the user below; done is signalled
			// either way.
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run( IProgressMonitor monitor ) throws InvocationTargetException {
					try {
						doFinish(monitor, d, file);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					} catch (Exception e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			};
			try {
				// Runs in a forked thread with cancelling disabled, returning only once the save
				// has finished.
				getContainer().run(true, false, op);
			} catch (InterruptedException e) {
				return false;
			} catch (InvocationTargetException e) {
				Throwable realException = e.getTargetException();
				MessageDialog.openError(getShell(), "Error", realException.getMessage());
				return false;
			}

			// Flow and target are recorded only after the save succeeds, keyed by the entered
			// name.
			if ( m_targetAndFlowPage.getFlow() != null )
	    		m_digest.setFlowForRequest( m_detailsPage.m_cnName.getText(), m_targetAndFlowPage.getFlow() );
			if ( m_targetAndFlowPage.getTarget() != null )
	    		m_digest.setTargetForRequest( m_detailsPage.m_cnName.getText(), m_targetAndFlowPage.getTarget() );
			
			openEditorFromWizard(file);
			
			// Set only on this success path, so a failed or cancelled finish leaves getResource
			// with its earlier value.
			m_filename = file.getName();			
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// The wizard stays open, as on a failed save above.
			MessageDialog.openError(getShell(), "Error", ex.getMessage());
		}
        return false;
    }
    
    /**
     * Shows an error and returns when the file is missing; otherwise opens and activates it in the
     * active page's editor, doing nothing when there is no window or page.
     */
    void openEditorFromWizard(IFile file) {
        IWorkbenchWindow dw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (!file.exists()) {
			String[] buttons = { "OK" };
			MessageDialog md = new MessageDialog(dw.getShell(),
					"File Does Not Exist", null,
					"Error: The file " + file + " does not exist.",
					MessageDialog.ERROR, buttons, 0);
			md.open();
			System.out.println("Error: The file " + file + " does not exist.");
			return;
		}
        	
        try {
        	if (dw != null) {
        		IWorkbenchPage page = dw.getActivePage();
        		if (page != null) {
        			IDE.openEditor(page, file, true);
        		}
        	}
        } catch (PartInitException pie) {
			ProveditPlugin.showAndLogException(pie, dw.getShell());
        }
    }

    /**
     * The worker method. It saves the new request definition
     * through the directory digest.
     */

    private void doFinish(
        IProgressMonitor monitor, Document d, IFile file)
        throws CoreException, Exception {
    	
        // Two units of work: one reported after the save and one at the end.
        monitor.beginTask("Not doing anything yet...", 2);
        // Names and descriptions are keyed by the designer locale, as is the document's xml:lang.
        String designerLocale = ProvLocaleUtil.getDesignerLocale();
        // Each map holds one entry keyed by the designer locale, mapping it to the entered display
        // name or description.
        Map<String,String> displayNames = new HashMap<String, String>();
        displayNames.put(designerLocale, m_displayName);
        Map<String,String> descriptions = new HashMap<String, String>();
        descriptions.put(designerLocale, m_description);
        // srvprvRequest is the same type used to resolve the file in performFinish.
        ProvSaveable saveable = new ProvSaveable("srvprvRequest", m_identifier, displayNames, descriptions, d);
        m_digest.save(saveable);
        monitor.worked(1);
        monitor.setTaskName("Still not doing much...");
        monitor.worked(1);
    }

    /**
     * Loads the template through ProveditPlugin's class and fills it from the details page;
     * returns null when the resource is missing or cannot be parsed, leaving the three fields
     * unchanged.
     */
    private Document createPRDDoc() {
    	Document doc = null;
		String fileName = "/com/novell/prov/prdedit/PRDTemplate.xml";
		InputStream in = ProveditPlugin.class.getResourceAsStream(fileName);
		if ( in == null ) {
			System.out.println("Unable to load resource " + fileName);
			return null;
		}
		try {
			doc = DOMHelper.createDocument(in, ProvEntityResolver.getResolver());
		} catch (Exception ex) {
			System.out.println("Unable to load resource " + fileName);
			ex.printStackTrace();
		    return null;
		}
    	Element root = doc.getDocumentElement();
    	
		m_identifier = m_detailsPage.m_cnName.getText();
		addAttribute(root, "prov-id", m_identifier);
		// Check-box states become the strings true or false.
		addAttribute(root, "grant", m_detailsPage.m_grant.getSelection() ? "true" : "false");
		addAttribute(root, "revoke", m_detailsPage.m_revoke.getSelection() ? "true" : "false");
		
		m_displayName = m_detailsPage.m_displayName.getText();
		// setText reuses a display-name child already in the template or appends one, then tags it
		// with the designer locale.
		Element displayNameNode = setText(root, "display-name", m_displayName);
		DOMHelper.setAttributeValue(displayNameNode, "xml:lang", ProvLocaleUtil.getDesignerLocale());
		
		m_description = m_detailsPage.m_description.getText();
    	Element descriptionNode = setText(root, "description", m_description);
    	DOMHelper.setAttributeValue(descriptionNode, "xml:lang", ProvLocaleUtil.getDesignerLocale());
    	return doc;
    }

    private void addAttribute(Element parent, String tag, String value) {
    	DOMHelper.setAttributeValue(parent, tag, value);
    }
    
    private void addMultiAttribute(Element parent, String tag, List<String> values) {
    	DOMHelper.setAttributeToValueList(parent, tag, values);
    }
    
    private Element addNode(Element parent, String tag) {
    	return DOMHelper.addChild(parent, tag);
    }

    /**
     * Reuses the child found by name or adds a new one, so repeated calls update one element
     * rather than adding another.
     */
    private Element setText(Element parent, String childTag, String text) {
    	Element child = DOMHelper.findChild(parent, childTag);
    	if (child == null) {
    		child = DOMHelper.addChild(parent, childTag);
    	}
    	DOMHelper.setText(child, text);
    	return child;
    }

    /**
     * Skips the child only when it is optional and has no value; a required child is added even
     * when its value is null.
     */
    private Element addNode(Element parent, String tag, String value, boolean optional ) {
    	if (optional && value == null) {
    		return null;
    	} else {
    		return DOMHelper.addChild(parent, tag, value);
    	}
    }

    /**
     * Remembers the selection in the workbench.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.m_selection = selection;
    }

	/**
	 * Name of the file created by Finish, or null if none has been created yet.
	 */
	public String getResource() {
		return m_filename;
	}
}
