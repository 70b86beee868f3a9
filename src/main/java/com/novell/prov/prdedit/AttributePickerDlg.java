package com.novell.prov.prdedit;

import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.util.KeyLabelPair;

import java.awt.Insets;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstraction of dialog box for putting up a list of attributes to select from
 */
public class AttributePickerDlg extends TitleAreaDialog
        implements SelectionListener, MouseListener
{
	private List<? extends KeyLabelPair> m_attributeList;
    protected KeyLabelPair m_selectedItem;
    private String m_title;
    private String m_subTitle;
    private String m_listHeading;
    
    protected ListViewer m_lstAttributes;
    protected Composite m_panel;

    protected GridBagLayout m_gbl = new GridBagLayout();
    /**
     * One constraints object is shared by every row and changed field by field in createControls.
     * Each setConstraints call takes the values set at that moment, so changes must come before
     * the call.
     */
    protected GridBagConstraints m_gbc = new GridBagConstraints(
        0, 0, 1, 1, .5, .001,
        GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL,
        new Insets(25,8,1,8),
        0, 0);
    
    /**
     * Creates a new <code>AttributePickerDlg</code>.
     * 
     * @param parentShell
     * @param attributeList
     *            list of items to choose from
     * @param title
     *            window title
     * @param subTitle
     *            subtitle (same seen when normally showing a wizard)
     * @param listHeading
     *            The list heading label
     */
    public AttributePickerDlg(Shell parentShell, List<? extends KeyLabelPair> attributeList,
            String title, String subTitle, String listHeading)
    {
        super(parentShell);
        this.m_attributeList = attributeList;

        m_title = title;
        m_subTitle = subTitle;
        m_listHeading = listHeading;
        
        // Adds resizing to the default dialog style so the list can be enlarged.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    //@see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(m_title);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        setMessage(m_subTitle);

        // The widgets built in createControls go into this panel, whatever composite is passed as
        // the parent argument; the panel fills the dialog area.
        m_panel = new Composite(composite, SWT.NONE);
        m_panel.setLayout(m_gbl);
        
        createControls(composite);

        // Lets the panel fill the dialog area in both directions so the list grows when the shell
        // is resized.
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = SWT.DEFAULT;
        gd.heightHint = SWT.DEFAULT;
        m_panel.setLayoutData(gd);

        m_panel.setFont(parent.getFont());

        return composite;
    }

    protected void createControls(Composite parent) {
        Label lblAttributes = new Label(m_panel, SWT.NONE);
        lblAttributes.setText(m_listHeading);
        m_gbc.weighty = .001;
        // gridy starts at 0 and is increased before each control, so the heading lands on row 1
        // and the list on row 2.
        m_gbc.gridy++;
        m_gbl.setConstraints(lblAttributes , m_gbc);

        m_lstAttributes = new ListViewer(m_panel, SWT.BORDER | SWT.SINGLE);
        m_lstAttributes.getList().addSelectionListener(this);
        m_lstAttributes.getList().addMouseListener(this);
        
        // The list's weight of .7 against the heading's .001 gives nearly all extra height to the
        // list.
        m_gbc.weighty = .7;
        m_gbc.insets = new Insets(5,8,1,8);
        m_gbc.fill = GridBagConstraints.BOTH;
        m_gbc.gridy++;
        m_gbl.setConstraints(m_lstAttributes.getList(), m_gbc);

        // Items appear in the order of m_attributeList.
        for(KeyLabelPair pta: m_attributeList)
        	m_lstAttributes.add(pta);
    }

    /**
     * @return returns the selected object in the dialog
     */
    KeyLabelPair getSelectedItem()
    {
        // Null until the user selects or double-clicks an item.
        return m_selectedItem;
    }

    @Override
    protected void okPressed()
    {
        // OK does not close the dialog without a selection. An error box is shown and the dialog
        // stays open.
        if (m_selectedItem == null)
        {
            String[] buttons = {"OK"};
            MessageDialog md = new MessageDialog(this.getShell(), "Select an item", null,
                "Please select an item.", MessageDialog.ERROR, buttons, 0);

            md.open();
            return;
        }

        super.okPressed();

    }
    public void widgetSelected(SelectionEvent e)
    {
        System.out.println("AttPicker.widgetSelected");

        // The list allows a single selection only, so one index identifies the chosen item.
        int idx = m_lstAttributes.getList().getSelectionIndex();
        m_selectedItem = (KeyLabelPair) m_lstAttributes.getElementAt(idx);
    }

    public void widgetDefaultSelected(SelectionEvent e)
    {
    }

    //@see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
    public void mouseDoubleClick(MouseEvent e)
    {
        // Records the item and closes through okPressed, whose check keeps the dialog open
        // without a selection.
        int idx = m_lstAttributes.getList().getSelectionIndex();
        m_selectedItem = (KeyLabelPair) m_lstAttributes.getElementAt(idx);
        okPressed();
    }

    //@see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
    public void mouseDown(MouseEvent e)
    {
    }

    //@see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
    public void mouseUp(MouseEvent e)
    {
    }

    
}
