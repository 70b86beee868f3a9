/*
 * Drives a multi-page Eclipse new-resource wizard that gathers a provisioning resource definition
 * into one shared PTEditWizardModel and saves it as a file through a directory digest. addPages
 * builds the six pages. setModel runs either when a folder is supplied up front or when the user
 * leaves the location page; it looks up the digest for the chosen folder and gives the later pages
 * the same model and model helper. getNextPage and getPreviousPage send entitlement-type resources
 * through the entitlement page and all other types through the attribute and related-entity pages.
 * performFinish builds a DOM document from the model, saves it, and opens an editor on the saved
 * file.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.ProvSaveable;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.edit.digest.DirModelHelper;
import com.novell.prov.edit.digest.DirectoryDigest;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.pal.type.IProvTypeWizard;
import com.novell.prov.pal.util.ProvLocaleUtil;
import com.novell.prov.pal.util.ProvUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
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

public class PTEditWizard extends Wizard implements IPTEditConstants, INewWizard, IProvTypeWizard{
	public PTEditWizard() {
		setWindowTitle(PTEditRsrc.wizard_title);
	}

	private PTEditWizardModel m_model = new PTEditWizardModel();

	PTEditWizardModel getModel() {
		return m_model;
	}
	private IDirectoryDigest m_digest;
	private DirModelHelper m_modelHelper;
	DirModelHelper getModelHelper() {
		return m_modelHelper;
	}
	
	/**
	 * Shared by all wizard instances and filled once in the static block below; pages look icons
	 * up by key, so keys must match the names put here.
	 */
	protected static final ImageRegistry IMAGEREGISTRY = new ImageRegistry();

	/**
	 * Add the icons for the wizards.
	 */
	static {
		String iconPath = "/images/";
		IMAGEREGISTRY.put("add_right_arrow.gif", ImageDescriptor.createFromFile(PTEditWizard.class, iconPath + "add_right_arrow.gif"));
		IMAGEREGISTRY.put("edit.gif", ImageDescriptor.createFromFile(PTEditWizard.class, iconPath + "edit.gif"));
		IMAGEREGISTRY.put("delete.gif", ImageDescriptor.createFromFile(PTEditWizard.class, iconPath + "delete.gif"));
		IMAGEREGISTRY.put("right_arrow.gif", ImageDescriptor.createFromFile(PTEditWizard.class, iconPath + "right_arrow.gif"));
		IMAGEREGISTRY.put("left_arrow.gif", ImageDescriptor.createFromFile(PTEditWizard.class, iconPath + "left_arrow.gif"));
		IMAGEREGISTRY.put("pt_wizard_icon.gif", ImageDescriptor.createFromFile(PTEditWizard.class, iconPath + "pt_wizard_icon.gif"));
	}

	private IFolder m_folder;
	// The folder was set by the opening of the wizard and the model needs to be created
	public void setFolder(IFolder folder) {
		m_folder = folder;
		// Pages are created in addPages with m_pageRE2 last, so a non-null m_pageRE2 means every
		// page exists and can be wired now; otherwise addPages does the wiring after building
		// them.
		if (m_pageRE2 != null) setModel();
	}
	/**
	 * A folder passed in through setFolder takes precedence; only when none was given does the
	 * location page's choice count, and before addPages there is no page to ask, so null is
	 * returned.
	 */
	public IFolder getFolder() {
		if (m_folder == null)// the folder was set by selecting Location page
			return m_pageLocation == null ? null : m_pageLocation.getFolder();
		return m_folder;// the folder was passed in through context menu
	}

	private WPLocation m_pageLocation;
	private WPDetails m_pageDetails;
	private WPEntitlement m_pageEntitlement;
	private WPAttributes m_pageAttributes;
	private WPRelatedEntities1 m_pageRE1;
	private WPRelatedEntities2 m_pageRE2;
	private ISelection m_selection;

	public void addPages() {
		// The location page gets the model at once because it is shown first and needs no digest;
		// the other pages get theirs in setModel once the folder is known.
		m_pageLocation = new WPLocation("PageLocation", PTEditRsrc.wizard_location, ImageDescriptor.createFromImage(IMAGEREGISTRY.get("pt_wizard_icon.gif")), m_folder);
		m_pageLocation.setModel(m_model);
		addPage(m_pageLocation);

		m_pageDetails = new WPDetails("PageDetails", PTEditRsrc.wizard_details_subtitle, ImageDescriptor.createFromImage(IMAGEREGISTRY.get("pt_wizard_icon.gif")));
		addPage(m_pageDetails);

		m_pageEntitlement = new WPEntitlement("PageEntitlement", PTEditRsrc.wizard_entitlement_subtitle, ImageDescriptor.createFromImage(IMAGEREGISTRY.get("pt_wizard_icon.gif")));
		addPage(m_pageEntitlement);

		m_pageAttributes = new WPAttributes("PageAttribute", PTEditRsrc.wizard_attributes_subtitle, ImageDescriptor.createFromImage(IMAGEREGISTRY.get("pt_wizard_icon.gif")));
		addPage(m_pageAttributes);
		
		m_pageRE1 = new WPRelatedEntities1("PageRE1", PTEditRsrc.wizard_re1_subtitle, ImageDescriptor.createFromImage(IMAGEREGISTRY.get("pt_wizard_icon.gif")));
		addPage(m_pageRE1);
		
		m_pageRE2 = new WPRelatedEntities2("PageRE2", PTEditRsrc.wizard_re2_subtitle, ImageDescriptor.createFromImage(IMAGEREGISTRY.get("pt_wizard_icon.gif")));
		addPage(m_pageRE2);
		
		// With a folder already known the digest can be fetched now; without one, this waits until
		// getNextPage leaves the location page.
		if(m_folder != null)
			setModel();
	}

    public void addPage(IWizardPage page) {
        super.addPage(page);
    }

	private void setModel() {
		// getFolder must be non-null here; this folder's digest supplies the model helper shared
		// by the later pages, and performFinish resolves and saves the file through the same
		// m_digest.
		m_digest = DirectoryDigest.getInstance(getFolder().getFullPath());
		m_modelHelper = m_digest.getDirModelHelper();

		m_pageDetails.setModel(m_model);
		m_pageDetails.setModelHelper(m_modelHelper);

		m_pageEntitlement.setModel(m_model);
		m_pageEntitlement.setModelHelper(m_modelHelper);
		
		m_pageAttributes.setModel(m_model);
		m_pageAttributes.setModelHelper(m_modelHelper);
		
		m_pageRE1.setModel(m_model);
		m_pageRE1.setModelHelper(m_modelHelper);

		m_pageRE2.setModel(m_model);
		m_pageRE2.setModelHelper(m_modelHelper);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// Leaving the location page re-runs setModel so that a folder chosen or changed there is
		// the one whose digest the pages use.
		if (page == m_pageLocation)
			setModel();
		if (page == m_pageDetails) {
			// Example: type entitlement goes Details, then Entitlement, where the wizard ends; any
			// other type, including null, goes Details, then Attributes, then by page order to RE1
			// and RE2.
			if ("entitlement".equals(getModel().getProvType())) {
				m_pageEntitlement.setFolder(getFolder());
				return m_pageEntitlement;
			}
			else
				return m_pageAttributes;
		}
		// A null next page makes the entitlement page the last one for entitlement resources, so
		// the attribute and related-entity pages are not shown for them.
		if (page == m_pageEntitlement)
			return null;
		 
		return super.getNextPage(page);
	}

	public IWizardPage getPreviousPage(IWizardPage page) {
		// Mirrors getNextPage so that Back from Attributes returns to whichever page led there.
		if (page == m_pageAttributes) {
			if ("entitlement".equals(getModel().getProvType())) 
				return m_pageEntitlement;
			else
				return m_pageDetails;
		}
		return super.getPreviousPage(page);
	}

	private String m_filename;
	public String getResource() {
		return m_filename;
	}
	
	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. We will create an operation and run it
	 * using wizard as execution context.
	 */
	public boolean performFinish()
	{
		// The file is looked up under the same resource type string that doFinish saves under, so
		// the editor opens the file just written; m_digest is set only by setModel, which must
		// have run before Finish.
		String mapKey = ProvUtil.RequestMapKey(m_model.getIdentifier());
		final IFile ptFile = m_digest.getFile("srvprvResource", mapKey);

		// Exceptions are wrapped in InvocationTargetException because it is the only checked
		// exception run may throw; the monitor is marked done whether or not saving failed.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(monitor, ptFile);
				} catch(CoreException e) {
					throw new InvocationTargetException(e);
				} catch(Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try
        {
            // Runs in a forked thread and cannot be cancelled; a failure shows its message in an
            // error dialog and keeps the wizard open by returning false.
            getContainer().run(true, false, op);
        }
        catch(InterruptedException e1)
        {
            return false;
        }
        catch(InvocationTargetException e1)
        {
            Throwable realException = e1.getTargetException();
            MessageDialog.openError(getShell(), "Error", realException.getMessage());
            return false;
        }


		// Reached only after a successful save; the file name is kept so that getResource can
		// report it.
		openEditorFromWizard(ptFile);
		m_filename = ptFile.getName();
		return true;
	}

	public boolean canFinish() {
		// Each check rejects null and blank-after-trim values, so an identifier of three spaces
		// blocks Finish.
		if (m_model.getIdentifier() == null || m_model.getIdentifier().trim().length() == 0)
			return false;
		if (m_model.getDisplayName() == null || m_model.getDisplayName().trim().length() == 0)
			return false;
		String type = m_model.getProvType();
		if (type == null)
			return false;
		// Entitlement resources also need a DN and custom resources need at least one attribute;
		// any other non-null type needs nothing more.
		if ("entitlement".equals(type)) {
			if (m_model.getEntitlementDN() == null || m_model.getEntitlementDN().trim().length() == 0)
				return false;
		}
		else if ("custom".equals(type)) {
			if (m_model.getAttributes().size() == 0)
				return false;
		}
		return true;
	}

	private void doFinish(IProgressMonitor monitor, IFile file) throws CoreException, Exception {
		// Two work units in total: one after the save and one at the end.
		monitor.beginTask("Not doing anything yet...", 2);

		PTDocCreator dc = new PTDocCreator(m_model);
		Document d = dc.createPTDoc();
		
		String designerLocale = ProvLocaleUtil.getDesignerLocale();
		// Display name and description are each stored only under the designer locale, giving
		// single-entry maps.
		Map<String, String> displayNames = new HashMap<String, String>();
		displayNames.put(designerLocale, m_model.getDisplayName());
		Map<String, String> descriptions = new HashMap<String, String>();
		descriptions.put(designerLocale, m_model.getDescription());


		ProvSaveable saveable = new ProvSaveable("srvprvResource", m_model.getIdentifier(), displayNames, descriptions, d);
		List<String> cats = getCategoryKeyList();
		// getCategoryKeyList returns null when no category was chosen, so keys are set only when
		// there is at least one.
		if (cats != null)
			saveable.setKeys(cats);
		m_digest.save(saveable);

		monitor.worked(1);

		monitor.setTaskName("Still not doing much...");
		monitor.worked(1);
	}

	/**
	 * Collects the key of each chosen category in order and drops the labels; an empty selection
	 * yields null rather than an empty list.
	 */
	private List<String> getCategoryKeyList() {
		List<String> cats = new ArrayList<String>();
		ArrayList<KeyLabelPair> klps = m_model.getCategories();
		for (KeyLabelPair klp : klps) {
			cats.add(klp.getKey());
		}
		return (cats.size() == 0) ? null:cats;
	}

	/**
	 * This opens an editor on the new file so that the user can edit it.
	 */
	void openEditorFromWizard(IFile file) {
		IWorkbenchWindow dw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// When the file is missing, the user is told and no editor is opened.
		if (!file.exists()) {
			String[] buttons = {"OK"};
			MessageDialog md = new MessageDialog(dw.getShell(), "File Does Not Exist", null, "Error: The file " + file + " does not exist.", MessageDialog.ERROR, buttons, 0);
			md.open();
			System.out.println("Error: The file " + file + " does not exist.");
			return;
		}
		try
		{
			// An editor opens only when there is an active window with an active page; a
			// PartInitException from opening is shown and logged rather than thrown.
			if (dw != null)
			{
				IWorkbenchPage page = dw.getActivePage();
				if (page != null)
				{
					IDE.openEditor(page, file, true);
				}
			}
		}
		catch(PartInitException pie)
		{
			ProveditPlugin.showAndLogException(pie, dw.getShell());
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// Only stores the selection; the target folder comes from setFolder or the location page.
		m_selection = selection;
	}
}
