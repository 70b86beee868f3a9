package com.novell.prov.ptedit;

import com.novell.core.CoreFonts;
import com.novell.core.util.NLS;
import com.novell.prov.common.ui.ColorsAndFonts;
import com.novell.prov.common.ui.dialogs.TwoInputDialog;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.localization.ILocalizedItem;
import com.novell.prov.common.ui.localization.LocalizedItem;
import com.novell.prov.common.ui.localization.dialogs.LocalizeObjectDialog;
import com.novell.prov.common.ui.undo.UndoManager;
import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.common.util.StringMisc;
import com.novell.prov.dirservices.entitlement.IEntitlementProvider;
import com.novell.prov.edit.IProvEditConstants;
import com.novell.prov.edit.InvalidDocumentException;
import com.novell.prov.edit.PTAttribute;
import com.novell.prov.edit.digest.DirModelHelper;
import com.novell.prov.edit.digest.listeners.IDirModelListener;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.util.ProvLocaleUtil;
import com.novell.prov.undo.LocalizedItemEdit;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class creates the tab for Details editing of the prov-resource.
 * This includes display of the resource identifier, target type, recipient
 * type and categories.
 * 
 */
class EPDetails extends Composite implements IPTEditConstants, SelectionListener, ColorsAndFonts, IHyperlinkListener, IDirModelListener {
	private Element					m_root;
	private Color					m_background;
	private int						m_tab;
	private PTEditor				m_editor;
	private DirModelHelper			m_modelHelper;
	private EntitlementHelper       m_entitlementHelper;
	private UndoManager				m_undoMgr;


	private Label				m_lblIdentifier;
	private Label				m_identifier;
	private Label				m_lblDisplayName;
	private Text				m_displayName;
	private Label				m_lblTargetType;
	private Label				m_targetType;
	private Label				m_lblRecipient;
	private ComboViewer			m_cvRecipientType;
	private Combo				m_cbRecipientType;
	private Label				m_lblDescription;
	private Text				m_description;
	private TwoList						m_catLists;
	private ImageHyperlink				m_catAdd;
	private FormText                    m_ftLocalize;
	private FormText                    m_ftMulti;
	
	private Label						m_lblEntitlement;
	private Text						m_txtEntitlement;
	private Button						m_entitlementBrowse;
	private Button						m_cbCacheParams;
	private Label						m_lblEntitlementParam;
	private ComboViewer					m_cvEntitlementParam;
	private Combo						m_cbEntitlementParam;
	private Text						m_txtEntitlementSingleParam;
	private String						m_prEntParamXpath;
	private Element                     m_prEntListEle;
	private boolean                     m_prEntHasList;
	private boolean                     m_prEntHasParam;
	private IEntitlementProvider.ENTITLEMENT_PARAMETER                       m_entitlementParamType;
	private EntitlementHelper.HELPER_ENTITLEMENT_PARAM   m_prEntParamType;
    private String                      m_prEntParamSingleValue;
    private List<String>                m_prEntParamValues;
	
	private TwoList						m_attrLists;

	/**
	 * Constructor for EPDetails.
	 * @param parent Composite containing this tab
	 * @param style style of the widget to be created
	 * @param editor the enclosing TabbedEditor
	 * @param tab the index of the tab
	 */
	public EPDetails(Composite parent, int style, PTEditor editor, int tab) throws InvalidDocumentException {
		super(parent, style);

		m_editor         = editor;
		m_modelHelper    = m_editor.getModelHelper();
		m_entitlementHelper = EntitlementHelper.getHelper(m_editor.getFolder()); 		
		m_undoMgr        = m_editor.getUndoManager();
		m_root   = m_editor.getModel().getDocumentElement();
		m_tab    = tab;

		// init reads m_editor, m_root, m_modelHelper, m_entitlementHelper and m_tab, so all of
		// them have to be assigned before this call.
		init();
		PlatformUI.getWorkbench ().getHelpSystem().setHelp(this, "com.novell.prov.edit.doc.prov_pt_edit_details");	

	}

	/**
	 * Create the contents of the page.
	 * @throws InvalidDocumentException
	 */
	private void init() throws InvalidDocumentException {
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		m_background = toolkit.getColors().getBackground();
		setBackground(m_background);
		
		// Layout for laying out the various sections: 
		//    Details section -- identifier, target type, recipient, category
		//    Group for selecting attributes (attribute source specific)
		//    Localization link
		//    Group for selecting multivalued attributes.
		// The details and attributes group are expanded horizontally and vertically
		// GridBagLayout gives a grid of rows and columns with flexible width and height, appropriate
		// for this scenario.
		
		GridBagLayout gbl = new GridBagLayout ();
		this.setLayout(gbl);
	
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = .0001;
		gbc.weightx = .7;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth  = 1;
		gbc.insets = new Insets(25,25,1,25);
	
		// Attributes section has dual lists and several electives.
		// Its expansion direction is both x and y.
		// Details section beings with the identifier which is the heaviest element

		gbl.setConstraints(createDetailsSection(EPDetails.this, toolkit), gbc);
		gbc.gridy++;
		gbc.insets = new Insets(50,25,25,25);		
		// The attribute section reads m_cbRecipientType and m_cvRecipientType, so the details
		// section that creates them has to be built first. In entitlement mode no attribute lists
		// or multi-value section are created, and m_attrLists and m_ftMulti stay null.
		if (m_editor.getProvisioningType().equals("entitlement")) {
			gbl.setConstraints(createEntitlementSection(EPDetails.this, toolkit), gbc);
		} else {
			gbl.setConstraints(createAttrSection(EPDetails.this, toolkit), gbc);
		}

		// Localization and Multi-valued label bracket the Attributes section vertically.
		// These sections get only horizontal expansion.

		gbc.insets = new Insets(25,0,1,25);
		gbc.gridy = 0;						// reset to start a new row
		gbc.gridx++;
		gbc.gridheight = 1;
		// Column 0 has a weight of .7 against .0001 here, so nearly all extra width goes to the
		// main column. The side column stays near its 225 width hint.
		gbc.weightx = .0001;
		gbc.widthHint = 225;
		gbl.setConstraints(createLocalizationSection(EPDetails.this, toolkit), gbc);

		if (!m_editor.getProvisioningType().equals("entitlement")) {
			gbc.gridy++;							// now on second row
			gbc.insets = new Insets(50,0,25,25);	// larger gap above this

			gbl.setConstraints(createMultiValueSection(EPDetails.this, toolkit), gbc);
		}
	}

