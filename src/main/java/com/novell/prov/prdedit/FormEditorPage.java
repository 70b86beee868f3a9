/*
 * Builds the form details page of a provisioning request editor as an SWT composite whose inputs
 * are bound, through the editor's createText, createCheckBox and createCombo factories, to XPath
 * locations in the editor's DOM model. Built without a form path, it edits the form under
 * provision-request/form. It then adds a top panel for identifier, names, grant/revoke mode and
 * flow strategy, and a hyperlink section for the bound target and flow. Built with a path, it
 * shows only the form's static-controls panel. Hyperlinks from that section feed linkActivated,
 * which opens localization, the target-and-flow wizard or the referenced file, and grant/revoke
 * clicks go through an undoable edit that keeps the two attributes opposite.
 */
package com.novell.prov.prdedit;

import com.novell.core.CoreFonts;
import com.novell.core.util.NLS;
import com.novell.prov.common.ui.ColorsAndFonts;
import com.novell.prov.common.ui.layout.BorderLayout;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.localization.ILocalizedItem;
import com.novell.prov.common.ui.localization.LocalizedItem;
import com.novell.prov.common.ui.localization.dialogs.LocalizeObjectDialog;
import com.novell.prov.common.ui.wizard.WizardDialogAt;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.InvalidDocumentException;
import com.novell.prov.edit.ProvEditor;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.ProvAccessLayer;
import com.novell.prov.pal.util.ProvLocaleUtil;
import com.novell.prov.undo.LocalizedItemEdit;

