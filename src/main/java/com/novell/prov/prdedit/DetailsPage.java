/*
 * Builds the wizard page for a request's CN name, display name, description and grant/revoke
 * choice, with project and application pickers added only when no folder was given. createControl
 * lays the widgets out on a grid bag and registers the page as listener on each text field and
 * radio button. Every edit or selection reruns updateStatus, which validates the inputs against
 * the current folder and pushes one status to the page. createControl must run before any listener
 * call or updateStatus, since the widget fields stay null until then. The widgets in the
 * package-visible fields can be read by other classes in the package.
 */
package com.novell.prov.prdedit;

import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.wizard.StatusInfo;
import com.novell.prov.common.ui.wizard.WizardUtils;
import com.novell.prov.pal.ui.wizard.controls.ProvFileLocation;
import com.novell.prov.pal.util.ProvUtil;

import java.awt.Insets;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

class DetailsPage
        extends WizardPage
        implements ModifyListener, SelectionListener {
    private Composite m_main;
    /**
     * Created only when no folder is passed to the constructor; otherwise it stays null.
     */
    private ProvFileLocation m_location;
    /**
     * When non-null, the location pickers are never built and validation uses this folder
     * directly.
     */
    private IFolder m_folder;
    private Label m_lblCNName;
    Text m_cnName;
    private Label m_lblDisplayName;
    Text m_displayName;
    private Label m_lblDescription;
    Text m_description;
    Button m_grant;
    Button m_revoke;
    
    /**
     * Constructor
     * @param pageName same as wizard page name
     * @param title - same as wizard page title
     * @param titleImage - image at the top of the page
     * @param folder can be provided 
     */
    public DetailsPage(String pageName, String title, ImageDescriptor titleImage, IFolder folder) {            
        super(pageName, title, titleImage);
        this.m_folder = folder;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    public void modifyText(ModifyEvent e) {
        updateStatus();
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        updateStatus();
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        updateStatus();
    }

    /**
     * Validates the page inputs and updates the status of the page.
     */
    private void updateStatus() {
        // Null means no error has been found yet. Later checks overwrite earlier ones, so the last
        // failing check wins: with neither radio selected and an empty CN name, the page shows the
        // missing-CN message.
        IStatus status = null;
        
        if (!m_grant.getSelection() && !m_revoke.getSelection()) {
            status = new StatusInfo(IStatus.ERROR,
                    PRDEditRsrc.prddetails_err_grantrevoke);            
        }

        // The constructor's folder takes precedence over the one picked in the location combos. If
        // neither exists, the existence and character checks below are skipped and only emptiness
        // is checked.
        IFolder folder = m_folder;
        if (folder == null && m_location != null)
            folder = m_location.getFolder();
        
        if (m_displayName.getText() == null || m_displayName.getText().trim().length() == 0) {
            status = new StatusInfo(IStatus.ERROR,
                            PRDEditRsrc.prddetails_err_nodisplayname);                        
        } else {
            // Display-name uniqueness is checked within the folder for the "srvprvRequest" type.
            if (folder != null && !ProvUtil.isDisplayNameValid(folder, 
                            m_displayName.getText(), "srvprvRequest")) {
                status = new StatusInfo(IStatus.ERROR,
                         PRDEditRsrc.prddetails_err_display_exists);                    
            }
        }
        
        if (m_cnName.getText() == null || m_cnName.getText().trim().length() == 0) {
            status = new StatusInfo(IStatus.ERROR, 
                    PRDEditRsrc.prddetails_err_nocn);            
        } else {
            if (folder != null) {
                // Only INVALID_CHARACTER and EXISTS change the status; any other value leaves it
                // as earlier checks set it.
                ProvUtil.NAME_ERROR_TYPES errorType = ProvUtil.isValidName(folder, 
                        m_cnName.getText(), "srvprvRequest");
                // TODO try to do more complete message hookups
                switch (errorType) {
                    case INVALID_CHARACTER:
                        status = new StatusInfo(IStatus.ERROR,
                                PRDEditRsrc.prddetails_err_invalid_cn);
                        break;

                    case EXISTS:
                        status = new StatusInfo(IStatus.ERROR,
                                PRDEditRsrc.prddetails_err_cn_exists);
                            break;                            
                }
            }
        }

        // No check failed.
        if (status == null) {
            status = StatusInfo.OK_STATUS;
        }       
        
        WizardUtils.updateStatus(status, this);        
        
    }
    
    /**
     * Unlike updateStatus, this ignores the constructor's folder, so it returns null whenever the
     * page was built with one, because m_location is then never created.
     */
    IFolder getFolder() {        
        if (m_location != null) {
            return m_location.getFolder();
        }        
        return null;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Called before any widgets are created.
        initializeDialogUnits(parent);
        
        m_main = new Composite(parent, SWT.NONE);       
        // Registers the top composite as this page's control.
        setControl(m_main);

        GridBagLayout gbl = new GridBagLayout();
        m_main.setLayout(gbl);
        
        // One constraints object is reused for every widget. Each setConstraints call stores the
        // current values, so every field changed for one widget, such as gridy, weightx or fill,
        // carries over to the next unless it is reset.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = .0001;
        gbc.weightx = .0001;        
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(15, 10, 1, 10);
        
        // project/application combos
        if (m_folder == null) {
            // With the pickers present, the project and application rows take grid rows 0 and 1,
            // pushing the name rows down.
            m_location = new ProvFileLocation(m_main, "srvprvRequest");

            gbl.setConstraints(m_location.getProjectLabel(), gbc);
    
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = .6;
            gbl.setConstraints(m_location.getProjectCombo(), gbc);
    
            gbc.gridx = 0;
            gbc.gridy++;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = .0001;
            gbl.setConstraints(m_location.getAppLabel(), gbc);
    
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = .6;
            gbl.setConstraints(m_location.getAppCombo(), gbc);
        }
                
        m_lblCNName = new Label(m_main, SWT.NONE);
        m_lblCNName.setText(PRDEditRsrc.prddetails_cnname);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = .0001;        
        gbl.setConstraints(m_lblCNName, gbc);
        
        m_cnName = new Text(m_main, SWT.BORDER | SWT.SINGLE);
        m_cnName.addModifyListener(this);

        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = .6;
        gbl.setConstraints(m_cnName, gbc);        

        m_lblDisplayName = new Label(m_main, SWT.NONE);
        m_lblDisplayName.setText(PRDEditRsrc.prddetails_display);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = .0001;        
        gbl.setConstraints(m_lblDisplayName, gbc);
        
        m_displayName = new Text(m_main, SWT.BORDER | SWT.SINGLE);
        m_displayName.addModifyListener(this);
        // Only the display-name field gets the smaller top inset; its label was already
        // constrained with a top inset of 15.
        gbc.insets = new Insets(1, 10, 1, 10);

        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = .6;
        gbl.setConstraints(m_displayName, gbc);

        m_lblDescription = new Label(m_main, SWT.NONE);
        m_lblDescription.setText(PRDEditRsrc.prddetails_desc);

        gbc.gridx = 0;
        gbc.gridy++;
        // Restores the top inset of 15 for the description label and the widgets after it.
        gbc.insets = new Insets(15, 10, 1, 10);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = .0001;        
        gbl.setConstraints(m_lblDescription, gbc);
        
        m_description = new Text(m_main, SWT.V_SCROLL | SWT.BORDER 
                | SWT.WRAP | SWT.MULTI);
                m_description.addModifyListener(this);
                
        // The description sits on its own row below its label and spans both columns. It gets a
        // height hint of three text lines and most of the vertical weight.
        gbc.gridy++;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        gbc.weightx = .6;
        gbc.heightHint = m_description.getLineHeight() * 3;
        gbc.weighty = .6;
        gbl.setConstraints(m_description, gbc);

        m_grant = new Button(m_main, SWT.RADIO);        
        m_grant.setText(PRDEditRsrc.prddetails_grant);
        // Grant starts selected, so the first validation does not report the grant/revoke error.
        // The two radio buttons share a parent, so SWT lets only one of them be selected at a
        // time.
        m_grant.setSelection(true);
        m_grant.addSelectionListener(this);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.NONE;
        // Clears the three-line height hint and the two-column span so the radio buttons and the
        // spacer do not inherit them.
        gbc.heightHint = -1;
        gbc.gridwidth = 1;
        gbc.weightx = .0001;        
        gbc.weighty = .0001;

        gbl.setConstraints(m_grant, gbc);        
        
        m_revoke = new Button(m_main, SWT.RADIO);
        m_revoke.setText(PRDEditRsrc.prddetails_revoke);
        m_revoke.addSelectionListener(this);

        gbc.gridx = 1;
        gbl.setConstraints(m_revoke, gbc);        
        
        // Empty composite that takes the remaining vertical space with weight .9 and spans to the
        // end of its row, keeping the controls packed toward the top.
        Composite spacer = new Composite(m_main, SWT.NONE);
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weighty = .9;
        gbc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(spacer, gbc);
        
        // Validates once at creation, so the page starts with an accurate status. For example, the
        // empty CN and display-name fields produce an error before the user types anything.
        updateStatus();
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(m_main, "com.novell.prov.edit.doc.prov_prd_wizard_details");  
        
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        // Shows or hides the page's own composite together with the base class's handling.
        m_main.setVisible(visible);
        super.setVisible(visible);      
    }

    

    
}