	/**
	 * Helper method for label creation
	 */
	private Label createLabel(Composite parent, int style) {
		Label l = new Label(parent, style);
		l.setBackground(m_background);
		return l;
	}

	////////////////////////////////////////////////////////////////////////////////
	// CONTROL CREATION

	/**
	 * Create the Attributes section - selected and available attributes.
	 * @param parent parent of section
	 * @param toolkit toolkit to use for creation
	 * @throws InvalidDocumentException
	 */
	private Composite createAttrSection(Composite parent, FormToolkit toolkit) throws InvalidDocumentException {
		Section attrSection = toolkit.createSection(parent, Section.TITLE_BAR);
		Composite attrComp = new Composite(attrSection, SWT.NONE);
		attrComp.setBackground(m_background);
		attrSection.setClient(attrComp);
		attrSection.setLayoutData(new TableWrapData(Section.TITLE_BAR));
		attrSection.setText(PTEditRsrc.section_attr);

		// create an empty table to hold the attributes
		GridBagLayout gbl = new GridBagLayout(); 
		attrComp.setLayout(gbl);

		// create the two lists from embedded two list widget
		m_attrLists = new TwoList(attrComp, SWT.NONE, PTEditRsrc.wizard_re2_available, PTEditRsrc.wizard_re2_selected) {
			@Override
			protected void listChanged(int direction, Object item) {
				String key = ((KeyLabelPair)item).getKey();
				m_editor.addEdit(new PTTwoListElementListEdit(
						m_editor, m_tab, this, key, direction, "/prov-resource/prov-attributes", "prov-attr"));	//$NON-NLS-1$ //$NON-NLS-2$
				// This runs after the edit is added, so the multi-value text reflects the right
				// list as it now stands.
				updateMultiValueStatus();
			}
		};

		m_attrLists.setBackground(m_background);
		m_attrLists.setRightButtonImage(PTEditWizard.IMAGEREGISTRY.get("right_arrow.gif"));
		m_attrLists.setLeftButtonImage(PTEditWizard.IMAGEREGISTRY.get("left_arrow.gif"));
		
		// now, sort out the selected list and the remaining attributes
		// get the full list of attributes from the dir model
		int idx = m_cbRecipientType.getSelectionIndex();
		KeyLabelPair selectedItem = (KeyLabelPair)m_cvRecipientType.getElementAt(idx);
		// If no recipient item is found, both lists stay empty. Each prov-attr element is looked
		// up by its "name" attribute, and names missing from the attribute map appear on neither
		// list.
		if (selectedItem != null) {
			String recip = selectedItem.getKey();
			List<PTAttribute> attrList = m_modelHelper.getSortedEntityAttributes(recip, "en");
	
			// construct attribute map
			Map<String, PTAttribute> attrMap = m_modelHelper.getAttributeMap(recip, "en");
	
			// add the selected ones to the right list (and remove them from all attrList)
			ListViewer right = m_attrLists.getRightListViewer();
			Element provAttrs = (Element)DOMHelper.xpathSearch(m_root, "/prov-resource/prov-attributes");
			if (provAttrs != null) {
				List<Element> provAttrList = DOMHelper.getElementList(provAttrs, "prov-attr");
				for (int i = 0, count = provAttrList.size(); i < count; i++) {
					Element provAttr = provAttrList.get(i);
					String key = DOMHelper.getAttributeValue(provAttr, "name");
					PTAttribute att = attrMap.get(key);
	
					// ensure we don't have an uninitialized attribute, which can come about 
					// if the dir model doesn't have an implementation class for the attribute name
					// in the prov-resource
					if (att == null) {
						System.out.println("EPDetails.initDetail has null label for attribute key " + key);
						attrList.remove(att);   // ensure we remove this attribute from the attrList because it's not going on the right list where we would have normally removed it
					}
					else {
						right.add(att);		// add to right list identifier widgets;
						attrList.remove(att);	// remove from schema model list
					}
				}
			}
	
			// whatever is left goes on the left list
			ListViewer left = m_attrLists.getLeftListViewer();
			for (int i = 0, count = attrList.size(); i < count; i++) {
				left.add(attrList.get(i));
			}
		}


		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = .0001;
		gbc.weightx = .0001;
		gbc.gridy = 0;
		gbc.heightHint = 150;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth  = 1;
		gbc.insets = new Insets(15,8,1,1);

		gbl.setConstraints(m_attrLists, gbc);
		return attrSection;
	}
	
	/**
	 * Create the Localization section - a single link to the Localize
	 * dialog.
	 * @param parent parent of section
	 * @param toolkit toolkit to use for creation
	 */
	private Composite createLocalizationSection(Composite parent, FormToolkit toolkit) {
		Section formSection = toolkit.createSection(parent, Section.TITLE_BAR);
		// create one FormText to hold the link to the resource identifiers (if any)
		m_ftLocalize = toolkit.createFormText(formSection, true);
		m_ftLocalize.addHyperlinkListener(this);
		formSection.setClient(m_ftLocalize);
		formSection.setLayoutData(new TableWrapData(Section.TITLE_BAR));
		formSection.setText(PTEditRsrc.section_localization);

		m_ftLocalize.setText(PTEditRsrc.details_localize, true, false);
		return formSection;
	}

	/**
	 * Create the Multi-Value section - a single string displaying the status
	 * of multi-valued attributes ("Multi-value" or "Single-value") unless one 
	 * or more of the attributes are multi-valued.  In that case, a link is provided
	 * to the multi-value dialog.
	 * @param parent parent of section
	 * @param toolkit toolkit to use for creation
	 */
	private Composite createMultiValueSection(Composite parent, FormToolkit toolkit) {
		Section multiSection = toolkit.createSection(parent, Section.TITLE_BAR);
		// create one FormText to hold the link to the resource identifiers (if any)
		m_ftMulti = toolkit.createFormText(multiSection, true);
		m_ftMulti.addHyperlinkListener(this);
		multiSection.setClient(m_ftMulti);
		multiSection.setLayoutData(new TableWrapData(Section.TITLE_BAR));
		multiSection.setText(PTEditRsrc.section_multi);
		
		updateMultiValueStatus();	// updates the text per the current list of selected items
		return multiSection;
	}


