/*
 * Builds a wizard page for choosing attributes of each related entity picked earlier: a list of
 * those entities above a pair of attribute boxes. On show, setVisible lists the model's entities,
 * initializes any not yet recorded in m_entityMap and selects the first. That selection fills the
 * boxes through widgetSelected and updateAttrLists. Each move between the boxes calls updateData,
 * which writes both boxes back into the selected entity, while veto keeps required attributes in
 * the selected box. m_entityMap ties each class key to the entity object whose lists were set up,
 * so identity, not key, decides when an entity starts afresh.
 */
package com.novell.prov.ptedit;

import com.novell.core.util.NLS;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.InvalidDocumentException;
import com.novell.prov.edit.PTAttribute;

import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class WPRelatedEntities2 extends PTWizardPage
{
    private Composite m_main;
    private Label m_lblSubTitle;
    private Label m_lblRelatedItems;
    private ListViewer m_lstRelatedItems;
    private TwoList m_entityAttributesLists;
    private Label m_attributesLabel; // page directions for Re attributes
    /**
     * Maps each class key to the entity object last initialized or parsed for it; comparing an
     * entity against this map by identity decides whether its attribute lists still need setting
     * up.
     */
    private HashMap<String, PTRelatedEntity> m_entityMap = new HashMap<String, PTRelatedEntity>();

    public WPRelatedEntities2(String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }

    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);
        m_main = new Composite(parent, SWT.NONE);
        setControl(m_main);
        GridBagLayout gbl = new GridBagLayout();
        m_main.setLayout(gbl);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(m_main, "com.novell.prov.edit.doc.prov_pt_wizard_related_entities2");

        // directions
        m_lblSubTitle = new Label(m_main, SWT.WRAP);
        m_lblSubTitle.setText(PTEditRsrc.wizard_re2_directions);
        m_lblSubTitle.setFont(new Font(m_lblSubTitle.getDisplay(), FD_BIG_WIZARD));
        m_lblSubTitle.addDisposeListener(e -> m_lblSubTitle.getFont().dispose());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0.0001;
        gbc.weightx = 0.0001;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        // The 500 width hint lets the wrapping directions label break into lines rather than
        // stretch the page.
        gbc.widthHint = 500;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new java.awt.Insets(5, 8, 1, 8);
        gbl.setConstraints(m_lblSubTitle, gbc);

        // Related entities list
        m_lblRelatedItems = new Label(m_main, SWT.NONE);
        m_lblRelatedItems.setText(PTEditRsrc.wizard_re2_relateditems);
        gbc.gridwidth = 1;
        gbc.widthHint = SWT.DEFAULT;
        gbc.gridy++;
        gbc.insets = new java.awt.Insets(10, 8, 1, 8);
        gbl.setConstraints(m_lblRelatedItems, gbc);

        m_lstRelatedItems = createSingleListViewer(m_main);
        gbc.weighty = 0.7;
        gbc.insets = new java.awt.Insets(5, 8, 1, 8);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy++;
        gbl.setConstraints(m_lstRelatedItems.getList(), gbc);

        // Related entity attributes directions
        m_attributesLabel = new Label(m_main, SWT.WRAP);
        m_attributesLabel.setText(PTEditRsrc.re_attributes_directions_unselected);
        m_attributesLabel.setFont(new Font(m_attributesLabel.getDisplay(), FD_BIG_WIZARD));
        m_attributesLabel.addDisposeListener(e -> m_attributesLabel.getFont().dispose());
        gbc.widthHint = 500;
        // A fixed height of 60 gives the label room for the longer directions text that
        // updateAttrLists sets once an entity is selected.
        gbc.heightHint = 60;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy++;
        gbc.insets = new java.awt.Insets(30, 8, 10, 8);
        gbl.setConstraints(m_attributesLabel, gbc);

        // Related entity attributes
        gbc.widthHint = SWT.DEFAULT;
        gbc.heightHint = SWT.DEFAULT;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy++;
        gbc.insets = new java.awt.Insets(5, 8, 1, 8);

        try
        {
            createAttributesLists(m_main, gbl, gbc);
        }
        catch (Exception e)
        {

        }

        Composite spacer = new Composite(m_main, SWT.NONE);
        gbc.gridy++;
        // The spacer's weighty of 0.9 takes nearly all extra height, so the rows above keep their
        // sizes.
        gbc.weighty = 0.9;
        gbc.gridwidth = 1;
        gbc.widthHint = 10;
        gbc.insets = new java.awt.Insets(1, 1, 1, 1);
        gbc.fill = GridBagConstraints.VERTICAL;
        gbl.setConstraints(spacer, gbc);
    }

    /*
     * Called to save changes to the model
     */
    public void updateData(TypedEvent e)
    {
        saveToModel();
    }

    private void saveToModel()
    {
        // Relies on an entity being selected in the related-items list; setVisible selects row 0
        // whenever at least one entity is listed.
        int idx = m_lstRelatedItems.getList().getSelectionIndex();
        PTRelatedEntity re = (PTRelatedEntity) m_lstRelatedItems.getElementAt(idx);

        // Both attribute lists are cleared and refilled from the two boxes in display order, so
        // the entity mirrors exactly what the boxes show.
        re.m_selectedAttributes.clear();
        re.m_availableAttributes.clear();
        ListViewer right = m_entityAttributesLists.getRightListViewer();
        for (int i = 0; i < right.getList().getItems().length; i++)
        {
            re.m_selectedAttributes.add((PTAttribute) right.getElementAt(i));
        }

        ListViewer left = m_entityAttributesLists.getLeftListViewer();
        for (int i = 0; i < left.getList().getItems().length; i++)
        {
            re.m_availableAttributes.add((PTAttribute) left.getElementAt(i));
        }
    }

    public void setVisible(boolean visible)
    {
        m_main.setVisible(visible);
        super.setVisible(visible);

        if (visible)
        {

            m_lstRelatedItems.getList().removeAll();
            // The related-items list is rebuilt from the model, in the model's order, on each
            // show.
            int count = m_model.getRelatedEntities().size();
            for (int i = 0; i < count; i++)
            {
                // an entity not yet seen starts with its required attributes, also when it was
                // chosen anew on the previous page
                PTRelatedEntity entity = m_model.getRelatedEntities().get(i);
                if (m_entityMap.get(entity.m_className.getKey()) != entity)
                    initEntity(entity);
                m_lstRelatedItems.add(entity);
            }

            // Setting a selection in code raises no SWT selection event, so widgetSelected is
            // called by hand to load the first entity's attributes. With no entities, the
            // attribute lists are emptied and their directions name no entity.
            if (count >= 1)
            {
                m_lstRelatedItems.getList().setSelection(0);

                Event e = new Event();
                e.widget = m_lstRelatedItems.getList();
                SelectionEvent se = new SelectionEvent(e);
                widgetSelected(se);
            }
            else
            {
                m_entityAttributesLists.getLeftList().removeAll();
                m_entityAttributesLists.getRightList().removeAll();
                m_attributesLabel.setText(PTEditRsrc.re_attributes_directions_unselected);
            }
        }
    }

    private void createAttributesLists(Composite parent, GridBagLayout gbl, GridBagConstraints gbc)
            throws InvalidDocumentException
    {
        m_entityAttributesLists = new TwoList(parent, SWT.NONE, PTEditRsrc.wizard_re2_available,
                PTEditRsrc.wizard_re2_selected)
        {
            protected void listChanged(int direction, Object item)
            {
                // Any move between the boxes is saved straight into the currently selected entity.
                updateData(new TypedEvent(m_entityAttributesLists.getRightList()));
            }

            protected boolean veto(org.eclipse.jface.viewers.ListViewer source,
                    org.eclipse.jface.viewers.ListViewer target)
            {
                // required attributes may not be removed from the right box
                if (source.equals(m_entityAttributesLists.getLeftListViewer()))
                    return false;

                // Only the element at the source list's selection index is checked: the move is
                // blocked when that attribute is required and allowed otherwise.
                List right = source.getList();
                int idx = right.getSelectionIndex();
                PTAttribute att = (PTAttribute) source.getElementAt(idx);
                return att.isRequired();
            }
        };
        m_entityAttributesLists.setRightButtonImage(PTEditWizard.IMAGEREGISTRY.get("right_arrow.gif"));
        m_entityAttributesLists.setLeftButtonImage(PTEditWizard.IMAGEREGISTRY.get("left_arrow.gif"));
        gbl.setConstraints(m_entityAttributesLists, gbc);
    }

    /**
     * Builds an entity from its DOM element and records it in m_entityMap. Example: if the
     * attribute map holds keys a, b and c and the element lists attr keys a and x, then a is
     * selected, x is logged and dropped, and b and c become available in the map's key order.
     */
    private void parseEntity(Element relatedEntity)
    {
        PTRelatedEntity re = new PTRelatedEntity();

        String classNameKey = DOMHelper.getChildElementValue(relatedEntity, "class-name");
        // The entity's key/label pair is looked up from the text of the class-name child, for the
        // en locale.
        re.m_className = m_modelHelper.getEntityPairFromKey(classNameKey, "en", true);

        //
        // first, gather up all the attributes
        //
        Map<String, PTAttribute> attrMap = m_modelHelper.getAttributeMap(re.m_className.getKey(), "en");

        // For each attribute, get it's attribute key, and find the cooresponding PTAttribute object
        // Remove it from attrMap and add to the related entity object's attribute list.
        Iterator<Node> attributes = DOMHelper.getChildElements(relatedEntity);
        while (attributes.hasNext())
        {
            Element attr = (Element) attributes.next();
            // Only children tagged attr are read; any other child is skipped.
            if (attr.getTagName().equals("attr"))
            {
                String key = DOMHelper.getChildElementValue(attr, "key");
                PTAttribute att = attrMap.get(key);
                if (att == null)
                {
                    System.out.println("EPEntity.parseEntities has null label for attribute key " + key);
                    attrMap.remove(key);
                    continue;
                }

                re.m_selectedAttributes.add(att);
                attrMap.remove(key);
            }
        }

        // The remaining items in attrMap are those that are not selected.  Move them over to the
        // m_availableAttributes list.
        Iterator<String> allAttIter = attrMap.keySet().iterator();
        while (allAttIter.hasNext())
            re.m_availableAttributes.add(attrMap.get(allAttIter.next()));

        m_entityMap.put(re.m_className.getKey(), re);
    }

    /**
     * Replaces the available list with the helper's sorted attributes and moves the required ones
     * across; m_selectedAttributes is not cleared here, so required attributes are appended to
     * whatever it already holds.
     */
    private void initEntity(PTRelatedEntity re)
    {
        re.m_availableAttributes = m_modelHelper.getSortedEntityAttributes(re.m_className.getKey(), "en");
        moveRequiredAttributes(re);

        // stick our initial entity object into the hash table
        m_entityMap.put(re.m_className.getKey(), re);
    }

    private void updateAttrLists(PTRelatedEntity entity)
    {

        ListViewer left = m_entityAttributesLists.getLeftListViewer();
        // Both boxes are emptied before refilling, so no attribute of the previously shown entity
        // stays behind.
        m_entityAttributesLists.getLeftList().removeAll();
        for (int i = 0; i < entity.m_availableAttributes.size(); i++)
        {
            left.add(entity.m_availableAttributes.get(i));
        }

        ListViewer right = m_entityAttributesLists.getRightListViewer();
        m_entityAttributesLists.getRightList().removeAll();
        for (int i = 0; i < entity.m_selectedAttributes.size(); i++)
        {
            right.add(entity.m_selectedAttributes.get(i));
        }

        // The directions text names the entity by binding its m_className into the resource
        // message.
        m_attributesLabel.setText(NLS.bind(PTEditRsrc.re_attributes_directions, entity.m_className));
    }

    private void moveRequiredAttributes(PTRelatedEntity entity)
    {
        java.util.List<PTAttribute> availableAtts = entity.m_availableAttributes;
        java.util.List<PTAttribute> selectedAtts = entity.m_selectedAttributes;
        int count = availableAtts.size();
        // Walks backwards so removing an item does not shift indexes still to be visited. Example:
        // available [a required, b, c required] gives selected [c, a] and available [b], so
        // required attributes are appended in reverse of their available order.
        for (int i = count - 1; i >= 0; i--)
        {
            PTAttribute item = availableAtts.get(i);
            if (item.isRequired())
            {
                availableAtts.remove(item);
                selectedAtts.add(item);
            }
        }
    }

    public void widgetSelected(SelectionEvent e)
    {
        // Events from any other list, or with nothing selected, are ignored.
        List l = (List) e.getSource();
        int idx = l.getSelectionIndex();
        if (!l.equals(m_lstRelatedItems.getList()) || idx == -1)
            return;

        PTRelatedEntity selectedItem = (PTRelatedEntity) m_lstRelatedItems.getElementAt(idx);

        // If this an entity we haven't see yet, intialize it.
        if (m_entityMap.get(selectedItem.m_className.getKey()) != selectedItem)
        {
            // Any entity object not yet recorded in m_entityMap is initialized first, including a
            // new object whose key was seen before.
            initEntity(selectedItem);
        }

        updateAttrLists(selectedItem);
    }
}