import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("nls")
public class FormEditorPage extends Composite implements ColorsAndFonts,
		IHyperlinkListener, IPRDConstants, SelectionListener {
	/**
	 * Shared by every page instance; the three icons are registered once by the static initializer
	 * and looked up by file name when the target section is built.
	 */
	private final static ImageRegistry IMAGEREGISTRY = new ImageRegistry();
	private final static String BLANK = "blank_16.gif";
	private final static String WF = "wf_icon_16.gif";
	private final static String PT = "pt_icon_16.gif";

	/**
	 * Owning editor; supplies the DOM model, the bound-control factories, the digest used to
	 * resolve files and the undo manager.
	 */
	private ProvEditor m_editor;
	/**
	 * Starts as the toolkit background in init and is replaced by the top section's background in
	 * createTopPanel, so controls created afterwards take the section colour.
	 */
	private Color m_background;
	/**
	 * Page index handed to every bound-control factory and used by undo/redo to bring this page
	 * forward.
	 */
	private int m_tab;
	/**
	 * Document element of the editor model; every absolute lookup (prov-id, refs, display-name)
	 * starts here.
	 */
	private Element m_root;
	protected HashMap<Button, String> m_checkboxMap= new HashMap<Button, String>();
	private Label m_lblEditorTitle;
	private Label m_lblIdentifier;
	private Label m_identifier;
 	private Label m_lblDisplayName;
	private Text m_displayName;
	private Label m_lblDesc;
	private Text m_desc;
	private Button m_grant;
	private Button m_revoke;
	private ComboViewer m_flowType;
	private FormText m_formText;
	private Label m_directions;
	private Label m_lblRequester;
	private Text m_requester;
	private Button m_requesterHide;
	/**
	 * True only when a form XPath was passed to the constructor; it suppresses the top panel and
	 * the target/flow section.
	 */
	private boolean m_isWorkflow = false;
	/**
	 * Element found at m_formXPath; relative lookups such as content/actions start here.
	 */
	private Element m_formRoot;
	private String m_formXPath;
	

	static {
		// Images are loaded as class resources from this folder, so the files must sit beside the
		// compiled classes under /images/.
		String iconPath = "/images/";
		IMAGEREGISTRY.put(BLANK, ImageDescriptor.createFromFile(
				FormEditorPage.class, iconPath + BLANK));
		IMAGEREGISTRY.put(WF, ImageDescriptor.createFromFile(
				FormEditorPage.class, iconPath + WF));
		IMAGEREGISTRY.put(PT, ImageDescriptor.createFromFile(
				FormEditorPage.class, iconPath + PT));
	}

	/**
	 * A null form path selects the request-form mode, which edits provision-request/form and shows
	 * the top and target sections.
	 */
	public FormEditorPage(Composite parent, int style, ProvEditor editor, int tab)
			throws InvalidDocumentException {
		this(parent, style, editor, tab, null);
	}
	
	public FormEditorPage(Composite parent, int style, ProvEditor editor, int tab, String formXPath)
		throws InvalidDocumentException {
		super(parent, style);
		m_editor = editor;
		m_tab = tab;
		// m_root, m_formXPath and m_formRoot must all be set before init, because building the
		// panels reads them.
		m_root = editor.getModel().getDocumentElement();
		m_isWorkflow = formXPath != null;
		if (m_isWorkflow) {
			m_formXPath = formXPath;
		} else {
			m_formXPath = "provision-request/form"; 
		}
		// In request-form mode this is the same node that the static panel reaches by prefixing
		// provision-request/form to its field paths.
		m_formRoot = (Element) DOMHelper.xpathSearch(m_root, m_formXPath);
		init();
		PlatformUI.getWorkbench().getHelpSystem()
			.setHelp(this, "com.novell.prov.edit.doc.prov_prd_edit_details");
	
	}

	/**
	 * Uses whatever m_background holds at call time, so labels made inside createTopPanel get that
	 * section's colour.
	 */
	private Label createLabel(Composite parent) {
		Label l = new Label(parent, SWT.NONE);
		l.setBackground(m_background);
		return l;
	}

	/**
	 * Lays the page out on a two-column grid. Column 0 holds the top panel in row 0 and the form
	 * panel below it; in workflow mode gridy is never advanced, so the form panel lands in row 0.
	 * Column 1 row 0 holds the target/flow section.
	 */
	private void init() throws InvalidDocumentException {
		FormToolkit toolkit = new FormToolkit(this.getShell().getDisplay());
		m_background = toolkit.getColors().getBackground();
		setBackground(m_background);
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		// First column of panel contents
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		// A near-zero vertical weight keeps the top row at its preferred height; the form row's
		// weight of 0.7 takes the spare height instead.
		gbc.weighty = 0.0001;
		gbc.weightx = 0.7;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(25, 25, 1, 25);
		if(!m_isWorkflow)
		{
			gbl.setConstraints(createTopPanel(this, toolkit), gbc);
			gbc.gridy++;
		}
		gbc.insets = new Insets(50, 25, 25, 25);
		gbc.weighty = 0.7;
		if(formExists())
		{
			// The static builder cannot reach this instance's fields, so everything it needs is
			// copied into the struct first.
			PRDStruct pstruct = new PRDStruct();
			pstruct.m_parent = this;
			pstruct.m_toolkit = toolkit;
			pstruct.m_editor = m_editor;
			pstruct.m_background = m_background;
			pstruct.m_root = m_root;
			pstruct.m_tab = m_tab;
			pstruct.m_formRoot = m_formRoot;
			pstruct.m_formXPath = m_formXPath;
			Composite formPanel = createFormStaticControlsPanel(pstruct);
			gbl.setConstraints(formPanel, gbc);
		}
		// Second column
		gbc.insets = new Insets(25, 0, 1, 25);
		gbc.gridy = 0;
		// The target/flow section sits in column 1 of the first row, beside the top panel, and
		// keeps that row at its preferred height.
		gbc.gridx++;
		gbc.weighty = 0.0001;
		gbc.gridheight = 1;
		if(!m_isWorkflow)
		{	
			gbl.setConstraints(createTargetAndFlowSection(this, toolkit), gbc);
		}
		gbc.insets = new Insets(50, 0, 25, 25);
		gbc.gridy++;
		gbc.weightx = 0.7;
		if(formExists())
		{
			// Runs once while the page is built; a workflow form is not the initial request form.
			removeExtraButtons(!m_isWorkflow);
		}
	}

	/**
	 * Changes the DOM directly, outside the undo manager. Applied to an initial request form,
	 * every action without initial-request-form="true" is removed. Applied to any other form, only
	 * actions carrying that flag are removed.
	 */
	private void removeExtraButtons(boolean isInitialReqstForm)
	{
		// Removes the actions that do not belong to the kind of form being edited
		Node node = DOMHelper.xpathSearch(m_formRoot, "content/actions");
		for (Iterator<Node> iter = DOMHelper.getChildElements(node); iter.hasNext();)
		{	
			Element elem =  (Element) iter.next();
			// Actions with initial-request-form="true" are removed when this is not the initial request form;
			// otherwise the actions without initial-request-form="true" are removed
			if(elem.getAttribute("initial-request-form") != null && elem.getAttribute("initial-request-form").equals("true") && !isInitialReqstForm)
				DOMHelper.remove(elem);
			if((elem.getAttribute("initial-request-form") != null && elem.getAttribute("initial-request-form").equals("true")) || !isInitialReqstForm)
				continue;	
			DOMHelper.remove(elem);
		}
		
	}

	/**
	 * Builds a two-column grid of visibility checkboxes, one per name in BUTTON_ACTIONS, followed
	 * by a location combo and a spacer.
	 */
	private Composite createFormButtonsPanel(Composite parent,
			FormToolkit toolkit) throws InvalidDocumentException {
		Section buttonSection = toolkit.createSection(parent,
				Section.TITLE_BAR);
		Composite comp = new Composite(buttonSection, SWT.NONE);
		comp.setBackground(buttonSection.getBackground());
		buttonSection.setClient(comp);
		buttonSection.setLayoutData(new TableWrapData(
				TableWrapData.FILL_GRAB));
		buttonSection
				.setText(PRDEditRsrc.prdform_buttons_title);
		GridBagLayout gbl = new GridBagLayout();
		comp.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0.0001;
		gbc.weightx = 0.0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(15, 8, 1, 1);

		// The directions label spans both columns; its width hint of 200 lets the SWT.WRAP text
		// break instead of widening the grid. The hint is reset to -1 right after so later cells
		// size naturally.
		Label directions = new Label(comp, SWT.WRAP);
		directions.setBackground(m_background);
		directions
				.setText(PRDEditRsrc.prdform_buttons_directions);
		gbc.widthHint = 200;
		gbl.setConstraints(directions, gbc);
		gbc.widthHint = -1;
		gbc.gridwidth=1;

		// This is a mapping of action elements to successive checkboxes
		// for whether that button appears on the form.
		for (int i = 0; i < BUTTON_ACTIONS.length; i++) {
			// The action name is substituted into the XPath, so each checkbox edits the visible
			// attribute of the matching action element's control.
			Button b = m_editor.createCheckBox(comp, MessageFormat.format(
					"provision-request/form/content/actions/action[@name=\"{0}\"]/control/@visible",
					new Object[] { BUTTON_ACTIONS[i] }), m_tab);
			try {
				// The label is read by reflection from the PRDEditRsrc field named exactly like
				// the action. If no such field exists, the stack trace is printed and the checkbox
				// stays without text.
				b.setText((String) PRDEditRsrc.class.getField(BUTTON_ACTIONS[i]).get(null));
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Even indices start a new row at column 0 and odd ones move to column 1. For example,
			// i=0 goes to row 1 column 0, i=1 to row 1 column 1, and i=2 to row 2 column 0.
			if (i % 2 != 1) {
				gbc.gridy++;
				gbc.gridx = 0;
			} else {
				gbc.gridx++;
			}
			gbl.setConstraints(b, gbc);

		}

		Label lblLocation = createLabel(comp);
		lblLocation
				.setText(PRDEditRsrc.prdform_buttons_location);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.insets = new Insets(25, 8, 1, 1);
		gbl.setConstraints(lblLocation, gbc);

		// Action location combo box
		ArrayList<KeyLabelPair> locations = new ArrayList<KeyLabelPair>();
		// Keys are the values stored in the location attribute; the second argument is the text
		// the combo shows.
		locations.add(new KeyLabelPair("top", PRDEditRsrc.prdform_buttons_top));
		locations.add(new KeyLabelPair("bottom", PRDEditRsrc.prdform_buttons_bottom));
		locations.add(new KeyLabelPair("both", PRDEditRsrc.prdform_buttons_both));

		ComboViewer location = m_editor.createCombo(comp,
				locations, 
				"provision-request/form/content/actions/@location", m_tab);
		gbc.gridx++;
		gbl.setConstraints(location.getCombo(), gbc);

		// Add some bottom spacing using a vertically grabbing composite
		Composite spacer = new Composite(comp, SWT.NONE);
		spacer.setBackground(m_background);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.widthHint = 10;
		gbc.heightHint = 10;
		gbc.gridwidth = 1;
		// The spacer's large vertical weight absorbs leftover height, so the checkboxes and combo
		// stay packed at the top.
		gbc.weighty = 0.9;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(spacer, gbc);

		return (buttonSection);

	}
	static Composite createFormStaticControlsPanel(PRDStruct pstruct)
			throws InvalidDocumentException {
		Section formSection = pstruct.m_toolkit.createSection(
				pstruct.m_parent, Section.TITLE_BAR);
		Composite comp = new Composite(formSection, SWT.NONE);
		comp.setBackground(formSection.getBackground());
		formSection.setClient(comp);
		formSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		formSection
				.setText(PRDEditRsrc.prdform_statictitle);
		GridBagLayout gbl = new GridBagLayout();
		comp.setLayout(gbl);

		Label lblTitle = new Label(comp, SWT.NONE);
		lblTitle.setBackground(pstruct.m_background);
		lblTitle.setText(PRDEditRsrc.prdform_title);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0.0001;
		gbc.weightx = 0.0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(15, 8, 1, 1);
		gbl.setConstraints(lblTitle, gbc);
		String titleContent = DOMHelper.xpathSearchValue(pstruct.m_root, pstruct.m_formXPath +
				"/"
				+ "content/field[@designer-id='title']/display-label");
		Element titleNode = (Element) DOMHelper.xpathSearch(pstruct.m_formRoot, "content/field[@designer-id='title']/display-label");
		// A blank or missing title is filled with prdform_title_content bound to the root
		// display-name. The value is written into the DOM before the bound text is created, so the
		// control shows the default; this write is not recorded as an undoable edit.
		if(titleContent == null || titleContent.trim().length() == 0)
		{
			titleContent = NLS.bind(PRDEditRsrc.prdform_title_content,DOMHelper.xpathSearchValue(pstruct.m_root,"display-name" ) );
			DOMHelper.setText(titleNode, titleContent);
		}
  
		Text title = pstruct.m_editor.createText(comp,
				SWT.SINGLE | SWT.BORDER, pstruct.m_formXPath + "/"
						+ "content/field[@designer-id='title']/display-label", pstruct.m_tab);
		
		gbc.gridx++;
		gbc.weightx = 0.5;
		gbl.setConstraints(title, gbc);
		Button titleHide = pstruct.m_editor.createCheckBox(comp, pstruct.m_formXPath + "/"
				+ "content/field[@designer-id='title']/control/@visible",
				pstruct.m_tab, true);
		titleHide.setText(PRDEditRsrc.prdform_hide);
		// Hidden rather than omitted, so the title row still reserves the third column like the
		// other rows.
		titleHide.setVisible(false);
		gbc.weightx = 0.0001;
		gbc.gridx++;
		gbl.setConstraints(titleHide, gbc);

		Label lblRecipient = new Label(comp, SWT.NONE);
		lblRecipient.setBackground(pstruct.m_background);
		lblRecipient.setText(PRDEditRsrc.prdform_recipient);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.widthHint = -1;
		gbc.heightHint = -1;
		gbc.gridwidth = 1;
		gbl.setConstraints(lblRecipient, gbc);

		Text recipient = pstruct.m_editor.createText(comp, SWT.SINGLE | SWT.BORDER, pstruct.m_formXPath + "/"
				+ "content/field[@designer-id='recipient']/display-label",
				pstruct.m_tab);
		gbc.gridx++;
		gbc.weightx = 0.5;
		gbl.setConstraints(recipient, gbc);
		Button recipientHide = pstruct.m_editor.createCheckBox(comp, pstruct.m_formXPath + "/"
				+ "content/field[@designer-id='recipient']/control/@visible",
				pstruct.m_tab, true);
		recipientHide.setText(PRDEditRsrc.prdform_hide);
		gbc.weightx = 0.0001;
		gbc.gridx++;
		gbl.setConstraints(recipientHide, gbc);
		
		Node comment = DOMHelper.xpathSearch(pstruct.m_root,pstruct.m_formXPath + "/"
				+ "content/field[@designer-id='comment']/display-label" );
		// The comment row appears only when the form already has a comment field's display-label.
		if(comment != null)
		{
			Label lblComment = new Label(comp, SWT.NONE);
			lblComment.setBackground(pstruct.m_background);
			lblComment.setText(PRDEditRsrc.prdform_comment);
			gbc.gridy++;
			gbc.gridx = 0;
			gbc.widthHint = -1;
			gbc.heightHint = -1;
			gbc.gridwidth = 1;
			gbl.setConstraints(lblComment, gbc);
	
	
			Text textComment = pstruct.m_editor.createText(comp, SWT.SINGLE | SWT.BORDER, pstruct.m_formXPath + "/"
					+ "content/field[@designer-id='comment']/display-label",
					pstruct.m_tab);
			gbc.gridx++;
			gbc.weightx = 0.5;
			gbl.setConstraints(textComment, gbc);
			Button commentHide = pstruct.m_editor.createCheckBox(comp, pstruct.m_formXPath + "/"
					+ "content/field[@designer-id='comment']/control/@visible",
					pstruct.m_tab, true);
			commentHide.setText(PRDEditRsrc.prdform_hide);
			gbc.weightx = 0.0001;
			gbc.gridx++;
			gbl.setConstraints(commentHide, gbc);
		}
		
		Label lblInstructions = new Label(comp, SWT.NONE);
		lblInstructions.setBackground(pstruct.m_background);
		lblInstructions.setText(PRDEditRsrc.prdform_instructions);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.insets = new Insets(25, 8, 1, 1);
		gbc.widthHint = -1;
		gbc.heightHint = -1;
		// gridwidth stays 2 for the multi-line text on the next row as well, so it spans columns
		// 0-1. The instructions hide checkbox is then placed at column 2 by gridx += 2.
		gbc.gridwidth = 2;
		gbl.setConstraints(lblInstructions, gbc);

		Text instructions = pstruct.m_editor.createText(comp, 
				SWT.MULTI | SWT.BORDER | SWT.WRAP, pstruct.m_formXPath + "/"
				+ "content/field[@designer-id='instructions']/display-label",
				pstruct.m_tab);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.insets = new Insets(5, 8, 1, 1);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.5;
		// Only the instructions text grows vertically, taking the section's spare height.
		gbc.weighty = 0.7;
		gbl.setConstraints(instructions, gbc);
		Button instructionsHide = pstruct.m_editor.createCheckBox(comp, pstruct.m_formXPath + "/"
				+ "content/field[@designer-id='instructions']/control/@visible",
				pstruct.m_tab, true);
		instructionsHide.setText(PRDEditRsrc.prdform_hide);
		gbc.weightx = 0.0001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx += 2;
		gbl.setConstraints(instructionsHide, gbc);
		return formSection;
	}

	/**
	 * Builds a grid with labels in column 0 and values spanning columns 1-2. The supports row
	 * instead puts grant in column 1 and revoke in column 2.
	 */
	private Composite createTopPanel(Composite parent, FormToolkit toolkit)
			throws InvalidDocumentException {
		Section topSection = toolkit.createSection(parent, Section.TITLE_BAR);
		// Overwrites the page background so labels from createLabel match this section.
		m_background = topSection.getBackground();

		Composite top = new Composite(topSection, SWT.NONE);
		top.setBackground(topSection.getBackground());
		topSection.setClient(top);
		topSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		topSection.setText(PRDEditRsrc.prdform_maintitle);
		GridBagLayout gbl = new GridBagLayout();
		top.setLayout(gbl);

		m_lblIdentifier = createLabel(top);
		m_lblIdentifier.setText(PRDEditRsrc.prdform_identifier);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weighty = 0.0001;
		gbc.weightx = 0.0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(15, 8, 1, 1);
		gbl.setConstraints(m_lblIdentifier, gbc);
		m_identifier = createLabel(top);
		m_identifier.setFont(CoreFonts.getStandardBoldFont(m_identifier));
		Node node = DOMHelper.xpathSearch(m_root, "@prov-id");
		// A plain label rather than a bound text, so prov-id is shown read-only;
		// updateForNewTargetOrFlow refreshes it.
		m_identifier.setText(DOMHelper.getText(node));
		gbc.gridx++;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.7;
		gbl.setConstraints(m_identifier, gbc);

		m_lblDisplayName = createLabel(top);
		m_lblDisplayName.setText(PRDEditRsrc.prdform_displayname);
		gbc.gridy++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0001;
		gbl.setConstraints(m_lblDisplayName, gbc);
		m_displayName = m_editor.createText(top, SWT.SINGLE | SWT.BORDER,
				"display-name", m_tab);
		gbc.gridx++;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.7;
		gbl.setConstraints(m_displayName, gbc);

		m_lblDesc = createLabel(top);
		m_lblDesc.setText(PRDEditRsrc.prdform_descrption);
		gbc.gridy++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0001;
		gbl.setConstraints(m_lblDesc, gbc);

		m_desc = m_editor.createText(top, SWT.SINGLE | SWT.BORDER,
				"description", m_tab);
		gbc.gridx++;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.7;
		gbl.setConstraints(m_desc, gbc);

		Label supports = createLabel(top);
		supports.setText(PRDEditRsrc.prddetails_supports);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbl.setConstraints(supports, gbc);

		m_grant = new Button(top, SWT.RADIO);
		// Reading the attribute throws InvalidDocumentException when it is missing, which aborts
		// page construction.
		setInitialRadioButtonValue(m_grant, "@grant");
		m_grant.addSelectionListener(this);
		m_grant.setText(PRDEditRsrc.prddetails_just_grant);

		gbc.gridx++;
		gbl.setConstraints(m_grant, gbc);

		m_revoke = new Button(top, SWT.RADIO);
		setInitialRadioButtonValue(m_revoke, "@revoke");
		m_revoke.addSelectionListener(this);
		m_revoke.setText(PRDEditRsrc.prddetails_just_revoke);
		gbc.gridx++;
		gbl.setConstraints(m_revoke, gbc);

		// Flow Strategy Types
		Label typeLabel = createLabel(top);
		typeLabel.setText(PRDEditRsrc.prdform_flow_type);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbl.setConstraints(typeLabel, gbc);

		ArrayList<KeyLabelPair> values = new ArrayList<KeyLabelPair>();
		// Keys are the stored @flow-strategy values; the second argument is the text the combo
		// shows.
		values.add(new KeyLabelPair("SingleFlow", PRDEditRsrc.prdform_flow_single));
		values.add(new KeyLabelPair("FlowPerMember", PRDEditRsrc.prdform_flow_permember));
		values.add(new KeyLabelPair("SingleFlowProvisionMembers", PRDEditRsrc.prdform_flow_members));

		m_flowType = m_editor.createCombo(top, values, "@flow-strategy", m_tab);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbl.setConstraints(m_flowType.getCombo(), gbc);
		return topSection;
	}

	/**
	 * Returns the target reference text untrimmed, or null when the element is missing or its text
	 * is blank.
	 */
	private String getTarget() {
		String target = null;
		Node n = DOMHelper.xpathSearch(m_root, "prov-resource-ref");
		if (n != null && DOMHelper.getText(n) != null
				&& DOMHelper.getText(n).trim().length() > 0) {
			target = DOMHelper.getText(n);
		}
		return target;
	}

	private String getFlow() {

		String flow = null;
		Node n = DOMHelper.xpathSearch(m_root, "workflow-ref");
		if (n != null && DOMHelper.getText(n) != null
				&& DOMHelper.getText(n).trim().length() > 0) {
			flow = DOMHelper.getText(n);
		}
		return flow;
	}

	/**
	 * Fills both placeholders of prdform_extracontents, each with a "none" message or a message
	 * naming the reference. The markup is parsed as tags without URL expansion, so hrefs in these
	 * resources reach linkActivated.
	 */
	private void setFormText() {
		String flow = getFlow();
		String target = getTarget();

		m_formText.setText(NLS.bind(PRDEditRsrc.prdform_extracontents,
				(target == null ? PRDEditRsrc.prdform_notarget : NLS.bind(PRDEditRsrc.prdform_target,
						target)), (flow == null ? PRDEditRsrc.prdform_noflow : NLS.bind(PRDEditRsrc.prdform_flow,
								flow))), true, false);

	}

	private void openTargetOrFlow(IFile file) {
		IWorkbenchWindow dw = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();

		// A missing file produces an error dialog and a console line, and no editor is opened.
		if(!file.exists())
		{
			String[] buttons = {"OK"};
	        MessageDialog md = new MessageDialog (dw.getShell (), "File Does Not Exist", null, ("Error: The file " + file + " does not exist."),
	            MessageDialog.ERROR, buttons, 0);
	        md.open ();
	        System.out.println("Error: The file " + file + " does not exist.");
	        return;
		}
		try {
			if (dw != null) {
				IWorkbenchPage page = dw.getActivePage();
				if (page != null) {
					IDE.openEditor(page, file, true);
				}
			}
		} catch (PartInitException pie) {
			ProveditPlugin.showAndLogException(pie, dw.getShell());
		}

	}

	/**
	 * Dispatches on the href from the target section. "localize" edits localized strings and
	 * returns. "target" and "flow" resolve the reference's file through the digest and open it.
	 * "change" runs the wizard and leaves n null, so no file is opened afterwards.
	 */
	public void linkActivated(HyperlinkEvent e) {
		String href = (String) e.getHref();
		if(href.equals("localize"))
		{
			String title = PRDEditRsrc.dlg_localization_title;
			String subTitle = PRDEditRsrc.dlg_localization_subtitle;
			// The dialog edits these items in place, so their state after it closes decides
			// whether to roll back or record edits.
			List<ILocalizedItem> localizedItems = LocalizedItem.createLocalizedList(m_root, NAME_TO_PARENT_PATH_AND_TAG_PATH);
			IProvMgr provMgr = ProvAccessLayer.getProvAccessLayer().getProvMgr(m_editor.getFolder());
			LocalizeObjectDialog dialog = new LocalizeObjectDialog(this.getShell(), ProvLocaleUtil.getSupportedLocaleDisplayNameMap(provMgr, ProvLocaleUtil.ProvLocaleResourceGroup.APWA), localizedItems, ORDERING, title, subTitle, false);
			int retn = dialog.open();
			// Cancel rolls back every changed item; OK keeps the values and records them as a
			// single undoable step.
			if(retn != Window.OK)
			{
				restorePreviousState(localizedItems);
			}
			else
			{
				createUndoables(localizedItems);
			}
			return;
		}
		String type = null;
		Node n = null;
		if (href.equals("target")) {
			n = DOMHelper.xpathSearch(m_root, "prov-resource-ref");
			type = "srvprvResource";
		} else if (href.equals("flow")) {
			n = DOMHelper.xpathSearch(m_root, "workflow-ref");
			type = "srvprvWorkflow";
		}
		if (href.equals("change")) {
			TargetAndFlowDialog wizard = new TargetAndFlowDialog(m_editor
					.getDigest(), m_identifier.getText());
			wizard.setTarget(getTarget());
			wizard.setFlow(getFlow());
			WizardDialog dialog = new WizardDialogAt(getShell(), wizard);

			dialog.open();

			String target = wizard.getTarget();
			String flow = wizard.getFlow();
			// A wizard that yields neither a target nor a flow leaves the document untouched.
			if(target == null && flow == null)
				return;
			if(m_editor instanceof PRDFormEditor)
				((PRDFormEditor) m_editor).setTargetAndFlow(target, flow);

		}
		if (n != null) {
			String fileName = DOMHelper.getText(n);
			if (fileName != null) {
				openTargetOrFlow(m_editor.getDigest().getFile(type, fileName));
			}
		}

	}

	/**
	 * Each changed item is wrapped in a LocalizedItemEdit and undone immediately. Nothing is added
	 * to the undo manager, so a cancelled dialog leaves no history.
	 */
	private void restorePreviousState(
			List<ILocalizedItem> localizedItems) {
		for(Iterator<ILocalizedItem> iter = localizedItems.iterator(); iter.hasNext();) 
		{
			ILocalizedItem item = iter.next();
			if(!item.hasChanged())
				continue;
			LocalizedItemEdit locUndo = new LocalizedItemEdit((LocalizedItem)item);
			locUndo.undo();
		}
		
	}

	private void createUndoables(List<ILocalizedItem> localizedItems) 
	{
		// The begin/end pair groups every changed item into one compound edit, so a single undo
		// reverts the whole localization session.
		m_editor.getUndoManager().beginCompoundEdit();
		for(Iterator<ILocalizedItem> iter = localizedItems.iterator(); iter.hasNext();) 
		{
			ILocalizedItem item = iter.next();
			if(!item.hasChanged())
				continue;
			LocalizedItemEdit locUndo = new LocalizedItemEdit((LocalizedItem)item);
			m_editor.addEdit(locUndo);
		}
		m_editor.getUndoManager().endCompoundEdit();
		
	}

	public void linkEntered(HyperlinkEvent e) {

	}
	@Override
	public void linkExited(HyperlinkEvent e) {

	}

	private Composite createTargetAndFlowSection(Composite parent,
			FormToolkit toolkit) throws InvalidDocumentException {
		// Both computeSize overloads report a fixed 200x200, so long target or flow names cannot
		// widen column 1 of the page grid.
		Composite comp = new Composite(parent, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint) {
				return new Point(200, 200);
			}

			@SuppressWarnings("unused")
			public Point computeSize(int wHint, int hHint, boolean changed) {
				return new Point(200, 200);
			}
		};
		comp.setBackground(m_background);

		BorderLayout layout = new BorderLayout();
		comp.setLayout(layout);

		Section targetSection = toolkit.createSection(comp, Section.TITLE_BAR);
		layout.addLayoutComponent(targetSection, "Center");

		// Image keys pt, wf and blank are the names the markup set in setFormText can reference.
		m_formText = toolkit.createFormText(targetSection, true);
		m_formText.addHyperlinkListener(this);
		m_formText.setImage("pt", IMAGEREGISTRY.get(PT));
		m_formText.setImage("wf", IMAGEREGISTRY.get(WF));
		m_formText.setImage("blank", IMAGEREGISTRY.get(BLANK));

		targetSection.setClient(m_formText);
		targetSection.setText(PRDEditRsrc.prdform_targetsection);

		// Must run after m_formText is assigned, since it writes straight into that widget.
		setFormText();
		return comp;
	}
	/**
	 * Determine if the form is bound to a target or flow.
	 * 
	 * @return true if the form has refs to a target or flow.
	 */
	boolean isBound() {
		Node target = DOMHelper.xpathSearch(m_root, "prov-resource-ref");
		Node flow = DOMHelper.xpathSearch(m_root, "workflow-ref");
		// Unlike getTarget and getFlow, this does not trim, so a reference holding only spaces
		// counts as bound here while getTarget returns null for it.
		if ((target != null && DOMHelper.getText(target) != null && DOMHelper
				.getText(target).length() > 0)
				|| (flow != null && DOMHelper.getText(flow) != null && DOMHelper
						.getText(flow).length() > 0))
			return (true);
		return (false);
	}
	
	/**
	 * Determine if the <form> element exists.
	 * 
	 * @return true if it exists.
	 */
	boolean formExists() {
		boolean exists = false;
		// Workflow mode always reports true; the node-name assertion is checked only when
		// assertions are enabled.
		if(m_isWorkflow)
		{
			assert m_root.getNodeName().equals("form") 
					: "Expected to find a form node here";
			exists = true;
		}
		else
		{
			Node form = DOMHelper.xpathSearch(m_root, "provision-request/form/content");
			exists = (form != null);
		}
		return exists;
	}
	

	/**
	 * Update panel info and directions when new target or flow selected.
	 * 
	 */
	void updateForNewTargetOrFlow() {
		// Uses m_formText and m_identifier, which are created only in request-form mode, so this
		// must not run for a workflow page. layout() is needed because the new text can change
		// label sizes.
		setFormText();
		Node n = DOMHelper.xpathSearch(m_root, "@prov-id");
		m_identifier.setText(DOMHelper.getText(n));
		layout();
	}

	/**
	 * Utility method to set initial radio button selected value in the UI.
	 * 
	 * @param b
	 * @param xpath
	 * @throws InvalidDocumentException
	 */
	private void setInitialRadioButtonValue(Button b, String xpath)
			throws InvalidDocumentException {
		Node n = DOMHelper.xpathSearch(m_editor.getModel()
				.getDocumentElement(), xpath);
		// Both @grant and @revoke are read at construction. A missing attribute is passed to
		// throwInvalidDocumentException.
		if (n == null)
			m_editor.throwInvalidDocumentException(xpath);
		String text = DOMHelper.getText(n);	
		// Only the exact text "true" selects the button; any other value, including empty, leaves
		// it cleared.
		b.setSelection("true".equals(text));
	}

	private class RadioButtonControlEdit extends AbstractUndoableEdit {
		
		private static final long serialVersionUID = 4120846655538082356L;
		private boolean m_newValue;
		private boolean m_oldValue;

		private boolean m_isGrant = false;

		private String m_xpathGrant;
		private String m_xpathRevoke;
		
		public RadioButtonControlEdit(
			String xpathGrant, String xpathRevoke, boolean isGrantChange)
		{
			m_xpathGrant = xpathGrant;
			m_xpathRevoke = xpathRevoke;
			m_isGrant = isGrantChange;
			
			// Radio button semantics will call us twice on the same change
			// event (once for the off switch and once for the on switch)
			if(m_isGrant)
				m_newValue = m_grant.getSelection();
			else
				m_newValue = m_revoke.getSelection();
			// Old value is read from the DOM, not the widget. Clicking revoke while grant is
			// selected fires two events. Whichever arrives first writes both attributes, so the
			// second edit finds its old value equal to its new one and undoing it changes nothing.
			m_oldValue = "true".equals(DOMHelper.getText(DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(), m_isGrant ? m_xpathGrant : m_xpathRevoke)));
			doEdit(m_newValue);
			
		}
		@Override
		public String getPresentationName()
		{
			return "RadioButtonControlEdit";			
		}

		/**
		 * The changed attribute gets value and the other gets its negation. For example,
		 * value=true with m_isGrant false writes grant="false" and revoke="true", then selects
		 * revoke and clears grant.
		 */
		private void doEdit(boolean value)
		{
			Node grant = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpathGrant);
			Node revoke = DOMHelper.xpathSearch(m_editor.getModel().getDocumentElement(),m_xpathRevoke);
			if(m_isGrant)
			{
				DOMHelper.setText(grant, "" + value);
				DOMHelper.setText(revoke, "" + !value);
				m_revoke.setSelection(!value);
				m_grant.setSelection(value);
			}
			else
			{
				DOMHelper.setText(grant, "" + !value);
				DOMHelper.setText(revoke, "" + value);
				m_revoke.setSelection(value);
				m_grant.setSelection(!value);
			}
		}
		
		@Override
		public void undo() throws CannotUndoException {
			// The superclass call throws CannotUndoException when the edit is not in an undoable
			// state, so the document is only touched after that check passes.
			super.undo();
			doEdit(m_oldValue);				
			// Brings this page forward so the user sees the restored radio state.
			m_editor.setActivePage(m_tab);
		}
		@Override
		public void redo() throws CannotUndoException {
			super.redo();
			doEdit(m_newValue);				
			m_editor.setActivePage(m_tab);
		}
	}

	public void widgetSelected(SelectionEvent e) {
		// Every selection event on either radio registers a new edit; the source decides which
		// attribute is treated as the one that changed.
		m_editor.addEdit(new RadioButtonControlEdit("@grant", "@revoke",
				(	e.getSource() == m_grant ? true : false)));
	}
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
