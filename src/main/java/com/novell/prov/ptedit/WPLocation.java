/*
 * Builds a wizard page that collects an identifier, a display name and a description, plus a
 * project and application chooser when no folder was passed in. updateData copies the three texts
 * into the shared model. getStatus validates the display name and identifier, checking uniqueness
 * against the folder once one is known. setVisible and updateStatus push that status to the page,
 * and isPageComplete also requires a folder, either supplied or chosen. createControl must run
 * before setVisible or getStatus, since both read its widgets.
 */
package com.novell.prov.ptedit;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

class WPLocation extends PTWizardPage
{
    /*
     * The main Composite for this page.  The GridBagLayout is set as a layout
     * manager for this Composite and controls are placed in appropriate grid cells
     * prior to be added to this Composite.
     */
    private Composite m_main;

    /**
     * Folder supplied by the caller; when it is null, createControl builds m_location and the
     * folder comes from the user's choice there instead.
     */
    private IFolder m_folder;

    /* 
     * Project and application chooser, only created when no folder was given.
     */
    private ProvFileLocation m_location;
    
    private Label m_lblIdentifier;
    private Text m_identifier;

    private Label m_lblDisplayName;
    private Text m_displayName;

    private Label m_lblDescription;
    private Text m_description;

    public WPLocation(String pageName, String title, ImageDescriptor titleImage, IFolder folder)
    {
        super(pageName, title, titleImage);
        m_folder = folder;
    }

    /*
     * Returns the folder chosen in the location control, or null if there
     * is no location control.
     */
    IFolder getFolder()
    {
        // Only the chooser's folder is returned, so this yields null when a folder was passed to
        // the constructor; callers needing either source also check m_folder, as isPageComplete
        // and getStatus do.
        if (m_location != null)
            return m_location.getFolder();

        return null;
    }

    @Override
    public void updateData(TypedEvent e)
    {
        // getStatus reads the identifier from the model rather than the text field, so its
        // emptiness check sees the value as of the last call here.
        m_model.setIdentifier(m_identifier.getText());
        m_model.setDisplayName(m_displayName.getText());
        m_model.setDescription(m_description.getText());
    }


    @Override
    public boolean isPageComplete()
    {
        // Validation and a known folder are both required: an OK status with no supplied and no
        // chosen folder still leaves the page incomplete.
        IStatus status = getStatus();
        // the next pages take their model from the folder's digest
        return status.isOK() && (m_folder != null || getFolder() != null);
    }