	private Composite createEntitlementSection(Composite parent, FormToolkit toolkit) throws InvalidDocumentException {
		Section entitlementSection = toolkit.createSection(parent, Section.TITLE_BAR);
		Composite entitlementComp = new Composite(entitlementSection, SWT.NONE);
		entitlementComp.setBackground(m_background);
		entitlementSection.setClient(entitlementComp);
		entitlementSection.setLayoutData(new TableWrapData(Section.TITLE_BAR));
		entitlementSection.setText(PTEditRsrc.section_entitlement);

		// create a grid bayout for the controls
		GridBagLayout gbl = new GridBagLayout(); 
		entitlementComp.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = .0001;
		gbc.weightx = .0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth  = 1;
		gbc.insets = new Insets(15,8,1,1);
		
		/////////////////////////////////////////////////////////
		// entitelment reference

		// entitlement label
		m_lblEntitlement = createLabel(entitlementComp, SWT.NONE);
		m_lblEntitlement.setText(PTEditRsrc.wizard_entitlement_entitlement);

		gbl.setConstraints(m_lblEntitlement, gbc);

		m_txtEntitlement = m_editor.createText (entitlementComp, SWT.BORDER | SWT.SINGLE, "/prov-resource/entitlement-ref", m_tab);
		gbc.gridx = 1;
		gbc.weightx = .7;

		gbl.setConstraints(m_txtEntitlement, gbc);
		
		// Browse button for the entitlement value
		m_entitlementBrowse = new Button(entitlementComp, SWT.PUSH);
		m_entitlementBrowse.setText("...");
		m_entitlementBrowse.addSelectionListener(this);

		gbc.insets = new Insets(15,3,1,1);
		
		gbc.gridx = 2;
		gbc.weightx = .0001;
		gbl.setConstraints(m_entitlementBrowse, gbc); 


// entitlement params

		// Use cached parameters on the subscriber -- checkbox -------------
		m_cbCacheParams = new Button(entitlementComp, SWT.CHECK);
		m_cbCacheParams.setText(PTEditRsrc.wizard_entitlement_cachelist);
		m_cbCacheParams.addSelectionListener(this);

		gbc.gridx=0;
		gbc.gridy++;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(30,8,1,1);
		gbc.gridy++;
		gbl.setConstraints(m_cbCacheParams, gbc);




		// entitlement param label
		m_lblEntitlementParam = createLabel(entitlementComp, SWT.NONE);
		gbc.gridy++;
		gbc.insets = new Insets(10,8,1,1);
		gbc.gridwidth=1;

		gbl.setConstraints(m_lblEntitlementParam, gbc);
		
		// Value for entitlement parameter (uses combo box if cache of values is allowed). It is
		// made for every document, as another entitlement chosen later may need it; its items
		// are filled by refreshEntitlementControls.
		m_cvEntitlementParam = m_editor.createEditableComboString(entitlementComp, new ArrayList<String>(), "/prov-resource/entitlement-param/single-value", m_tab, null, true);
		m_cbEntitlementParam = m_cvEntitlementParam.getCombo();
		gbc.gridx = 1;
		gbc.weightx = .7;
		gbl.setConstraints(m_cbEntitlementParam, gbc);
		
		// Value for entitlement parameter (uses simple text entry field if it's one value only)
		m_txtEntitlementSingleParam = m_editor.createText(entitlementComp, SWT.BORDER | SWT.SINGLE, "/prov-resource/entitlement-param/single-value", m_tab);
		// This reuses the combo's constraints, so the text field takes the same cell.
		// enableEntParamControls shows the text field only for SINGLE_VALUE and the combo only for
		// the list types.
		gbl.setConstraints(m_txtEntitlementSingleParam, gbc);
		
		refreshEntitlementControls();
		return entitlementSection;
	}
	
	/**
	 * Matching is exact and case-sensitive, and the first equal item wins. The result is -1 when
	 * nothing matches, including when text is null.
	 */
	private int getItemIndex(Combo cb, String text) {
		int count = cb.getItemCount();
		for (int i = 0; i < count; i++) {
			if (cb.getItem(i).equals(text))
				return i;
		}
		return -1;
	}
	
	/**
	 * This returns null when no entitlement reference is entered, and the no-parameter text when
	 * m_prEntHasParam is false. Every other case gets the parameter text.
	 */
	private String determineEntLabelText() {
		if (StringMisc.isEmpty(m_txtEntitlement.getText()))
			return null;

		if (!m_prEntHasParam)
			return PTEditRsrc.wizard_no_entitlement_parameter;
		
		if (!m_prEntHasList)
			return PTEditRsrc.wizard_entitlement_parameter;
		
		return PTEditRsrc.wizard_entitlement_parameter;
	}



	
	private void enableEntParamControls() {
		boolean enableLabel = true;
		boolean enableList = false;
		boolean enableSingleParam = false;
		
		// set default values
		switch (m_prEntParamType) {
		case SINGLE_VALUE_FROM_LIST:
		case LIST_PARAMETER:
			enableList = true;
			break;
		case NO_ENTITLEMENT:
			enableLabel = false;
			break;
		case SINGLE_VALUE:
			enableSingleParam = true;
			break;
		}

		m_cbCacheParams.setVisible(enableList);
		m_lblEntitlementParam.setVisible(enableLabel);
		m_txtEntitlementSingleParam.setVisible(enableSingleParam);
		
		// if the cache box is checked, the parameter controls are disabled.  Otherwise, they are enabled
		// make sure those controls where the current param type indicates a picker should not be turned on if the cached checkbox is true.
		boolean disablePicker = m_cbCacheParams.getSelection();
		m_lblEntitlementParam.setEnabled(!disablePicker);

		if (m_cbEntitlementParam != null) {
			m_cbEntitlementParam.setEnabled(!disablePicker);
			m_cbEntitlementParam.setVisible(enableList);
		}
	}

	
	private void handleEntitlementBrowse() {
		String entitlement = m_entitlementHelper.launchEntitlementSelectorDlg(getShell());
		// A null result means the selector was cancelled, and nothing changes.
		if (entitlement == null)
			return;

		// If it changed, write out the changes to the DOM
		// Undo needs to set the entitlement back to the old value
		// We should always get an entitlement here, so that all the
		// undoables will be set at once.
		try {
		    m_entitlementHelper.setupEntitlement(entitlement);
		} catch (Exception ex) {
		    String buttons[]={PTEditRsrc.msg_ok};
		    MessageDialog md= new MessageDialog(getShell(),PTEditRsrc.msg_ent_error_title,null,PTEditRsrc.msg_ent_error_parsing,MessageDialog.ERROR,buttons,0);
			md.open();
			ex.printStackTrace();
			// When setup fails, the UI and fields for the previous entitlement stay as they were.
			return;
		}
		setupNewEntitlement();
	}

