/*
 * Shows a wizard page where the user edits the model's list of internal attributes as a grid of
 * rows on a scrolling canvas. Each time the page is shown, setVisible rebuilds the whole grid from
 * the model: it disposes every canvas child except the spacer, recreates the header and the
 * optional new-property button, and adds one Row per attribute. Each Row writes edits straight
 * into its PTInternalAttribute, and its add and delete buttons change the model list and lay the
 * canvas out again. All of these share m_lastLayoutRow as the grid row counter. A paint listener
 * on the canvas highlights the band around whichever child has focus.
 */
package com.novell.prov.ptedit;

import com.novell.core.util.NLS;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;

import java.awt.Insets;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class WPInternalProps extends PTWizardPage implements PaintListener
{
    public WPInternalProps(String pageName, String title,
            ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }
    
    /**
     * Repaints the whole canvas in its own background colour, then draws a red band across the
     * full width around the focused child. The band starts 10 pixels above the child and is size.y
     * + 15 tall, so it ends 5 pixels below the child. For example, a field at y=40 with height 20
     * gets a band from y=30 to y=65. If no child has focus, only the background is painted.
     */
    public void paintControl(PaintEvent e)
    {
        System.out.println("paintControl(" + e + ")");

        
        GC g = e.gc;
        
        g.setBackground(m_table.getBackground());
        g.fillRectangle(0, 0, m_table.getSize().x, m_table.getSize().y);
        
        
        // The first child that reports focus wins. Controls nested deeper inside a child are not
        // checked.
        Control c = null;
        Control[] children = m_table.getChildren();
        for (int i=0;i<children.length;i++)
        {
            if (children[i].isFocusControl())
            {
                c = children[i];
                break;
            }
                
        }
        
        if (c == null)
        {
            System.out.println("Nothing had focus...");
            return;
        }
        
        Point location = c.getLocation();
        Point size = c.getSize();
        
        g.setBackground(e.display.getSystemColor(SWT.COLOR_RED));
        g.fillRectangle(0, location.y - 10, m_table.getSize().x,  size.y + 15);       
    } 

    private Composite         m_main;
    private Label m_lblSubTitle;
    private Button m_newProp;
    private Composite         m_table;
    private ScrolledComposite m_scroll;
    private GridBagLayout m_tableLayout;
    /**
     * Grid row counter shared by the header, the new-property button, every Row and the spacer.
     * Row 0 is the header.
     */
    private int m_lastLayoutRow;
    
    /**
     * Created once and kept through every rebuild. addSpacer places it one row below
     * m_lastLayoutRow with weighty .9, so it absorbs the spare vertical space and pushes the rows
     * to the top.
     */
    private Composite m_spacer;
    
    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);
        
        m_main = new Composite(parent, SWT.NONE);
        setControl(m_main);
        
        GridBagLayout     gbl = new GridBagLayout();
        m_main.setLayout(gbl);

        m_lblSubTitle = new Label(m_main, SWT.WRAP);
        m_lblSubTitle.setText(PTEditRsrc.wizard_internalprops_directions);
        m_lblSubTitle.setFont(new Font(m_lblSubTitle.getDisplay(),
                FD_BIG_WIZARD));
        m_lblSubTitle.addDisposeListener(e -> m_lblSubTitle.getFont().dispose());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = .0001;
        gbc.weightx = .0001;
        gbc.gridy = 0;
        gbc.gridx = 0;          
        gbc.gridheight = 1;
        gbc.widthHint = 400;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(5, 8, 1, 1);
        gbl.setConstraints(m_lblSubTitle, gbc);
        
        // Both expand flags let the canvas fill the viewport. Scroll bars appear only when the
        // viewport is smaller than the minimum size set below.
        m_scroll = new ScrolledComposite(m_main, SWT.V_SCROLL | SWT.H_SCROLL);
        m_scroll.setExpandHorizontal(true);
        m_scroll.setExpandVertical(true);

        m_table = new Canvas(m_scroll, SWT.NONE);
        m_table.addPaintListener(this);
        
        m_scroll.setContent(m_table);
        // Computed while the canvas is still empty. layoutTable recomputes it whenever rows
        // change.
        m_scroll.setMinSize(m_table.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        gbc.weightx = .7;
        gbc.weighty = .7;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy++;      
        gbc.widthHint = SWT.DEFAULT;
        gbl.setConstraints(m_scroll, gbc);

        m_spacer = new Composite(m_table, SWT.NONE);
    }
    
    /**
     * The order matters. The canvas children are laid out first, then the minimum size is
     * recomputed from the new content, and only then is the scrolled composite laid out so its
     * scroll bars match.
     */
    private void layoutTable()
    {
        m_table.layout();
        m_scroll.setMinSize(m_table.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        m_scroll.layout();
    }

    /**
     * Installs a fresh GridBagLayout on every rebuild and puts the three header labels in row 0,
     * columns 0 to 2. The same constraints object is reused, with only gridx advanced for each
     * label.
     */
    private void createTable(Composite table)
    {

        m_tableLayout = new GridBagLayout();
        table.setLayout(m_tableLayout);

        Label lblName = new Label(table, SWT.NULL);
        lblName.setText(PTEditRsrc.wizard_internalprops_attname);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = .0001;
        gbc.weightx = .0001;
        gbc.gridy = 0;
        gbc.gridx = 0;          
        gbc.insets = new Insets(5, 8, 1, 1);
        m_tableLayout.setConstraints(lblName, gbc);

        Label lblType = new Label(table, SWT.NULL);
        lblType.setText(PTEditRsrc.wizard_internalprops_type);
        gbc.gridx++;
        m_tableLayout.setConstraints(lblType, gbc);

        Label lblSelection = new Label(table, SWT.NULL);
        lblSelection.setText(PTEditRsrc.wizard_internalprops_selection);
        gbc.gridx++;
        m_tableLayout.setConstraints(lblSelection, gbc);
    
        addNewPropButton();
        
    }
    
    /**
     * Disposes any earlier button and raises m_lastLayoutRow to at least 1, the row after the
     * header, so rows that remain keep theirs. The button appears only while the model has no
     * attributes. It then occupies the counter's row, and the counter moves on.
     */
    private void addNewPropButton()
    {
        if (m_newProp != null)
            m_newProp.dispose();
        
        m_lastLayoutRow = Math.max(m_lastLayoutRow, 1);
        
        // The check is on the list size only. While any attribute remains, no button is shown and
        // new rows come from a Row's add button.
        if (getPTWizard().getModel().getInternalAttributes().size() == 0)
        {
            m_newProp = createButton(m_table, SWT.PUSH);
            m_newProp.setText(PTEditRsrc.wizard_internalprops_newprop);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = .0001;
            gbc.weightx = .0001;
            gbc.gridy = m_lastLayoutRow;
            m_lastLayoutRow++;
            gbc.gridx = 1;          
            gbc.insets = new Insets(5, 8, 1, 1);
            m_tableLayout.setConstraints(m_newProp, gbc);
        }
    }

    /**
     * Puts the spacer one row past the counter and across all columns. For example, with the
     * counter at 3 it lands in row 4.
     */
    private void addSpacer(GridBagLayout gbl)
    {
    
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = m_lastLayoutRow + 1;
        gbc.gridx = 0;          
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weighty = .9;
        gbc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(m_spacer, gbc);
    }
    
    /**
     * Called by the Row constructor before it places its widgets, so the row uses the incremented
     * value and the spacer stays below it.
     */
    private void bumpLastRow()
    {
        m_lastLayoutRow++;
        addSpacer(m_tableLayout);
    }
    
    
    /**
     * One grid row bound to a single PTInternalAttribute. Its widgets are held only here and as
     * canvas children, so a rebuild disposes them without the page tracking rows.
     */
    private class Row implements ModifyListener, SelectionListener
    {
        public Row(Composite parent, GridBagLayout gbl, PTInternalAttribute att)
        {
            m_att = att;
            
            // Worked case: synchRows resets the counter to 0, and addNewPropButton raises it to 1
            // when attributes exist. The first Row then bumps it to 2, so rows start at grid row 2
            // and row 1 stays empty.
            bumpLastRow();
                
            m_name = new Text(parent, SWT.SINGLE | SWT.BORDER);
            m_name.addModifyListener(this);
            
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = .0001;
            gbc.weightx = .7;
            gbc.gridy = m_lastLayoutRow;
            gbc.gridx = 0;          
            gbc.insets = new Insets(5, 8, 1, 1);
            gbl.setConstraints(m_name, gbc);
            // Each new row takes focus. After a rebuild the last row's name field has focus, which
            // the paint listener then highlights.
            m_name.setFocus();
                
            // m_lastLayoutRow always is index of last row...
            
            m_type = new Text(parent, SWT.SINGLE | SWT.BORDER);
            m_type.addModifyListener(this);
            gbc.gridx++;
            gbl.setConstraints(m_type, gbc);
            
            // Selection type of the attribute.
            m_selection =  new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY );
            m_selection.addSelectionListener(this);
            m_selection.add("None");
            m_selection.add("Static list");
            m_selection.add("List from query");
            gbc.gridx++;
            gbl.setConstraints(m_selection, gbc);
            
            m_add = new Button(parent, SWT.PUSH);
            m_add.addSelectionListener(this);
            m_add.setImage(getImage("add_right_arrow.gif"));
            gbc.gridx++;
            gbc.weightx = .0001;
            gbc.fill = GridBagConstraints.NONE;
            gbl.setConstraints(m_add, gbc);
            
            m_delete = new Button(parent, SWT.PUSH);
            m_delete.addSelectionListener(this);
            m_delete.setImage(getImage("delete.gif"));
            gbc.gridx++;
            gbl.setConstraints(m_delete, gbc);
            
            
            // Runs after every listener is attached. setText therefore fires modifyText, which
            // writes the same value back into the attribute.
            synchData();
        }
        
        public void synchData()
        {
            // A null name or type leaves the field empty. A null selection shows item 0, "None".
            if (m_att.m_name != null)
                m_name.setText(m_att.m_name);
            
            if (m_att.m_type != null)
                m_type.setText(m_att.m_type);
            
            if (m_att.m_selection != null)
            {
                m_selection.select(getItemIndex(m_selection, m_att.m_selection));
            }
            else
                m_selection.select(0);
        }
         
        
        /**
         * Keeps the attribute in step on every keystroke, so the page needs no separate save step.
         */
        public void modifyText(ModifyEvent e)
        {
            if (e.getSource() == m_name)
            {
                m_att.m_name = m_name.getText();
            }
            else if (e.getSource() == m_type)
            {
                m_att.m_type = m_type.getText();
            }
        }

        
        public void widgetSelected(SelectionEvent e)
        {
            if (e.getSource() == m_selection)
            {
                // Stores the item text, not its index, which is why synchData looks the text back
                // up in the combo.
                m_att.m_selection = m_selection.getItem(m_selection.getSelectionIndex());
            }
            else if (e.getSource() == m_add)
            {
                // The new attribute goes to the end of the model list, and its widgets take the
                // next grid row after the current counter.
                newRow();
            }
            else if (e.getSource() == m_delete)
            {
                
                
                // The confirmation text includes the attribute's name, which may be null for a row
                // never edited.
                boolean shouldDelete = MessageDialog.openQuestion(WPInternalProps.this.getShell(),
                        PTEditRsrc.wizard_internalprops_deltitle,
                        NLS.bind(PTEditRsrc.wizard_internalprops_delwarning, m_att.m_name));
                
                if (shouldDelete)
                {
                    // The counter is not lowered, so the freed grid row stays empty until the next
                    // rebuild from setVisible.
                    m_name.dispose();
                    m_type.dispose();
                    m_selection.dispose();
                    m_add.dispose();
                    m_delete.dispose();
                    getPTWizard().getModel().getInternalAttributes().remove(m_att);
                    // Brings the new-property button back only if the list is now empty. It is
                    // placed at the current counter row.
                    addNewPropButton();
                    layoutTable();
                }

            }
        }

        public void widgetDefaultSelected(SelectionEvent e)
        {
        }
        private Text m_name;
        private Text m_type;

        private Combo m_selection;
        
        private Button m_add;
        private Button m_delete;

        private PTInternalAttribute m_att;
    }
    
    
    /**
     * Only events from the new-property button matter here. The button is disposed and replaced by
     * the first attribute row.
     */
    public void updateData(TypedEvent e)
    {
        if (e.getSource() == m_newProp)
        {
            m_newProp.dispose();
            newRow();
        }
    }
    
    private void addRow(PTInternalAttribute att)
    {
        new Row(m_table, m_tableLayout, att);      
    }
    
    private void newRow()
    {
        
        // A new attribute with every field unset, so its row shows empty text fields and "None".
        PTInternalAttribute att = new PTInternalAttribute();
        
        // The attribute is added to the model before its row is built, so edits made in the row go
        // to the object held in the list.
        getPTWizard().getModel().getInternalAttributes().add(att);
        
        addRow(att);
        
        layoutTable();

    }
    
    /**
     * Rebuilds the whole table, header included, from the model in list order. The spacer stays.
     */
    private void synchRows()
    {
        // Reset so that the header lands in row 0 and the rows are numbered again from the top.
        m_lastLayoutRow = 0;
        
        Control[] c = m_table.getChildren();
        // The spacer is kept because m_spacer still refers to it and addSpacer reuses it.
        for (int i=0;i<c.length;i++)
            if (c[i] != m_spacer)
                c[i].dispose();
        
        createTable(m_table);
        
        // Rows are added in model list order, so the grid order matches the list.
        for (int i=0;i<getPTWizard().getModel().getInternalAttributes().size();i++)
            addRow(getPTWizard().getModel().getInternalAttributes().get(i));
       
        layoutTable();
    }
    
    /**
     * Rebuilds on every show, so the grid reflects any model changes made while the page was
     * hidden.
     */
    public void setVisible(boolean visible)
    {
        m_main.setVisible(visible);
        super.setVisible(visible);
        
        if (visible)
        {
            synchRows();
        }
 
    }
}