    public void createControl(Composite parent)
    {
        try
        {
            // Any exception thrown while building controls is printed and swallowed below, so the
            // page keeps only the controls made before the failure.
            initializeDialogUnits(parent);
            m_main = new Composite(parent, SWT.NONE);
            setControl(m_main);

            PlatformUI.getWorkbench().getHelpSystem().setHelp(m_main, "com.novell.prov.edit.doc.prov_pt_wizard_location");

            GridBagLayout gbl = new GridBagLayout();
            m_main.setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0.0001;
            gbc.weightx = 0.0001;
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            // Row trace: with the chooser, rows 0 and 1 hold project and application, row 2 the
            // separator, and the identifier lands on row 3; without it, gridy is first incremented
            // at the identifier, which lands on row 1 and leaves row 0 empty.
            gbc.insets = new java.awt.Insets(5, 15, 1, 1);

            if (m_folder == null)
            {
                m_location = new ProvFileLocation(m_main, "srvprvResource");
                gbl.setConstraints(m_location.getProjectLabel(), gbc);
                gbc.gridx = 1;
                gbc.weightx = 0.7;
                gbl.setConstraints(m_location.getProjectCombo(), gbc);

                gbc.gridx = 0;
                gbc.gridy++;
                gbc.weightx = 0.0001;
                gbl.setConstraints(m_location.getAppLabel(), gbc);
                gbc.gridx = 1;
                gbc.weightx = 0.7;
                gbl.setConstraints(m_location.getAppCombo(), gbc);

                Label separator = new Label(m_main, SWT.HORIZONTAL + SWT.SEPARATOR);
                gbc.gridx = 0;
                gbc.gridy++;
                // The separator spans the remaining columns; gridwidth and insets are reset at the
                // identifier row so later rows do not inherit this span or these wider margins.
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.insets = new Insets(15, 30, 15, 15);
                gbl.setConstraints(separator, gbc);
            }

            m_lblIdentifier = new Label(m_main, SWT.NONE);
            m_lblIdentifier.setText(PTEditRsrc.wizard_details_identifier);
            gbc.gridx = 0;
            gbc.gridwidth = 1;
            gbc.insets = new java.awt.Insets(5, 15, 1, 1);
            gbc.gridy++;
            gbc.weightx = 0.0001;
            gbl.setConstraints(m_lblIdentifier, gbc);

            m_identifier = createSingleText(m_main);
            gbc.gridx = 1;
            gbc.weightx = 0.7;
            gbl.setConstraints(m_identifier, gbc);


            m_lblDisplayName = new Label(m_main, SWT.NONE);
            m_lblDisplayName.setText(PTEditRsrc.wizard_details_displayname);
            gbc.gridx = 0;
            gbc.gridy++;
            gbc.weightx = 0.0001;
            gbl.setConstraints(m_lblDisplayName, gbc);

            m_displayName = createSingleText(m_main);
            gbc.gridx = 1;
            gbc.weightx = 0.7;
            gbl.setConstraints(m_displayName, gbc);

            m_lblDescription = new Label(m_main, SWT.NONE);
            m_lblDescription.setText(PTEditRsrc.wizard_details_desc);
            gbc.gridx = 0;
            gbc.gridy++;
            gbc.insets = new java.awt.Insets(25, 15, 1, 1);
            gbc.weightx = 0.0001;
            gbl.setConstraints(m_lblDescription, gbc);

            m_description = createMultiText(m_main);
            gbc.gridy++;
            gbc.gridwidth = 4;
            int h = 0;
            // The height hint is three times the largest height among the font's FontData entries;
            // a 9-point font gives 27.
            FontData[] datas = m_description.getFont().getFontData();
            for (int i = 0; i < datas.length; i++)
                h = Math.max(h, datas[i].getHeight());

            gbc.heightHint = h * 3;
            gbc.fill = GridBagConstraints.BOTH;
            // With fill BOTH and weighty 0.9, against 0.0001 for every other row, the description
            // takes nearly all extra vertical space.
            gbc.weighty = 0.9;
            gbc.insets = new java.awt.Insets(5, 15, 25, 1);
            gbl.setConstraints(m_description, gbc);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Status is recomputed after the visibility change so the page message matches the current
        // field values whenever the page is shown or hidden.
        m_main.setVisible(visible);
        super.setVisible(visible);
        updateStatus();
    }


    @Override
    void updateStatus()
    {
        IStatus status = getStatus();
        WizardUtils.updateStatus(status, this);
    }
    
    IStatus getStatus()
    {
        // Checks run in order and each later match overwrites status: display name first, then
        // identifier, so an identifier error takes precedence; when none match, status stays null
        // and becomes OK_STATUS.
        IStatus status = null;
        // The supplied folder wins, and the chooser's folder is used only when none was supplied;
        // uniqueness checks are skipped while no folder is known.
        IFolder folder = m_folder;
        if (folder == null && m_location != null)
            folder = m_location.getFolder();

        if (m_displayName.getText() == null || m_displayName.getText().trim().length() == 0)
            status = new StatusInfo(IStatus.ERROR, PTEditRsrc.wizard_err_noidentifier);
        else if (folder != null && !ProvUtil.isDisplayNameValid(folder, m_displayName.getText(), "srvprvResource")) 
            status = new StatusInfo(IStatus.ERROR, PTEditRsrc.wizard_err_display_exists);


        // Emptiness is tested on the model value, while the character and existence checks below
        // use the text field directly.
        if (m_model.getIdentifier() == null || m_model.getIdentifier().trim().length() == 0)
            status = new StatusInfo(IStatus.ERROR, PTEditRsrc.wizard_err_noidentifier);
        else
        {
            if (folder != null)
            {
              ProvUtil.NAME_ERROR_TYPES errorType = ProvUtil.isValidName(folder, m_identifier.getText(), "srvprvResource");
              // Only INVALID_CHARACTER and EXISTS produce errors; any other result keeps whatever
              // the display-name checks set.
              switch (errorType)
              {
                  case INVALID_CHARACTER:
                  {
                      status = new StatusInfo(IStatus.ERROR, PTEditRsrc.wizard_err_invalid_cn);
                      break;
                  }
                  case EXISTS:
                  {
                      status = new StatusInfo(IStatus.ERROR, PTEditRsrc.wizard_err_cn_exists);
                      break;
                  }
                  default:
                      break;
              }
            }
        }
        
        if (status == null)
            status = StatusInfo.OK_STATUS;
        return status;
    }
    
}