	private void setupNewEntitlement() {
		// The document's parameter follows the kind of the new entitlement: none, or a single
		// value that the text field or the list of values sets (the list can then be cached).
		Element param = m_root.getOwnerDocument().createElement("entitlement-param");
		if (m_entitlementHelper.isValueRequired())
			DOMHelper.addChild(param, "single-value");
		else
			param.setAttribute("value-required", "false");
		m_editor.addEdit(new EntitlementEdit(m_entitlementHelper.getEntitlementDN(), param));
	}

	/**
	 * Shows the parameter controls that fit the document's entitlement and parameter: none, a
	 * single value, or a list of values to pick one from or to cache. The controls are filled
	 * from the document without recording edits.
	 */
	private void refreshEntitlementControls() {
		// initPResEntParam compares m_entitlementParamType against LIST_PARAMETER and
		// QUERY_PARAMETER. With no entitlement-ref, or when setup throws, it stays null and the
		// document alone decides the parameter type.
		m_entitlementParamType = null;
		String entitlementDN = DOMHelper.getChildText(m_root, "entitlement-ref");
		if (!StringMisc.isEmpty(entitlementDN)) {
			try {
			    m_entitlementHelper.setupEntitlement(entitlementDN);
			    m_entitlementParamType = m_entitlementHelper.getEntitlementParamType();	
			} catch (Exception ex) {
			    String buttons[]={PTEditRsrc.msg_ok};
			    MessageDialog md= new MessageDialog(getShell(),PTEditRsrc.msg_ent_error_title,null,PTEditRsrc.msg_ent_error_parsing,MessageDialog.ERROR,buttons,0);
				md.open();
				ex.printStackTrace();
			}
		}
		m_prEntParamType = initPResEntParam();
		// The box is checked only when the document holds an items element, because
		// initPResEntParam sets m_prEntHasList true only then.
		m_cbCacheParams.setSelection(m_prEntHasList);
		String text = determineEntLabelText();
		m_lblEntitlementParam.setText(text == null ? "" : text);

		m_cbEntitlementParam.removeModifyListener(m_editor);
		m_txtEntitlementSingleParam.removeModifyListener(m_editor);
		m_cbEntitlementParam.removeAll();
		// a cached list leaves the picker empty, as CacheParamsEdit does
		if (m_prEntParamValues != null && !m_prEntHasList) {
			for (String value : m_prEntParamValues)
				m_cvEntitlementParam.add(value);
		}
		String value = m_prEntParamSingleValue == null ? "" : m_prEntParamSingleValue;
		int idx = getItemIndex(m_cbEntitlementParam, value);
		if (idx >= 0)
			m_cbEntitlementParam.select(idx);
		else
			m_cbEntitlementParam.setText(value);
		m_txtEntitlementSingleParam.setText(value);
		m_cbEntitlementParam.addModifyListener(m_editor);
		m_txtEntitlementSingleParam.addModifyListener(m_editor);

		enableEntParamControls();

		// pop up several levels of the UI because the length of the text widget may have
		// changed, but depending on the configuration of the panes and the eclipser/editor,
		// the text box may have been cut off.  Without this, the text displays ok but the
		// border is wrong or missing.
		Composite parent = m_txtEntitlement.getParent();
		parent.layout();
		parent = parent.getParent();
		parent.layout();
		parent = parent.getParent();
		parent.layout();
	}
	
	
	/**
	 * This method looks at the document for the prov-resource passed to it and determines
	 * the entitlement param type based on the description in IEntitlementProvider.
	 */
	private EntitlementHelper.HELPER_ENTITLEMENT_PARAM initPResEntParam() {
		// These fields are reset on every call. m_prEntParamXpath is not reset; it is assigned
		// only on the single-value and items branches and keeps any earlier value otherwise.
		m_prEntParamValues = null;
		m_prEntHasList = false;			// always start with false -- we'll set this true if there is an items element
		
		// this will be null only of the element isn't there or if there is an error in the Parser
		m_prEntParamSingleValue = null;
		
		// find the entitlement-param element
		Element paramNode = (Element)DOMHelper.xpathSearch(m_root, "/prov-resource/entitlement-param");
		
		// if there is no entitlement-param element, return type NO_ENTITLEMENT which is false for
		// m_prEntHasParam
		if (paramNode == null) {
			m_prEntHasParam = false;
			return EntitlementHelper.HELPER_ENTITLEMENT_PARAM.NO_ENTITLEMENT;
		}
		
		// if the entitlement param element exists but has the attribute value-required=false then
		// there is also no parameter
		String valueReqd = DOMHelper.getAttributeValue(paramNode, "value-required");
		// Only the exact string "false" turns the parameter off. A missing attribute, or any other
		// value such as "FALSE", counts as required.
		if ("false".equals(valueReqd)) {
			m_prEntHasParam = false;
			return EntitlementHelper.HELPER_ENTITLEMENT_PARAM.NO_ENTITLEMENT;
		}

		// we have a parameter at this point
		m_prEntHasParam = true;

		// does the entitlement-param have a single-value child?
		Element singleParamNode = DOMHelper.findChild(paramNode, "single-value");
		
		// A single-value child takes precedence, so when both children exist the items element is
		// never read here.
		if (singleParamNode != null) {
			m_prEntParamXpath = "/prov-resource/entitlement-param/single-value";
			m_prEntParamSingleValue = DOMHelper.xpathSearchValue(m_root, "/prov-resource/entitlement-param/single-value");
			// m_entitlementParamType indicates if the parameter is bounded, so that we can know that we 
			// are looking at a list and haven't mislabeled the prov-resource
			if (m_entitlementParamType == IEntitlementProvider.ENTITLEMENT_PARAMETER.LIST_PARAMETER) {
				m_prEntParamValues = m_entitlementHelper.getEntitlementParamList();
				return EntitlementHelper.HELPER_ENTITLEMENT_PARAM.SINGLE_VALUE_FROM_LIST;
			}
			return EntitlementHelper.HELPER_ENTITLEMENT_PARAM.SINGLE_VALUE;
		}
		
		// does it have an items node (indicates bounded list which we'd see if
		// we were cacheing)?
		m_prEntListEle = DOMHelper.findChild(paramNode, "items");
		if (m_prEntListEle != null) {
			// yes, so set the appropriate params
			m_prEntHasList      = true;
			// The list case also binds the combo to the single-value path. The chosen item is
			// written there, while items keeps the cached list.
			m_prEntParamXpath   = "/prov-resource/entitlement-param/single-value";
			m_prEntParamValues  = getPResEntParamList(m_prEntListEle);
			return EntitlementHelper.HELPER_ENTITLEMENT_PARAM.LIST_PARAMETER;
		}
		
		
		// there is no items node and no single-value node so, if the
		// entitlement param type is query, we return list parameter as the HELPER_ENTITLEMENT_PARAM value.
		if (m_entitlementParamType == IEntitlementProvider.ENTITLEMENT_PARAMETER.QUERY_PARAMETER) {
			m_prEntParamValues = m_entitlementHelper.getEntitlementParamList();
			return EntitlementHelper.HELPER_ENTITLEMENT_PARAM.LIST_PARAMETER;		
		}
		
		// if none of the above match, then something is wrong with the Subscriber or the
		// entitlement.
		m_prEntHasParam = false;
		return EntitlementHelper.HELPER_ENTITLEMENT_PARAM.NO_PARAMETER;
	}

