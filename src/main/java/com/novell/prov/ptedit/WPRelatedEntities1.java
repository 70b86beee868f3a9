/*
 * Builds a wizard page where the user moves entities from an available list to a selected list.
 * Each move calls updateData, which replaces the model's related-entity list with the right list's
 * objects in order. Every time the page is shown, setVisible rebuilds the available list from the
 * model helper's entities for en. It creates one new entity object per pair and skips those whose
 * text is already on the right.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.common.util.KeyLabelPair;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

class WPRelatedEntities1 extends PTWizardPage
{
    /*
     * The main Composite for this page.  The GridBagLayout is set as a layout
     * manager for this Composite and controls are placed in appropriate grid cells
     * prior to be added to this Composite.
     */
    private Composite m_main;
    private Label m_lblSubTitle;
    private TwoList m_entityLists;

    public WPRelatedEntities1(String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }

    /*
     * Creates all the Controls for this page.
     * 
     * @param parent    The parent Composite
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);
        m_main = new Composite(parent, SWT.NONE);
        setControl(m_main);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(m_main, "com.novell.prov.edit.doc.prov_pt_wizard_related_entities1");
        GridBagLayout gbl = new GridBagLayout();
        m_main.setLayout(gbl);
        m_lblSubTitle = new Label(m_main, SWT.WRAP);
        m_lblSubTitle.setText(PTEditRsrc.wizard_re1_directions);
        m_lblSubTitle.setFont(new Font(m_lblSubTitle.getDisplay(), FD_BIG_WIZARD));
        // The font created just above belongs to this label, so it is disposed together with the
        // label.
        m_lblSubTitle.addDisposeListener(e -> m_lblSubTitle.getFont().dispose());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0.0001;
        gbc.weightx = 0.0001;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        // The 400 width hint bounds the directions label so SWT.WRAP breaks its text into lines
        // instead of widening the page.
        gbc.widthHint = 400;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new java.awt.Insets(5, 8, 1, 1);
        gbl.setConstraints(m_lblSubTitle, gbc);

        m_entityLists = new TwoList(m_main, SWT.NONE, PTEditRsrc.wizard_re1_available, PTEditRsrc.wizard_re1_selected)
        {
            // Every move in either direction rewrites the model's related-entity list from the
            // right list.
            protected void listChanged(int direction, Object item)
            {
                updateData(new TypedEvent(m_entityLists.getRightList()));
            }
        };
        m_entityLists.getRightListViewer();

        m_entityLists.setRightButtonImage(PTEditWizard.IMAGEREGISTRY.get("right_arrow.gif"));
        m_entityLists.setLeftButtonImage(PTEditWizard.IMAGEREGISTRY.get("left_arrow.gif"));

        gbc.widthHint = SWT.DEFAULT;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy++;
        gbc.insets = new java.awt.Insets(5, 8, 1, 1);
        gbl.setConstraints(m_entityLists, gbc);

        Composite spacer = new Composite(m_main, SWT.NONE);
        gbc.gridy++;
        // The spacer's weighty of 0.9, against 0.0001 for the rows above, takes nearly all extra
        // height and keeps the title and lists packed at the top.
        gbc.weighty = 0.9;
        gbc.gridwidth = 1;
        gbc.widthHint = 10;
        gbc.insets = new java.awt.Insets(1, 1, 1, 1);
        gbc.fill = GridBagConstraints.VERTICAL;
        gbl.setConstraints(spacer, gbc);
    }

    public void updateData(TypedEvent e)
    {
        saveToModel();
    }

    private void saveToModel()
    {
        m_model.getRelatedEntities();
        // The model list is replaced, not edited, and then filled from the right list in display
        // order, so the model holds the very entity objects the right viewer shows.
        m_model.setRelatedEntities(new ArrayList<PTRelatedEntity>());

        for (int i = 0; i < m_entityLists.getRightList().getItems().length; i++)
        {
            PTRelatedEntity re = (PTRelatedEntity) (m_entityLists.getRightListViewer().getElementAt(i));
            m_model.getRelatedEntities().add(re);
        }
    }

    /**
     * Linear search returning the first entity whose m_className equals name, or null when none
     * matches or the list is empty.
     */
    private PTRelatedEntity findEntity(String name, ArrayList<PTRelatedEntity> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).m_className.equals(name))
                return list.get(i);
        }
        return null;
    }


    public void setVisible(boolean visible)
    {
        m_main.setVisible(visible);
        super.setVisible(visible);
        if (visible)
        {
            ListViewer leftViewer = m_entityLists.getLeftListViewer();
            // The available list is rebuilt from scratch on each show, so the model helper's
            // entities are read again every time the page appears.
            m_entityLists.getLeftList().removeAll();
            List<KeyLabelPair> allEntities = m_modelHelper.getAllEntities("en");
            int count = allEntities.size();
            for (int i = 0; i < count; i++)
            {
                // Fresh entity objects are created on every show, each wrapping one key/label
                // pair.
                // the chosen entities stay off the available list
                if (m_entityLists.getRightList().indexOf(allEntities.get(i).toString()) != -1)
                    continue;
                PTRelatedEntity ent = new PTRelatedEntity();
                ent.m_className = allEntities.get(i);
                leftViewer.add(ent);
            }
        }
    }
}
