package com.novell.prov.ptedit;

import com.novell.core.util.NLS;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.InvalidDocumentException;
import com.novell.prov.edit.PTAttribute;
import com.novell.prov.edit.digest.DirModelHelper;
import com.novell.prov.edit.digest.listeners.IDirModelListener;

import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles event on the Related Objects tab.
 */
@SuppressWarnings("restriction")
class EPEntities extends Composite implements IPTEditConstants, SelectionListener, IDirModelListener {

	/** Color used for background */
	private Color m_background;

	/** The number of the tab that we're on */
	private int m_tab;

	private PTEditor m_editor;
	private DirModelHelper m_modelHelper;
	private Element m_root;

	/***************************************************************************
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 * @param editor
	 * @param tab
	 * @throws InvalidDocumentException
	 */
	public EPEntities(Composite parent, int style, PTEditor editor, int tab) throws InvalidDocumentException {
		super(parent, style);
		m_editor = editor;
		m_modelHelper = m_editor.getModelHelper();
		m_root = m_editor.getModel().getDocumentElement();
		m_tab = tab;

		init();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.novell.prov.edit.doc.prov_pt_edit_entities");
	}

	// list of possible related entities
	private TwoList m_entityLists;
	private org.eclipse.jface.viewers.ListViewer m_lvLeftEntity;
	private org.eclipse.jface.viewers.ListViewer m_lvRightEntity;
	private HashMap<String, PTRelatedEntity> m_entityMap = new HashMap<String, PTRelatedEntity>();

	// the list of possible attributes associated with an entity
	private TwoList m_entityAttributesLists;
	private Label m_attributesLabel;

	private Button m_deleteObject;

	/***************************************************************************
	 * initializes the screen
	 * 
	 * @throws InvalidDocumentException
	 * 
	 */
	private void init() throws InvalidDocumentException {
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		// use a forms toolkit
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());

		// section for related entities
		Section entitySection = toolkit.createSection(this, Section.TITLE_BAR);
		m_background = entitySection.getBackground();
		Composite entityComp = new Composite(entitySection, SWT.NONE);
		entityComp.setBackground(m_background);
		entitySection.setClient(entityComp);
		entitySection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		entitySection.setText(PTEditRsrc.section_re);

		// metrics for the section
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = .20;
		gbc.weightx = .20;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(15, 15, 15, 15);
		gbl.setConstraints(entitySection, gbc);

		initEntitySection(entityComp);

		// adjust metrics
		gbc.gridy++;
		gbl.setConstraints(entitySection, gbc);

		// need a composite that will bump the entity section
		// back up to the top of the screen
		Composite spacer = new Composite(this, SWT.NONE);
		spacer.setBackground(m_background);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The spacer takes most of the spare vertical space, which holds the section at the top.
		gbc.weighty = .90;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(spacer, gbc);

