/*
 * Edits a list of key/label pairs in a dialog, showing each pair as one "key::label" line in an
 * SWT list. Add, Edit and Delete change only the list widget; Add and Edit collect values through
 * a two-field input dialog and refuse blank keys and exact duplicates, and a double click on an
 * entry acts as Edit. Only okPressed writes back, clearing the caller's list and rebuilding it by
 * splitting every line, so cancelling leaves the caller's list as it was.
 */
package com.novell.prov.prdedit;

import com.novell.prov.common.ui.dialogs.TwoInputDialog;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.util.KeyLabelPair;

import java.awt.Insets;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for editing a list of key/label pairs.
 */
public class PropertyListDlg extends TitleAreaDialog implements SelectionListener, MouseListener
{
    /**
     * Caller's list, edited in place and only on OK.
     */
    private List<KeyLabelPair> m_itemList;
    /**
     * Last entry chosen for edit or delete, in its displayed key::label form.
     */
    protected String m_selectedItem;

    private String m_title;
    private String m_subTitle;
    private String m_listHeading;
    private String m_keyLabel;
    private String m_displayNameLabel;
    
    protected org.eclipse.swt.widgets.List m_lstItems;

    protected Button m_btnAdd;
    protected Button m_btnEdit;
    protected Button m_btnDelete;

    protected Composite m_panel;

    // Layout managers
    protected GridBagLayout m_gbl = new GridBagLayout();
    /**
     * One constraints object is changed and reused for every control, so the order of steps in
     * createControls fixes each control's row, column, span and weights.
     */
    protected GridBagConstraints m_gbc = new GridBagConstraints(0, 0, 1, 1, 0.5, .001,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(25, 8, 1, 8), 0, 0);

    public PropertyListDlg(
        Shell s,
        List<KeyLabelPair> itemList,
        String title, 
        String subTitle,
        String listHeading,
        String keyLabel,
        String displayNameLabel)
    {
        super(s);
        m_itemList = itemList;

        m_title = title;
        m_subTitle = subTitle;
        m_listHeading = listHeading;
        m_keyLabel = keyLabel;
        m_displayNameLabel = displayNameLabel;

        // Adds resizing to the inherited shell style.
        setShellStyle(getShellStyle() | SWT.RESIZE); 
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(m_title);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        this.setMessage(m_subTitle);

        // createControls places every control on this panel, which uses the grid-bag layout.
        m_panel = new Composite(parent, SWT.NONE);
        m_panel.setLayout(m_gbl);
        createControls(composite);

        GridData gd = new GridData(GridData.FILL_BOTH);
        // SWT.DEFAULT imposes no size hint.
        gd.widthHint = SWT.DEFAULT;
        gd.heightHint = SWT.DEFAULT;
        m_panel.setLayoutData(gd);

        m_panel.setFont(parent.getFont());
        return composite;
    }

    /**
     * Create all the controls that belong to the property page.
     */
    protected void createControls(Composite parent) {
        Label lblItems = new Label(m_panel, SWT.NONE);
        lblItems.setText(m_listHeading);
        // The heading spans the three button columns; gridy goes from 0 to 1 here, the list takes
        // row 2 and the buttons row 3.
        m_gbc.gridwidth = 3;
        m_gbc.weighty = .001;
        m_gbc.gridy++;
        m_gbl.setConstraints(lblItems, m_gbc);

        m_lstItems = new org.eclipse.swt.widgets.List(m_panel, SWT.SINGLE | SWT.BORDER);
        m_lstItems.addSelectionListener(this);
        m_lstItems.addMouseListener(this);
        // The list takes most of the extra height (.7 against .001) and fills in both directions.
        m_gbc.weighty = .7;
        m_gbc.insets = new Insets(5, 8, 1, 8);
        m_gbc.fill = GridBagConstraints.BOTH;
        m_gbc.gridy++;
        m_gbl.setConstraints(m_lstItems, m_gbc);

        // Load items
        for (KeyLabelPair pair:m_itemList)
            m_lstItems.add(pair.getKey() + "::" + pair.toString());

        // Buttons share the next row, one column each, starting at column 0.
        m_gbc.gridy++;
        m_gbc.gridwidth = 1;
        m_gbc.fill = GridBagConstraints.HORIZONTAL;

        m_btnAdd    = createButton("Add...");
        m_btnEdit   = createButton("Edit...");
        m_btnDelete = createButton("Delete");
    }

    /**
     * Places the button at the current column and then advances gridx, so Add, Edit and Delete
     * land in columns 0, 1 and 2.
     */
    private Button createButton(String label) {
        Button b = new Button(m_panel, SWT.PUSH);
        b.setText(label);
        b.addSelectionListener(this);
        m_gbl.setConstraints(b, m_gbc);
        m_gbc.gridx++;
        return b;
    }