	/**
	 * This returns one string per item child, in document order, as returned and without trimming.
	 * An items element with no item children gives an empty list.
	 */
	public List<String> getPResEntParamList(Element paramItems) {
		List<Element> itemList = DOMHelper.getElementList(paramItems, "item");
		List<String> paramValues = new ArrayList<String> ();
		
		Element item;
		String key;
		for (int i = 0, count = itemList.size(); i < count; i++) {
			item = itemList.get(i);
			key = DOMHelper.getChildElementValue(item, "item-value");
			paramValues.add (key);
		}
		return paramValues;
	}
	
	/**
	 * This class is used to provide the undoable for manipulating the cache check box.  When it is on, it's undone/redone
	 * operation deletes the single parameter element and inserts the item-list element.  When it is off, it does the
	 * opposite.  It restores the combo box contents itself so that we can use one method for populating the combo
	 * regardless of what operation is being undone or redone.
	 * 
     */
	private class CacheParamsEdit extends AbstractUndoableEdit {
		private static final long serialVersionUID = 3617856365352530744L;
		private boolean m_oldMustCacheParams;
		private boolean m_newMustCacheParams;
		private Element m_entParamNode;
		private Element m_singleParamNode;
		private Element m_itemsNode;
		/**
		 * This holds the list passed to the constructor, not a copy.
		 */
		private List<String>    m_paramsList;
		private String  m_singleParam;
		private int     m_selectedIndex;

		public CacheParamsEdit(Element entParamNode, List<String> items) {
			super();
			// these have to happen before doEdit since they store the direction we are going to do.
			m_newMustCacheParams = m_cbCacheParams.getSelection();
			m_oldMustCacheParams = !m_newMustCacheParams;

			// entitlement param node is for undoing and redoing add/remove single/item-list 
			m_entParamNode = entParamNode;
			m_singleParamNode = DOMHelper.findChild(m_entParamNode, "single-value");
			m_itemsNode = DOMHelper.findChild(m_entParamNode, "items");
			
			// items are the params that are showing in the combo list to add and delete to the node
			m_paramsList = items;
			
			// selected param is the item selected in the combo for the internal value of single valued node that has a list
			m_selectedIndex = m_cbEntitlementParam.getSelectionIndex();
			// The index and item are read before doEdit because caching empties the combo. With no
			// selection, the index is -1 and the stored value is the empty string.
			m_singleParam = (m_selectedIndex < 0) ? "" : m_cbEntitlementParam.getItem(m_selectedIndex);

			// Make sure the node that doEdit is going to insert exists and is detached
			// from the document: <items> when caching, <single-value> otherwise.
			if (m_newMustCacheParams) {
				if (m_itemsNode == null)
					m_itemsNode = DOMHelper.addChild(m_entParamNode, "items");
				DOMHelper.remove(m_itemsNode);
			} else {
				if (m_singleParamNode == null)
					m_singleParamNode = DOMHelper.addChild(m_entParamNode, "single-value");
				DOMHelper.remove(m_singleParamNode);
			}
			doEdit(m_newMustCacheParams);  // **** this is where we change the value ****
		}

		private void doEdit(boolean mustCacheParams) {
			
			m_cbCacheParams.setSelection(mustCacheParams);
			
			if (mustCacheParams) {  
				// when cache params is true, single-value is being deleted/undeleted
				// and item-list is being added/removed

				// work with the document
				if (m_singleParamNode != null)
					DOMHelper.remove(m_singleParamNode);

				// The same items element is reattached on every call, and its item children are
				// rebuilt from m_paramsList. The single-value element is detached but kept in the
				// field, so undo can put that same element back.
				DOMHelper.addChild(m_entParamNode, m_itemsNode);
				addItemsToNode(m_itemsNode);
			} else {
				// when cache params is false, single-value is being added/readed
				// and item-list is being deleted/undeleted
				// remove items from the document
				if (m_itemsNode != null)
					DOMHelper.remove(m_itemsNode);
				// add single-value back
				if (m_singleParamNode != null)
					DOMHelper.addChild(m_entParamNode, m_singleParamNode);

				// This restores the value that was selected when the edit was made, or the empty
				// string if none was.
				DOMHelper.setText(m_singleParamNode, m_singleParam);
			}
			
			boolean enablePicker = !mustCacheParams;
			
			m_lblEntitlementParam.setEnabled(enablePicker);
			m_cbEntitlementParam.setEnabled(enablePicker);
			
			if (!enablePicker) {
				// have to be careful here because the combo box may have been removed
				// as the result of a new entitlement being selected.
				try {
					m_cbEntitlementParam.removeAll();
				} catch (NullPointerException e) {
				}
			}
			else
				restoreComboList();
		}
	
		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			doEdit(m_oldMustCacheParams);
		}
	
		@Override
		public void redo() throws CannotUndoException {
			super.redo();
			doEdit(m_newMustCacheParams);
		}

		private void restoreComboList() {
			m_cvEntitlementParam.getCombo().removeAll();
			
			for (String param: m_paramsList) {
				m_cvEntitlementParam.add(param);
			}
		    if (m_selectedIndex > -1) {
		    	m_cbEntitlementParam.select(m_selectedIndex);
		    }
		}
		
		private void addItemsToNode(Element itemsNode) {
			Element item;
			// first remove all the old items
			DOMHelper.removeAllChildren(itemsNode);
			
			// now add all the new items
			for (String param : m_paramsList) {
				item = DOMHelper.addChild(itemsNode, "item");
				DOMHelper.addChild(item, "item-value", param);
			}
		}
			
		@Override
		public String getPresentationName() {
			return "EntitlementChangeEdit";	//$NON-NLS-1$
		}
	