		setBackground(m_background);
	}

	/***************************************************************************
	 * Creates a label
	 * 
	 * @param parent
	 * @param style
	 * @return the label
	 */
	private Label createLabel(Composite parent, int style) {
		Label l = new Label(parent, style);
		l.setBackground(m_background);
		return l;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt
	 * .events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		try {
			if (e.getSource() instanceof List) {
				ListViewer lv = null;
				int direction = 1; // default:move to right (select)
				List l = (List) e.getSource();
				int idx = l.getSelectionIndex();
				// -1 means the click cleared the selection; nothing is updated then.
				if (idx != -1) {
					if (l.equals(m_lvLeftEntity.getList()))
						lv = m_lvLeftEntity;
					else {
						lv = m_lvRightEntity;
						// A right-list click passes 0, which makes handleUpdate fill the attribute
						// lists and enable the delete box; a left-list click passes 1, which
						// clears them.
						direction = 0; // move to left (deselect)
					}

					PTRelatedEntity selectedItem = (PTRelatedEntity) lv.getElementAt(idx);

					handleUpdate(direction, selectedItem);
				}
			} else if (e.getSource() instanceof Button) {
				// The checkbox is enabled only by handleUpdate with direction 0 and a non-null
				// entity, so this path expects an entity to be selected in the right list.
				PTRelatedEntity selectedItem = (PTRelatedEntity) m_entityLists.getRightListViewer().getElementAt(
						m_entityLists.getRightList().getSelectionIndex());

				m_editor
						.addEdit(new DeletedObjectEdit(m_tab, m_deleteObject, MessageFormat.format(
								"/prov-resource/related-items/related-item[class-name/text()=\"{0}\"]/@delete-object",
								selectedItem.m_className.getKey())));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse
	 * .swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// ignored
	}

	/***************************************************************************
	 * Creates the composite that shows the related entities and the master
	 * delete button
	 * 
	 * @param parent
	 * @throws InvalidDocumentException
	 */
	private void initEntitySection(Composite parent) throws InvalidDocumentException {
		// need raw data
		parseEntities();

		GridBagLayout gbl = new GridBagLayout();
		parent.setLayout(gbl);

		// create list
		m_entityLists = new TwoList(parent, SWT.NONE, PTEditRsrc.wizard_re1_available,
				PTEditRsrc.wizard_re1_selected) {
			protected void listChanged(int direction, Object item) {
				// The edit's constructor writes the XML through saveData before handleUpdate
				// refreshes the attribute lists.
				m_editor.addEdit(new EntityListEdit(m_editor, 1, this, item, direction,
						(PTRelatedEntity) item));

				handleUpdate(direction, (PTRelatedEntity) item);
			}
		};

		// setup listener on right list....this is the list of selected entities
		m_lvRightEntity = m_entityLists.getRightListViewer();
		m_lvRightEntity.getList().addSelectionListener(this);

		// setup listener on left list....this is the list of all entities
		m_lvLeftEntity = m_entityLists.getLeftListViewer();
		m_lvLeftEntity.getList().addSelectionListener(this);

		// populate the selected side
		Element elem = (Element) DOMHelper.xpathSearch(m_root, "/prov-resource/related-items");
		java.util.List<KeyLabelPair> allEntityNames = m_modelHelper.getAllEntities("en");
		Iterator<Node> iter;
		if (elem != null) {
			for (iter = DOMHelper.getChildElements(elem); iter.hasNext();) { // loop
				Element e = (Element) iter.next();
				String className = DOMHelper.getChildElementValue(e, "class-name");
				KeyLabelPair pair = m_modelHelper.getEntityPairFromKey(className, "en", true);
				// The entity object comes from parseEntities, which must have run first; a
				// class-name with no map entry adds null to the list.
				PTRelatedEntity re = m_entityMap.get(className);

				// add for display
				m_lvRightEntity.add(re);

				// remember to remove from complete list
				allEntityNames.remove(pair);
			}
		}

		// populate the unselected side
		for (int i = 0; i < allEntityNames.size(); i++) {
			KeyLabelPair pair = allEntityNames.get(i);

			// copy entity for use with editor, make sure all mandatory
			// attributes are on
			m_entityLists.getLeftListViewer().add(initEntity(pair));
		}

		m_entityLists.setBackground(m_background);
		m_entityLists.setRightButtonImage(PTEditWizard.IMAGEREGISTRY.get("right_arrow.gif")); //$NON-NLS-1$
		m_entityLists.setLeftButtonImage(PTEditWizard.IMAGEREGISTRY.get("left_arrow.gif")); //$NON-NLS-1$

		Label entLabel = new Label(parent, SWT.WRAP);
		entLabel.setBackground(m_background);
		entLabel.setText(PTEditRsrc.re_entity_directions);
		entLabel.setFont(new Font(entLabel.getDisplay(), FD_BIG_WIZARD));
		entLabel.addDisposeListener(e -> entLabel.getFont().dispose());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = .0001;
		gbc.weightx = .0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.widthHint = 800; // when this is set, specify the fill type when
		// applying constraint
		gbc.gridwidth = 1;
		gbc.insets = new Insets(15, 8, 1, 1);
		gbl.setConstraints(entLabel, gbc);

		// other metrics
		gbc.widthHint = SWT.DEFAULT;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy++;
		gbc.insets = new Insets(5, 8, 1, 1);
		gbl.setConstraints(m_entityLists, gbc);

		m_deleteObject = new Button(parent, SWT.CHECK | SWT.RIGHT);
		m_deleteObject.setText(PTEditRsrc.rel_page_delete_default);
		// Disabled until an entity in the right list is selected.
		m_deleteObject.setEnabled(false);
		m_deleteObject.addSelectionListener(this);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.NONE;
		gbl.setConstraints(m_deleteObject, gbc);

		//
		// attributes
		//
		m_attributesLabel = new Label(parent,SWT.WRAP);
		m_attributesLabel.setBackground(m_background);
		m_attributesLabel.setText(PTEditRsrc.re_attributes_directions_unselected);
		m_attributesLabel.setFont(new Font(m_attributesLabel.getDisplay(), FD_BIG_WIZARD));
		m_attributesLabel.addDisposeListener(e -> m_attributesLabel.getFont().dispose());
		gbc.widthHint = 800; // when this is set, specify the fill type when
		// applying constraint
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy++;
		gbc.insets = new Insets(30, 8, 1, 1);
		gbl.setConstraints(m_attributesLabel, gbc);

		// other metrics
		gbc.widthHint = SWT.DEFAULT;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy++;
		gbc.insets = new Insets(0, 8, 1, 1);

		createAttributesLists(parent, gbl, gbc);

	}

	/**
	 * 
	 * Change sets the value of an item whether it is absent or not. This edit
	 * can get undone by setting the oposite value.
	 */
	private class DeletedObjectEdit extends AbstractUndoableEdit {

		private static final long serialVersionUID = 3688501108540649523L;

		private int m_tab;
		private int m_listSelectionIndex;
		private Button m_check;
		private String m_checkedValue = "true";
		private String m_unCheckedValue = "false";
		private String m_oldValue;
		private String m_newValue;
		private String m_xpath;

		public DeletedObjectEdit(int tab, Button check, String xpath) {
			m_tab = tab;

			// remember the selected entity so it can be restored on undo/redo
			m_listSelectionIndex = m_entityLists.getRightList().getSelectionIndex();

			m_check = check;

			m_xpath = xpath;
			m_newValue = getButtonValue();

			// Applies the change at once; the editor receives an edit whose change is already in
			// the document.
			doEdit();
		}

		public String getPresentationName() {
			return "DeletedObjectEdit";
		}

		private String getButtonValue() {
			if (m_check.getSelection())
				return m_checkedValue;

			return m_unCheckedValue;

		}

		private void doEdit() {
			// set xml to the check box value
			Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(), m_xpath);
			// Only the first call records the original text, so redo does not overwrite it with
			// the new value.
			if (m_oldValue == null) // only the first time
				m_oldValue = DOMHelper.getText(n);
			// a loaded related-item may lack the attribute, which is then created
			if (n == null)
				DOMHelper.setAttributeValue((Element) DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),
						m_xpath.substring(0, m_xpath.lastIndexOf("/@"))), "delete-object", m_newValue);
			else
				DOMHelper.setText(n, m_newValue);
		}

		public void undo() throws CannotUndoException {
			super.undo();

			Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(), m_xpath);
			// The old value is captured only by the first doEdit, so undo after any number of
			// redos still restores the text from before this edit, or its absence.
			if (m_oldValue == null)
				((Attr) n).getOwnerElement().removeAttributeNode((Attr) n);
			else
				DOMHelper.setText(n, m_oldValue);
			// The box is toggled here, but handleUpdate below reads the state back from the XML
			// and sets it again whenever the item at the stored index is not null.
			m_check.setSelection(!m_check.getSelection());

			m_editor.setActivePage(m_tab);

			// restore the entity selection
			m_entityLists.getRightList().select(m_listSelectionIndex);
			m_entityLists.getLeftList().deselectAll();

			PTRelatedEntity selectedItem = (PTRelatedEntity) m_entityLists.getRightListViewer().getElementAt(
					m_listSelectionIndex);
			handleUpdate(0, selectedItem);
		}

		public void redo() throws CannotUndoException {
			super.redo();

			doEdit();

			// Toggles rather than sets, so this assumes the box still matches the state it had
			// before the undo.
			m_check.setSelection(!m_check.getSelection());
			m_editor.setActivePage(m_tab);

			// restore the entity selection
			m_entityLists.getRightList().select(m_listSelectionIndex);
			m_entityLists.getLeftList().deselectAll();

			PTRelatedEntity selectedItem = (PTRelatedEntity) m_entityLists.getRightListViewer().getElementAt(
					m_listSelectionIndex);
			handleUpdate(0, selectedItem);

		}
	}

	// dir = 0 = left arrow(unselect)
	// 1 = selecting
	private void createAttributesLists(Composite parent, GridBagLayout gbl, GridBagConstraints gbc)
			throws InvalidDocumentException {
		m_entityAttributesLists = new TwoList(parent, SWT.NONE, PTEditRsrc.wizard_re2_available,
				PTEditRsrc.wizard_re2_selected) {
			protected void listChanged(int direction, Object item) {
				// the edit saves into the entity currently selected in the
				// entity lists, and undo shifts the moved attribute back
				Object entity;
				if (m_entityLists.getRightList().getSelectionIndex() != -1) {
					entity = m_entityLists.getRightListViewer().getElementAt(
							m_entityLists.getRightList().getSelectionIndex());
				} else {
					entity = m_entityLists.getLeftListViewer().getElementAt(
							m_entityLists.getLeftList().getSelectionIndex());
				}
				m_editor.addEdit(new AttributeListEdit(m_editor, 1, this, item, direction, (PTRelatedEntity) entity));
			}

			/**
			 * Prevents required attributes from being moved out of the
			 * selected list.
			 * 
			 * @return true if the move is vetoed
			 */
			protected boolean veto(ListViewer source, ListViewer target) {
				// Moves from the available side are never vetoed; moves out of the selected side
				// are refused when the attribute is required.
				if (source.equals(m_entityAttributesLists.getLeftListViewer()))
					return false;

				List right = source.getList();
				int idx = right.getSelectionIndex();
				PTAttribute att = (PTAttribute) source.getElementAt(idx);
				return att.isRequired();
			}
		};
		m_entityAttributesLists.setBackground(m_background);
		m_entityAttributesLists.setRightButtonImage(PTEditWizard.IMAGEREGISTRY.get("right_arrow.gif")); //$NON-NLS-1$
		m_entityAttributesLists.setLeftButtonImage(PTEditWizard.IMAGEREGISTRY.get("left_arrow.gif")); //$NON-NLS-1$

		gbl.setConstraints(m_entityAttributesLists, gbc);
	}

	/**
	 * Handles moving or removing /adding attributes and the related meta data
	 * 
	 * @param direction
	 * @param selectedItem
	 */
	private void handleUpdate(int direction, PTRelatedEntity selectedItem) {
		if (direction == 0) {
			updateAttrLists(selectedItem);

			// for delete checkbox
			if (selectedItem != null) {
				m_deleteObject.setEnabled(true);
				m_deleteObject.setText(PTEditRsrc.rel_page_delete_default);
				// The label names the entity by its key, not its display label.
				m_deleteObject.setText(NLS.bind(PTEditRsrc.rel_page_delete, selectedItem.m_className.getKey()));

				Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(), MessageFormat.format(
						"/prov-resource/related-items/related-item[class-name/text()=\"{0}\"]/@delete-object",
						selectedItem.m_className.getKey()));

				// A missing delete-object attribute counts as checked, and any text other than
				// exactly "false" also counts as checked; for example "no" shows as checked.
				boolean state = (n == null ? true : ("false".equals(DOMHelper.getText(n)) ? false : true));
				m_deleteObject.setSelection(state);

				// Layout is redone after the label text changes so the longer text gets room.
				layout(); // call last
			}
		} else {
			// removing selection
			m_entityAttributesLists.getLeftList().removeAll();
			m_entityAttributesLists.getRightList().removeAll();

			// for delete checkbox
			m_deleteObject.setSelection(false);
			m_deleteObject.setEnabled(false);
			m_deleteObject.setText(PTEditRsrc.rel_page_delete_default);
		}
	}

	/**
	 * Fills the attribute lists from the entity
	 * 
	 * @param entity
	 */
	private void updateAttrLists(PTRelatedEntity entity) {
		ListViewer left = m_entityAttributesLists.getLeftListViewer();
		m_entityAttributesLists.getLeftList().removeAll();
		for (int i = 0; i < entity.m_availableAttributes.size(); i++) {
			left.add(entity.m_availableAttributes.get(i));
		}

		ListViewer right = m_entityAttributesLists.getRightListViewer();
		m_entityAttributesLists.getRightList().removeAll();
		for (int i = 0; i < entity.m_selectedAttributes.size(); i++) {
			right.add(entity.m_selectedAttributes.get(i));
		}

		// The directions text is bound with the KeyLabelPair itself, so its string form is what
		// appears.
		m_attributesLabel.setText(NLS.bind(PTEditRsrc.re_attributes_directions, entity.m_className));
	}

	/**
	 * Undoable edit that handles moving entities between the lists.
	 * 
	 */
	private class EntityListEdit extends PTTwoListControlEditBase {
		private static final long serialVersionUID = 3688788076713227321L;

		private PTRelatedEntity m_entity;

		public EntityListEdit(PTEditor editor, int tab, TwoList twoList, Object item, int direction,
				PTRelatedEntity entity) {
			super(editor, tab, twoList, item, direction);
			m_entity = entity;
			// Saving in the constructor puts the change into the XML as soon as the edit is
			// created.
			saveData();
		}

		public String getPresentationName() {
			return "EntityListEdit";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.novell.prov.ptedit.PTTwoListControlEditBase#saveData()
		 */
		protected void saveData() {
			saveListData(m_entity);
		}
	}

	/**
	 * Undoable edit that handles moving attributes between the lists.
	 * 
	 */
	private class AttributeListEdit extends PTTwoListControlEditBase {
		private static final long serialVersionUID = 3618696413727633463L;

		private PTRelatedEntity m_entity;

		public AttributeListEdit(PTEditor editor, int tab, TwoList twoList, Object item, int direction,
				PTRelatedEntity entity) {
			super(editor, tab, twoList, item, direction);
			m_entity = entity;
			saveData();
		}

		public String getPresentationName() {
			return "AttributeListEdit";
		}

		// The attribute lists show the edit's entity again before the attribute is shifted.
		public void undo() throws CannotUndoException {
			showEntity();
			super.undo();
		}

		public void redo() throws CannotUndoException {
			showEntity();
			super.redo();
		}

		private void showEntity() {
			StructuredSelection selection = new StructuredSelection(m_entity);
			m_lvRightEntity.setSelection(selection);
			if (m_lvRightEntity.getStructuredSelection().isEmpty())
				m_lvLeftEntity.setSelection(selection);
			handleUpdate(0, m_entity);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.novell.prov.ptedit.PTTwoListControlEditBase#saveData()
		 */
		protected void saveData() {
			// The entity's lists are overwritten with the viewer contents before the XML is
			// rebuilt from them.
			copyFromListViewerToArray(m_twoList.getRightListViewer(), m_entity.m_selectedAttributes);
			copyFromListViewerToArray(m_twoList.getLeftListViewer(), m_entity.m_availableAttributes);

			// A null entity skips the single-entity write and rewrites only the entities on the
			// right list.
			saveListData(null);
		}
	}

	/**
	 * copies the list items from the list viewer to the array
	 */
	private void copyFromListViewerToArray(ListViewer lv, java.util.List<PTAttribute> array) {
		// Cleared first so the entity list mirrors the viewer exactly, in viewer order.
		array.clear(); // make sure it is empty

		int count = lv.getList().getItemCount();
		for (int i = 0; i < count; i++) {
			PTAttribute item = (PTAttribute) lv.getElementAt(i);
			array.add(item);
		}
	}

	/**
	 * Saves the lists data to the XML, using the specified one list as a guide.
	 * 
	 * @param entity
	 */
	private void saveListData(PTRelatedEntity entity) {
		try {
			// Writing the moved entity first removes its related-item when it has left the right
			// list; the loop below covers only entities still selected.
			if (entity != null)
				saveListDataSingle(entity, m_entityLists);

			// go through each item in the right list and make sure the xml
			// matches.
			List list = m_entityLists.getRightList();

			String[] items = list.getItems();

			// Each right-list entity is looked up by its key, as the model may have changed its
			// label; an entity the model does not know keeps its related-item as loaded.
			for (int i = 0; i < items.length; i++) {
				KeyLabelPair pair = m_modelHelper.getEntityPairFromKey(
						((PTRelatedEntity) m_lvRightEntity.getElementAt(i)).m_className.getKey(), "en", true);
				if (pair == null)
					continue;
				PTRelatedEntity re = m_entityMap.get(pair.getKey());
				saveListDataSingle(re, m_entityLists);
			}
		}

		catch (NullPointerException npe) {
			npe.printStackTrace();
		}

	}

	private void saveListDataSingle(PTRelatedEntity entity, TwoList twoList) {
	
		// set data on the xml document
		Element relItems = (Element) DOMHelper.xpathSearch(m_root, "/prov-resource/related-items");
		if (relItems == null) {
			// Created on demand so an empty document can still receive its first related-item.
			relItems = DOMHelper.addChild(m_root, "related-items");
		}

		// check to see if the related item is still present in the doc
		String path = new StringBuilder("related-item[class-name/text()='").append(entity.m_className.getKey()).append(
				"']").toString();
		Element relItem = (Element) DOMHelper.xpathSearch(relItems, path);

		// remove old data if it is present
		String deleteObject = relItem == null ? null : DOMHelper.getAttributeValue(relItem, "delete-object");
		if (relItem != null)
			DOMHelper.remove(relItem);

		// does the entity remain selected?
		// then add it back in pristine condition
		if (twoList.getRightList().indexOf(entity.m_className.toString()) != -1) {

			// create from scratch
			relItem = DOMHelper.addChild(relItems, "related-item");
			// A rewrite keeps the delete-object value of an entity that stays selected; a newly
			// selected one starts with "false".
			DOMHelper.setAttributeValue(relItem, "delete-object", deleteObject == null ? "false" : deleteObject);
			DOMHelper.addChild(relItem, "class-name", entity.m_className.getKey());

			// add attributes
			for (int i = 0; i < entity.m_selectedAttributes.size(); i++) {
				// get attribute
				KeyLabelPair oAttr = entity.m_selectedAttributes.get(i);

				Element attr = DOMHelper.addChild(relItem, "attr");
				DOMHelper.addChild(attr, "key", oAttr.getKey());
				Element displayLabel = DOMHelper.addChild(attr, "display-label", oAttr.toString());
				// NB...attribute is always the default language for the RT
				DOMHelper.setAttributeValue(displayLabel, "xml:lang", //$NON-NLS-1$
						Locale.getDefault().getLanguage());
			}
		}
	}

	/**
	 * Parses the objects to get the raw data encapsualated into PTRelatedentity
	 */
	private void parseEntities() {
		Element elem = (Element) DOMHelper.xpathSearch(m_root, "/prov-resource/related-items");
		if (elem != null) { // something exists?
			// The map is cleared only when related-items exists; otherwise earlier entries remain.
			m_entityMap.clear();
			
			for (Iterator<Node> iter = DOMHelper.getChildElements(elem); iter.hasNext();) { // loop
				Element relatedEntity = (Element) iter.next();
				parseEntity(relatedEntity);
			}
		}
	}

	/**
	 * Parses these objects to get the raw data encapsualated into
	 * PTRelatedentity
	 * 
	 * @param relatedEntity
	 *            the related-item element to parse
	 */
	private void parseEntity(Element relatedEntity) {
		// New Entity
		PTRelatedEntity re = new PTRelatedEntity();
		String entityKey = DOMHelper.getChildElementValue(relatedEntity, "class-name");

		// determine pair from name in local repo
		KeyLabelPair pair = m_modelHelper.getEntityPairFromKey(entityKey, "en", true);

		// unknown entities get a placeholder label
		if (pair != null)
			re.m_className = pair;
		else
			re.m_className = new KeyLabelPair(entityKey, NLS.bind(PTEditRsrc.details_unknown_entity, entityKey));

		Map<String, PTAttribute> attrMap = m_modelHelper.getAttributeMap(entityKey, "en");

		// gather any attributes
		Iterator<Node> attributes = DOMHelper.getChildElements(relatedEntity);

		// list of attributes that we had
		ArrayList<String> used = new ArrayList<String>();
		while (attributes.hasNext()) {
			Element attr = (Element) attributes.next();
			if (attr.getTagName().equals("attr")) {
				String key = DOMHelper.getChildElementValue(attr, "key");
				PTAttribute att = attrMap.get(key);

				// no pair? Should not happen...but just
				// drop the message with the details
				if (att == null) {
					System.out.println("EPEntity.parseEntity has null map entry for attribute key " + key + "\n"
							+ DOMHelper.nodeToString(attr));
					// An unknown key is marked used, so it shows in neither list, and the next
					// save of this entity drops it from the XML.
					used.add(key);
				}

				// add this key/label pair to make things more pretty
				else {
					re.m_selectedAttributes.add(att);
					// Keys recorded here are excluded from the available list built below.
					used.add(key);
				}

			}
		}

		// gather any other attributes we don't have for this entity
		Iterator<String> allAttIter = attrMap.keySet().iterator();

		while (allAttIter.hasNext()) {
			String key = allAttIter.next();

			// are we seeing this from an actual attribute?
			if (used.contains(key))
				continue;

			// if we've made it here...it was not used...it's available to the
			// user
			re.m_availableAttributes.add(attrMap.get(key));
		}

		// this will be the entity backing the list items
		m_entityMap.put(re.m_className.getKey(), re);
	}

	/**
	 * Creates a PTRelatedentity from pair information. Adds all attributes as
	 * available attributes, then moves the required ones to the selected list.
	 * 
	 * @param entityPair
	 *            key/label pair of the entity
	 */
	private PTRelatedEntity initEntity(KeyLabelPair entityPair) {
		// New Entity
		PTRelatedEntity re = new PTRelatedEntity();
		re.m_className = entityPair;
		// Starts with every attribute available; the required ones are moved across next.
		re.m_availableAttributes = m_modelHelper.getSortedEntityAttributes(entityPair.getKey(), "en");

		moveRequiredAttributes(re);

		// this will be the entity backing the list items
		m_entityMap.put(re.m_className.getKey(), re);

		return re;
	}

	/**
	 * Makes sure any required attributes are in the selected list and not the
	 * available list
	 * 
	 * @param entity
	 */
	private void moveRequiredAttributes(PTRelatedEntity entity) {

		// must check each available attribute to see if it is really a
		// requirement
		java.util.List<PTAttribute> availableAtts = entity.m_availableAttributes;
		java.util.List<PTAttribute> selectedAtts = entity.m_selectedAttributes;
		int count = availableAtts.size();
		// Walking backwards keeps the unvisited indices valid after a removal. The selected list
		// receives the required attributes in reverse order; available [a(req), b, c(req)] gives
		// selected [c, a].
		for (int i = count - 1; i >= 0; i--) {
			PTAttribute item = availableAtts.get(i);

			// if it's required...move it to the selected list
			if (item.isRequired()) {
				availableAtts.remove(item);
				selectedAtts.add(item);
			}
		} // for

		return;
	}

	private void dirModelUpdated(IDirModelListener.DirModelHelperUpdates update) {
		// changes may come from outside the GUI thread
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				switch (update) {

				case RECIPIENT_TYPES:
				case CATEGORY_RECIPIENT_TYPES:
				case ENTITIES:
				case VDD:
					// update entities
					m_entityLists.getLeftListViewer().getList().removeAll();

					java.util.List<KeyLabelPair> allEntityNames = m_modelHelper.getAllEntities("en");
					// the selected entities keep their objects and stay off the available list,
					// found by key as the model may have changed their labels
					for (int i = 0; i < m_entityLists.getRightList().getItemCount(); i++) {
						String key = ((PTRelatedEntity) m_lvRightEntity.getElementAt(i)).m_className.getKey();
						allEntityNames.removeIf(pair -> pair.getKey().equals(key));
					}

					// populate the unselected side
					for (int i = 0; i < allEntityNames.size(); i++) {
						KeyLabelPair pair = allEntityNames.get(i);

						// copy entity for use with editor, make sure all
						// mandatory
						// attributes are on
						m_entityLists.getLeftListViewer().add(initEntity(pair));
					}
					break;
				default:
					break;

				}
			}
		});
	}

	@Override
	public void dirModelUpdated(Set<String> objectSet, DirModelHelperUpdates update) {
		dirModelUpdated(update);

	}

	@Override
	public void dirModelUpdated(String object, DirModelHelperUpdates update) {
		dirModelUpdated(update);
	}
}