    /**
     * Rebuilds the caller's list from the displayed lines, in display order.
     */
    protected void okPressed() {
        m_itemList.clear();

        int count = m_lstItems.getItemCount();
        for (int i = 0; i < count; i++) {
            String item = m_lstItems.getItem(i);

            // Splits at the first colon and skips the two-character separator, e.g. "a::b" gives
            // pos 1, key "a" and label "b".
            int pos = item.indexOf(":");
            String currentKey = item.substring(0, pos);
            String currentLabel = item.substring(pos+2);

            m_itemList.add(new KeyLabelPair(currentKey, currentLabel));
        }

        super.okPressed();
    }

    /**
     * One of the Add, Edit, or Delete buttons was pressed.
     */
    public void widgetSelected(SelectionEvent e) {
        System.out.println("PropListDlg.widgetSelected");
        Object src = e.getSource();

        // Selections in the list itself need no action.
        if (m_lstItems.equals(src))
            return;

        // Check to see if we have a legal selection in the list.
        int idx = m_lstItems.getSelectionIndex();
        // With nothing selected only Add goes on; Edit and Delete are ignored.
        boolean doingAdd = m_btnAdd.equals(src);
        if (idx < 0 && !doingAdd)
            return;

        if (idx > -1) {
            m_selectedItem = m_lstItems.getItem(idx);

            // Delete removes the entry at once, without a confirmation dialog.
            if (m_btnDelete.equals(src)) {
                m_lstItems.remove(idx);
                return;
            }
        }
        String currentKey = "";
        String currentLabel = "";

        // Edit pre-fills the dialog with the selected key and label; Add starts with two empty
        // fields.
        if (!doingAdd) {
            int pos = m_selectedItem.indexOf(":");
            currentKey = m_selectedItem.substring(0, pos);
            currentLabel = m_selectedItem.substring(pos+2);
        }
        String[] values = new String[] {currentKey, currentLabel};

        TwoInputDialog tid = new TwoInputDialog(
            getShell(),
            m_title,
            m_keyLabel,
            m_displayNameLabel,
            values,
            null
        );

        tid.open();

        // A null result means the input dialog was cancelled, so nothing changes.
        String[] s = tid.getValue();
        if (s != null) {
            // An empty label falls back to the key, e.g. key "x" gives "x::x". An empty key is
            // refused, with or without a label.
            if ("".equals(s[1]) || "".equals(s[0])) {
                if ("".equals(s[1]))
                    s[1] = s[0];

                if ("".equals(s[0])) {
                    String[] buttons = {"OK"};

                    MessageDialog md = new MessageDialog(getShell(), 
                        "Item key may not be blank", null, 
                        "Please enter an item key.", 
                        MessageDialog.ERROR, buttons, 0);

                    md.open();
                    return;
                }
            }
            String newItem = s[0] + "::" + s[1];
            // A line that exactly matches an existing key::label entry is dropped without a
            // message.
            if (isDuplicate(newItem, doingAdd, idx))
                return;

            if (doingAdd)
                m_lstItems.add(newItem);
            else
                m_lstItems.setItem(idx, newItem);
        }
    }

    /**
     * Checks to see if a new entry in the list would be a
     * duplicate.
     */
    private boolean isDuplicate(String newItem, boolean doingAdd, int idx) {
        // On Add any equal line counts; on Edit the entry at idx is skipped, so saving it
        // unchanged is allowed while matching another entry is not.
        int count = m_lstItems.getItemCount();
        for (int i = 0; i < count; i++) {
            String item = m_lstItems.getItem(i);
            if (newItem.equals(item)) {
                if (doingAdd || (!doingAdd && i != idx))
                    return true;
            }
        }
        return false;
    }

    public void widgetDefaultSelected(SelectionEvent e) {}


    /**
     * Invocation when the list is double clicked on.
     */
    public void mouseDoubleClick(MouseEvent e) {
        System.out.println("PropListDlg.mouseDoubleClick");

        if (!m_lstItems.equals(e.getSource()))
            return;

        int idx = m_lstItems.getSelectionIndex();
        if (idx < 0)
            return;
        m_selectedItem = m_lstItems.getItem(idx);

        // The built event's source is the Edit button, so widgetSelected treats the double click
        // as Edit on the current selection.
        Event ev = new Event();
        ev.widget = m_btnEdit;
        SelectionEvent se = new SelectionEvent(ev);
        widgetSelected(se);
    }

    public void mouseDown(MouseEvent e) {}
    public void mouseUp(MouseEvent e) {}
}