		@Override
		public void die() {
			super.die();
		}
	}

	/**
	 * The entitlement chosen with the selector: sets the entitlement reference and puts a new
	 * entitlement-param in place of the document's; undo puts back the old ones. The parameter
	 * controls follow the document each time.
	 */
	private class EntitlementEdit extends AbstractUndoableEdit {
		private static final long serialVersionUID = 1L;
		/** The reference and the parameter element before (0) and after (1) the edit. */
		private String[] m_dns = new String[2];
		private Element[] m_params = new Element[2];

		EntitlementEdit(String dn, Element param) {
			m_dns[0] = DOMHelper.getChildText(m_root, "entitlement-ref");
			m_params[0] = DOMHelper.findChild(m_root, "entitlement-param");
			m_dns[1] = dn;
			m_params[1] = param;
			doEdit(1);
		}

		private void doEdit(int state) {
			Element ref = DOMHelper.findChild(m_root, "entitlement-ref");
			if (ref == null)
				ref = DOMHelper.addOrderedChild(m_root, "entitlement-ref", IProvEditConstants.PR_ORDERING);
			DOMHelper.setText(ref, m_dns[state]);
			DOMHelper.remove(DOMHelper.findChild(m_root, "entitlement-param"));
			if (m_params[state] != null)
				m_root.replaceChild(m_params[state], DOMHelper.addOrderedChild(m_root, "entitlement-param", IProvEditConstants.PR_ORDERING));
			// the document already holds the text, so the text field records no edit of its own
			m_txtEntitlement.setText(m_dns[state] == null ? "" : m_dns[state]);
			refreshEntitlementControls();
			m_editor.setActivePage(m_tab);
		}

		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			doEdit(0);
		}

		@Override
		public void redo() throws CannotUndoException {
			super.redo();
			doEdit(1);
		}

		@Override
		public String getPresentationName() {
			return "EntitlementEdit";	//$NON-NLS-1$
		}
	}

	/**
	 * Update the Resource Identifier for the prov-resource
	 */
	void updateIdentifier() {
		Node node = DOMHelper.xpathSearch(m_root, "/prov-resource/@prov-id");
		m_identifier.setText(DOMHelper.getText(node));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// DETAILS DATA
	/**
	 * Create the details section, which consists of 
	 *    Resource Identifier
	 *    Target Type
	 *    Recipient Type
	 *    Resource Categories
	 * @param parent Parent of section
	 * @param toolkit
	 * @throws InvalidDocumentException
	 */
	private Composite createDetailsSection(Composite parent, FormToolkit toolkit) throws InvalidDocumentException {
		Section detailsSection = toolkit.createSection(parent, Section.TITLE_BAR);
		Composite detailsComp = new Composite(detailsSection, SWT.NONE);
		detailsComp.setBackground (m_background);
		detailsSection.setClient(detailsComp);
		detailsSection.setLayoutData(new TableWrapData(Section.TITLE_BAR));
		detailsSection.setText(PTEditRsrc.section_details);

		// lay out so that the labels come out on left, values on right.
		//               identifier label     identifier             targettype label      targettype
		//               displayname label    displayname            recipient label       recipient combo
		//               description label
		//               description
		//               category lists
		
		GridBagLayout gbl = new GridBagLayout (); 
		detailsComp.setLayout(gbl);
		
		m_lblIdentifier = createLabel(detailsComp, SWT.NONE);
		m_lblIdentifier.setText(PTEditRsrc.wizard_details_identifier);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = .0001;
		gbc.weightx = .0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth  = 1;
		gbc.insets = new Insets(15,8,1,1);
		
		gbl.setConstraints (m_lblIdentifier, gbc);

		m_identifier = createLabel(detailsComp, SWT.NONE);
		m_identifier.setFont (CoreFonts.getStandardBoldFont(m_identifier));

		Node n= DOMHelper.xpathSearch(m_root, "/prov-resource/@prov-id");
		m_identifier.setText(DOMHelper.getText(n));
		gbc.gridx = 1;
		gbc.weightx = .7;
		gbl.setConstraints (m_identifier, gbc);

		m_lblTargetType = createLabel(detailsComp, SWT.NONE);
		m_lblTargetType.setText(PTEditRsrc.wizard_details_target_type);
		
		gbc.gridx = 2;
		gbc.weightx = .0001;
		gbc.insets = new Insets(15,8,1,1);
		
		gbl.setConstraints (m_lblTargetType, gbc);

		m_targetType = createLabel(detailsComp, SWT.NONE);
		m_targetType.setFont (CoreFonts.getStandardBoldFont(m_targetType));
		
		Node n1= DOMHelper.xpathSearch(m_root, "/prov-resource/@prov-type");
		m_targetType.setText(DOMHelper.getText(n1));
		gbc.gridx = 3;
		gbc.weightx = .7;
		gbl.setConstraints (m_targetType, gbc);

		m_lblRecipient = createLabel(detailsComp, SWT.NONE);
		m_lblRecipient.setText(PTEditRsrc.wizard_details_recipienttype);
		
		gbc.gridx = 2;
		gbc.gridy++;
		gbc.weightx = .0001;
		gbl.setConstraints (m_lblRecipient, gbc);

		m_cvRecipientType = m_editor.createCombo(detailsComp, initRecipientTypes(), "/prov-resource/@prov-recipient-class", m_tab);
		m_cbRecipientType = m_cvRecipientType.getCombo();
		gbc.gridx = 3;
		gbc.weightx = .7;
		gbl.setConstraints (m_cbRecipientType, gbc);

		m_lblDisplayName = createLabel(detailsComp, SWT.NONE);
		m_lblDisplayName.setText(PTEditRsrc.wizard_details_displayname);
		gbc.gridx = 0;
		gbc.weightx = .0001;
		gbl.setConstraints (m_lblDisplayName, gbc);
		
		
		
		m_displayName = m_editor.createText(detailsComp, SWT.BORDER | SWT.SINGLE, "/prov-resource/display-name", m_tab);
		gbc.gridx = 1;
		gbc.weightx = .7;
		gbl.setConstraints (m_displayName, gbc);
		
		// description label
		m_lblDescription = createLabel(detailsComp, SWT.NONE);
		m_lblDescription.setText(PTEditRsrc.wizard_details_desc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weightx = .0001;
		gbc.insets = new Insets(15,8,0,1); 
		gbl.setConstraints (m_lblDescription, gbc);

		// description text box, three lines high
		m_description= m_editor.createText(detailsComp, SWT.MULTI|SWT.BORDER, "/prov-resource/description" , m_tab);	
		gbc.gridy++;
		gbc.insets = new Insets(8,8,1,1);
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		// Font height is given in points, so a 9-point font gives a hint of 27, roughly three
		// lines.
		gbc.heightHint = (m_description.getFont().getFontData()[0].getHeight() *3); 
		gbc.weightx = .7;
		gbl.setConstraints(m_description, gbc);
		
		m_catLists = new TwoList(detailsComp, SWT.NONE, PTEditRsrc.wizard_details_availablecat, PTEditRsrc.wizard_details_selectedcat) {
			@Override
			protected void listChanged(int direction, Object item) {
				String key = ((KeyLabelPair)item).getKey();
				m_editor.addEdit(new PTTwoListSingleElementEdit(m_editor, m_tab, this, key, direction,
						"/prov-resource/@prov-category"));
			}
		};
		
		m_catLists.setBackground(m_background);
		m_catLists.setRightButtonImage(PTEditWizard.IMAGEREGISTRY.get("right_arrow.gif"));
		m_catLists.setLeftButtonImage(PTEditWizard.IMAGEREGISTRY.get("left_arrow.gif"));

		initCategories();
		
		// we can always add categories
		m_catAdd = new ImageHyperlink(m_catLists, SWT.CENTER);
		m_catLists.addButton(m_catAdd, 0);
		m_catAdd.setImage(PTEditWizard.IMAGEREGISTRY.get("add_right_arrow.gif"));
		m_catAdd.setBackground(m_background);
		m_catAdd.setToolTipText(PTEditRsrc.new_cat_tooltip);
		m_catAdd.addHyperlinkListener(new IHyperlinkListener() {
			public void linkActivated(HyperlinkEvent e) {
					if (e.getSource() == m_catAdd) {
						// key and label start out empty; user fills them in
						String[] values = new String[] {"", ""};
						TwoInputDialog tid = new TwoInputDialog(getShell(), PTEditRsrc.wizard_details_newcattitle, 
									PTEditRsrc.wizard_details_newcatkey, PTEditRsrc.wizard_details_newcatlabel, values, null);
						tid.open();
						String[] s = tid.getValue();
						// A null result is treated as cancel. Otherwise the new pair goes directly
						// onto the selected list and is also registered with the dir model.
						if (s != null) {
							KeyLabelPair label = new KeyLabelPair(s[0], s[1]);
							// add it to the list (selected side) -- simulate adding it from the other side
							m_catLists.getRightListViewer().add(label);
							m_editor.addEdit(new PTTwoListSingleElementEdit(m_editor, m_tab, m_catLists, s[0], 0,
									"/prov-resource/@prov-category"));
							// register the new category with the dir model
							m_modelHelper.addCategory(s[0], s[1]);
						}
					}
			}
			public void linkEntered(HyperlinkEvent e) {} //not required 
			public void linkExited(HyperlinkEvent e) {} //not required 
		});
		
		gbc.gridy++;
		gbc.heightHint = 150;
		gbc.gridx = 0;
		gbc.insets = new Insets(15,8,1,1);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = .9;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints (m_catLists, gbc);

		return detailsSection;
	}
	
	/**
	 * Helper method for populating the Recipient Type combo.  The input from PTEditor
	 * is used to determine whether something is selected.
	 * @return List<KeyLabelPair> list of entity names from dir model
	 */
	private List<KeyLabelPair> initRecipientTypes() {
		
		// show a recipient type that exists in the document but is not defined in the dir model
		String recipient = null;
		Node n = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(), "/prov-resource/@prov-recipient-class");
		if (n != null) {
			recipient = DOMHelper.getText(n);
			if (recipient != null)
				recipient = recipient.trim();
		}

		boolean recipientExists = false;

		List<KeyLabelPair> recipientTypes = m_modelHelper.getUserEntities("en");

		for (int i = 0, count = recipientTypes.size(); i < count; i++) {
			KeyLabelPair pair = recipientTypes.get(i);
			if (recipient != null && recipient.equals(pair.getKey()))
				recipientExists = true;
		}

		// A recipient that appears in the document but is not defined in the dir model is appended
		// as an extra item, so the combo can still show it. A value that is empty after trimming
		// is not added. Only "en" labels are used.
		if (recipient != null && recipient.length() > 0 && !recipientExists) {
			recipientTypes.add(new KeyLabelPair(recipient, 
				NLS.bind (PTEditRsrc.details_unknown_entity, recipient)));
		}

		return recipientTypes;
	}
	
	
	
	
	/**
	 * Initialize the categories for this prov-resource.
	 * This is fully a matter of --
	 *   Empty out the choice list
	 *   Empty out the select list
	 *   Get list of known categories.
	 *   Determine categories already present for this service.
	 *   Walk through the list of categories.
	 *   Remove each from the known categories and add each to the selected list.
	 *   Add everything that hasn't been removed from the groop to the choice list
	 */
	private void initCategories() {
		m_catLists.getRightList().removeAll();
		m_catLists.getLeftList().removeAll();
		
		// determine the known list from the dir model; this is the left list
		Map<String, KeyLabelPair> catMap = m_modelHelper.getCategoryMap("en");
		List<KeyLabelPair> catList = m_modelHelper.getCategoryNames("en");

		// get the list from the XML document; this is the right list
		Node n;
		n = DOMHelper.xpathSearch(m_root, "/prov-resource/@prov-category");
		if (n != null) {
			String s = DOMHelper.getText(n);
			// prov-category holds space-separated keys; for example, "a b" gives two keys. Keys
			// the dir model does not know are left off both lists. A key that repeats is added to
			// the right list once for each occurrence.
			StringTokenizer st = new StringTokenizer(s, " ");
			while (st.hasMoreTokens()) {
				String key = st.nextToken();
				KeyLabelPair pair = catMap.get(key);
				if (pair == null) {
					catList.remove(pair);
				}
				else {
					m_catLists.getRightListViewer().add(pair);
					catList.remove(pair);
				}
			}
		}
		
		// what's left goes on the left list
		for (int i = 0, count = catList.size(); i < count; i++)
			m_catLists.getLeftListViewer().add(catList.get(i));
	}
	

	/**
	 * Cause the multi-value text on the Details page to reflect the current value
	 * of the selected attributes.
	 */
	private void updateMultiValueStatus() {
		// loop through currently selected attributes; if any are multivalued, then return
		// multi-value message
		ListViewer lv = m_attrLists.getRightListViewer();
		// The first multi-valued attribute in the selected list decides the text. An empty
		// selection shows the single-value text.
		for (int i = 0, count = lv.getList().getItems().length; i < count; i++) {
			PTAttribute att = ((PTAttribute)lv.getElementAt(i));
			if (att.isMultiValued()) {
				m_ftMulti.setText(PTEditRsrc.details_multi, true, false);
				return;
			}
		}
		
		m_ftMulti.setText(PTEditRsrc.details_multi_single, true, false);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	// LOCALIZE AND PAGE CHANGE
	/**
	 * Launch the dialog for localizing the display name and description.
	 */
	private void launchLocalizeDialog()  {
		
		String title = PTEditRsrc.dlg_localization_title;
		String subTitle = PTEditRsrc.dlg_localization_subtitle;
		IProvMgr provMgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(m_editor.getFolder()); 
		Map<String, String> supportedLocales = ProvLocaleUtil.getSupportedLocaleDisplayNameMap(provMgr, ProvLocaleUtil.ProvLocaleResourceGroup.APWA);
		
		List<ILocalizedItem> localizedItems = LocalizedItem.createLocalizedList(m_root, NAME_TO_PARENT_PATH_AND_TAG_PATH);
		
		LocalizeObjectDialog dialog = new LocalizeObjectDialog(
				getShell(), 
				supportedLocales, 
				localizedItems,
				ORDERING,
				title, 
				subTitle, 
				false);
	    int result = dialog.open();
	
	    // A JFace dialog returns 0 for OK. Any other result undoes each changed item directly and
	    // leaves no entry in the undo history.
	    if (result != Window.OK) {
	    	// restore previous state
	    	restorePreviousState(localizedItems);
	    }
	    else {
	    	// Save each edited item to the undo manager
	    	createUndoables(localizedItems);
	    }
	}

	private void restorePreviousState(List<ILocalizedItem> localizedItems) {
		for(Iterator<ILocalizedItem> items = localizedItems.iterator() ; items.hasNext() ; ) {
			ILocalizedItem item = items.next();
			if(!item.hasChanged())
				continue;
			LocalizedItemEdit locUndo = new LocalizedItemEdit((LocalizedItem)item);
			locUndo.undo();
		}
	}

	private void createUndoables(List<ILocalizedItem> localizedItems) {
		// All changed items are recorded as one compound edit, so a single undo reverts every
		// locale changed in the dialog.
		m_undoMgr.beginCompoundEdit();
		for(Iterator<ILocalizedItem> items = localizedItems.iterator() ; items.hasNext() ; ) {
			ILocalizedItem item = items.next();
			if(!item.hasChanged())
				continue;
			LocalizedItemEdit locUndo = new LocalizedItemEdit((LocalizedItem)item);
			m_editor.addEdit(locUndo);
		}
		m_undoMgr.endCompoundEdit();
	}

	public void linkActivated(HyperlinkEvent e) {
		// These href values have to match the links in the markup of the localize and multi-value
		// texts, which setText parses as tags.
		if (e.getHref().equals("localize")) {
			launchLocalizeDialog();
		}
		else if (e.getHref().equals("multi")) {
			// clicking on multi-value opens a dialog in which only multi-valued attrs are singled out
			ArrayList<PTAttribute> list = new ArrayList<PTAttribute>();
			ListViewer lv = m_attrLists.getRightListViewer();
			for (int i = 0, count = lv.getList().getItems().length; i < count; i++) {
				PTAttribute att = ((PTAttribute)lv.getElementAt(i));
				if (att.isMultiValued()) {
					list.add(att);
				}
			}
			// The dialog opens only when at least one selected attribute is multi-valued, and only
			// a non-null edit from it is recorded.
			if (list.size() > 0) {
				MultiValueDialog dialog = new MultiValueDialog(list, m_editor.getModel(), getShell());
				dialog.open();
				UndoableEdit edit = dialog.getEdit();
				if (edit != null) {
					m_editor.addEdit(edit);
				}
			}
		}
	}
	public void linkEntered(HyperlinkEvent e) {} //not required 
	public void linkExited(HyperlinkEvent e) {} //not required 


	public void widgetDefaultSelected(SelectionEvent e) {}

	public void widgetSelected(SelectionEvent e) {
		//entitlement stuff
		if (e.getSource() == m_entitlementBrowse) {
			handleEntitlementBrowse();
		}
		else if (e.getSource() == m_cbCacheParams) {
			// Even though this is a single operation as far as the user is concerned,
			// it could take several attributes/elements in the document to get it there,
			// so all of the document changes are grouped into one compound edit.
			m_undoMgr.beginCompoundEdit();

			Element entParamNode = (Element)DOMHelper.xpathSearch(m_root, "/prov-resource/entitlement-param");

			// The constructor already applies the change to the document and the widgets. The undo
			// manager only records it, inside the compound edit.
			CacheParamsEdit undoable = new CacheParamsEdit(entParamNode, m_prEntParamValues);
			
			m_undoMgr.addEdit(undoable);
			m_undoMgr.endCompoundEdit();
		}
	}

	private void dirModelUpdated(final DirModelHelperUpdates update) {
		// Listener calls may arrive on a thread other than the UI thread. asyncExec runs the
		// refresh on the SWT UI thread later, without blocking the caller. VDD falls through and
		// refreshes both lists; any other update kind is ignored.
		Display.getDefault().asyncExec(new Runnable () {
			public void run() {
				switch (update) {
				case CATEGORY:
					initCategories();
					break;
				case RECIPIENT_TYPES:
					recipientTypesUpdated();
			        break;
				case CATEGORY_RECIPIENT_TYPES:
				case VDD:
	        		initCategories();
	        		recipientTypesUpdated();
	        		break;
				}  //end switch
			}  //end run
		});
		
    }

	@Override
	public void dirModelUpdated(Set<String> keys, DirModelHelperUpdates update) {
		dirModelUpdated(update);
	}
	
	@Override
	public void dirModelUpdated(String key, DirModelHelperUpdates update) {
		dirModelUpdated(update);
	}

	public void recipientTypesUpdated() {
		// repopulate the recipient types without losing the current selection
		ISelection selection = m_cvRecipientType.getSelection();
		m_cvRecipientType.getCombo().removeAll();
		List<KeyLabelPair> recipients = initRecipientTypes();
		if (recipients != null){
			for(int i =0; i < recipients.size();i++ )
				m_cvRecipientType.add(recipients.get(i));
		}
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			if (sel != null) {
				m_cvRecipientType.setSelection(sel,true);
			}
		}
	}
} // end of EPDetails class
