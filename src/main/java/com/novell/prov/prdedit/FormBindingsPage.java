/*
 * Builds an editor page that lists the data-item bindings of a provisioning request document. Each
 * binding row has a label taken from a form field's display-label, an editable combo bound to the
 * data-item's source attribute, and a "..." button. The outer composite holds a scrolled
 * composite, which holds a titled section, which holds the inner ControlsCanvas. The canvas
 * resolves the resource and workflow files through the editor's digest, fills a shared row list,
 * and places that list on a grid. Code outside the page can read or replace the rows through
 * package-level methods and then call layoutRows to reposition them.
 */
package com.novell.prov.prdedit;

import com.novell.core.CoreFonts;
import com.novell.core.util.NLS;
import com.novell.prov.common.ui.ColorsAndFonts;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.InvalidDocumentException;
import com.novell.prov.edit.ProvEditor;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.ptedit.PTHelper;
import com.novell.prov.wf.WFHelper;

import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FormBindingsPage extends Composite implements ColorsAndFonts, IPRDConstants
{
/**
 * Source of the document model, the directory digest and the editable combos.
 */
private ProvEditor m_editor;
/**
 * Document element; every XPath lookup on the page is made relative to it.
 */
private Element m_root;
/**
 * Shared background colour for labels and spacers. init sets it from the toolkit, and
 * createControlsSection then replaces it with the section's colour before the canvas is built.
 */
private Color m_background;
private int m_tab;

private Label m_lblEditorTitle;

private ControlsCanvas m_controlsCanvas;

private ScrolledComposite m_scroll;

private boolean m_isWorkflow = false;

private Element m_formRoot;

/**
 * Prefix used to locate form fields in addRow, for example "provision-request/form" when no
 * workflow path is given.
 */
private String m_formXPath;

/**
 * Passing a null form path makes the page a non-workflow page that uses the default form location.
 */
public FormBindingsPage (Composite parent, int style, ProvEditor editor, int tab) 
	throws InvalidDocumentException
{
	this(parent, style, editor, tab, null);
}

public FormBindingsPage (Composite parent, int style, ProvEditor editor, int tab, 
			 String formXPath)
    throws InvalidDocumentException
{ 
    super(parent, style);
	m_editor = editor;
	m_root = editor.getModel().getDocumentElement();
	m_tab = tab;
	
	// A non-null path marks a workflow form at a location the caller chooses; null falls back to
	// the PRD's own form.
	m_isWorkflow = formXPath != null;

	if (m_isWorkflow)
	{
	    m_formXPath = formXPath;
	}
	else
	{
	    m_formXPath = "provision-request/form"; 
	}

	m_formRoot = (Element) DOMHelper.xpathSearch(m_root,
						     m_formXPath);

	// Must run after m_root and m_formXPath are set, because the canvas loads its rows from them
	// while it is being constructed.
	init();
	
	PlatformUI.getWorkbench().getHelpSystem().setHelp( this, "com.novell.prov.edit.doc.prov_prd_edit_bindings");
}

private Label createLabel (Composite parent)
{
	Label l = new Label(parent, SWT.NONE);
	l.setBackground(m_background);
	return l;
}

private void init ()
    throws InvalidDocumentException
{
    FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
	m_background = toolkit.getColors().getBackground();
	setBackground(m_background);
	GridBagLayout gbl = new GridBagLayout();
	setLayout(gbl);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weighty = .0001;
	gbc.weightx = .0001;
	gbc.gridy = 0;
	gbc.gridx = 0;
	gbc.gridheight = 1;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = new Insets(15, 15, 1, 1);

	// setMinSize must come after setContent, because m_controlsCanvas is only assigned inside
	// createControlsSection; calling it earlier would dereference null.
	m_scroll = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
	m_scroll.setExpandHorizontal(true);
	m_scroll.setExpandVertical(true);
	m_scroll.setContent(createControlsSection(m_scroll, toolkit));
	m_scroll.setMinSize(m_controlsCanvas.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	// Puts the scroller in grid row 1 with fill BOTH and a vertical weight, so it takes the page's
	// spare height.
	gbc.gridy++;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weighty = 0.7;
	gbl.setConstraints(m_scroll, gbc);

}

private Composite createControlsSection(Composite parent, FormToolkit toolkit)
    throws InvalidDocumentException
{
    Section formSection = toolkit.createSection(parent, Section.TITLE_BAR);
    
    // Switches to the section's colour before the canvas is created, so the canvas, its rows and
    // its spacers all match the section.
    m_background = formSection.getBackground();

    Composite comp = new Composite(formSection, SWT.NONE);
    
    comp.setBackground(formSection.getBackground());
	// The section, not comp, is returned as the scroll content, so the scroller measures the whole
	// titled section.
	formSection.setClient(comp);
	    
	formSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	formSection.setText(PRDEditRsrc.prdbindings_title);

	GridBagLayout gbl = new GridBagLayout();
	comp.setLayout(gbl);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weighty = .0001;
	gbc.weightx = .0001;
	gbc.gridy = 0;
	gbc.gridx = 0;
	gbc.gridheight = 1;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = new Insets(5, 15, 1, 1);

	m_controlsCanvas = new ControlsCanvas(comp, SWT.NONE);
	gbl.setConstraints(m_controlsCanvas, gbc);
    
    return formSection;

}

/**
 * Runs loadControls again; it adds rows to the current m_rows and lays them out itself.
 */
void reloadControls()
    throws InvalidDocumentException
{
    m_controlsCanvas.loadControls();
}

void layoutRows ()
{
    m_controlsCanvas.layoutRows();
}

/**
 * Returns the live list rather than a copy, so changes to it show on the next layoutRows.
 */
ArrayList<TextOrLabelRow> getRows()
{
    return m_controlsCanvas.m_rows;
}

/**
 * Replaces the row list wholesale; call layoutRows afterwards to give the new rows grid positions.
 */
void setRows(ArrayList<TextOrLabelRow> rows)
{
    m_controlsCanvas.m_rows = rows;
}

private class ControlsCanvas extends Canvas implements SelectionListener
{
private Label m_displayName;
private Label m_valueLabel;
private GridBagLayout m_layout;
private Composite m_spacer;
/**
 * Ordered rows in which heading rows (m_isLineBreak) are interleaved with binding rows; the grid
 * order follows this list order.
 */
private ArrayList<TextOrLabelRow> m_rows = new ArrayList<TextOrLabelRow>();

/**
 * init must run first because it creates m_layout; m_spacer must exist before loadControls,
 * because layoutRows sets constraints on it.
 */
public ControlsCanvas (Composite parent, int style)
    throws InvalidDocumentException
{
	super(parent, style);
	init();
	m_spacer = new Composite(this, SWT.NONE);
	m_spacer.setBackground(m_background);
	loadControls();
}

private void loadControls ()
    throws InvalidDocumentException
{
    try
    {
	// A missing or empty prov-resource-ref ends loading with no rows and no layout pass.
	Node ele = DOMHelper.xpathSearch(m_root, "prov-resource-ref");
	String name = null;
	if (ele != null)
	    name = DOMHelper.getText(ele);
	if (ele == null || name == null || name.length() == 0)
	    return;
	IDirectoryDigest digest = m_editor.getDigest();
	WFHelper wfHelper = null;
	// The workflow reference is optional; wfHelper stays null when it is absent or its file does
	// not exist, and the combos then get no workflow source values.
	String flowName = DOMHelper.getText(DOMHelper.xpathSearch(m_root, "workflow-ref"));
	if (flowName != null && digest.getFile("srvprvWorkflow", flowName).exists())
		wfHelper = WFHelper.getHelper(digest.getFile("srvprvWorkflow", flowName));
	IFile file = digest.getFile("srvprvResource", name);
	if (file.exists())
	{
	    PTHelper ptHelper = PTHelper.getHelper(file);
	    // Non-entitlement resources get attribute rows followed by one section per related class;
	    // entitlements get at most one parameter row.
	    if (!ptHelper.isEntitlement())
	    {
		String[] atts = ptHelper.getAttributeNames();
		if (atts.length > 0)
		    addLabel(PRDEditRsrc.prdbindings_attributes);
		for (int i = 0; i < atts.length; i++)
		{
		    // find the data-item field in the PRD's xml-data.
		    String xpath = MessageFormat.format("xml-data/resource-data-binding/data-items/data-item[@name=\"{0}\"]", new Object[]{atts[i]});
		    // For an attribute "Job Title" this matches data-item[@name="Job Title"]; addRow later
		    // converts the name to "job_title" to find the form field.
		    Element dataItem = (Element) DOMHelper.xpathSearch(m_root, xpath);
		    if (dataItem == null)
		    {
			// A missing data item is logged and skipped; the "attributes" heading has already been
			// added regardless.
			System.out.println("null data item for " + atts[i] + " at xpath " + xpath);
		    }
		    else
			addRow(dataItem, wfHelper, false);
		}
		// add the related class rows here.
		String[] rels = ptHelper.getRelatedItemClassNames();
		if (rels != null)
		{
		    for (int i = 0; i < rels.length; i++)
		    {
			addLabel(NLS.bind(PRDEditRsrc.prdbindings_related, rels[i]));
			// The provision-activity for the related class supplies the activity-id that selects
			// the matching data-items group.
			Element provActivity = (Element) DOMHelper.xpathSearch(m_root, 
									MessageFormat.format(
											     "xml-data/resource-data-binding/provision-activity[@entity-type=\"{0}\"]",
											     rels[i]));
			Element dataItems = (Element) DOMHelper.xpathSearch(m_root, 
			                        MessageFormat.format(
			                "xml-data/resource-data-binding/data-items[@activity-id=\"{0}\"]", 
			                provActivity.getAttribute("activity-id")));
			// The child list can contain non-element nodes, so only element children tagged
			// data-item become rows.
			List<Node> list = DOMHelper.getAllChildren(dataItems);
			for (int j = 0; j < list.size(); j++)
			{
			    Node n = list.get(j);
			    if (n.getNodeType() == Node.ELEMENT_NODE)
			    {
			        Element e = (Element) n;
			        if (e.getTagName().equals("data-item"))
				        addRow(e, wfHelper, false);
			    }
			}
		    }
		}
	    }
	    else
	    {
		// Always checks the fixed PRD form path, whatever m_formXPath is.
		if (DOMHelper.xpathSearch(m_root, "provision-request/form/content") != null)
		{
		    addLabel(PRDEditRsrc.prdbindings_entitlement);    
		    // Now add a row for the entitlement parameter
		    Element dataItem = (Element) DOMHelper.xpathSearch(m_root, 
				      "xml-data/resource-data-binding/data-items/data-item[@name='DirXML-Entitlement-Parameter']");
		    if (dataItem != null)
			addRow(dataItem, wfHelper, true);
		}
	    }
	}
	layoutRows();
    }
    catch (Exception x)
    {
	x.printStackTrace();
    }
}


/**
 * Returns false for the four fixed designer ids and true for any other; a null id throws, because
 * equals is called on it.
 */
private boolean isUserControlType (String designerId)
{
	if (designerId.equals("title") || designerId.equals("instructions") ||
		designerId.equals("initiator") || designerId.equals("recipient"))
		return false;
    return true;
}

private TextOrLabelRow addLabel (String text)
{
	return addLabel(text, -1);
}

/**
 * An index of -1 appends; any other value inserts at that position and shifts later rows down.
 * Heading rows have only a label, with no combo or button.
 */
private TextOrLabelRow addLabel (String text, int index)
{
	TextOrLabelRow ttc = new TextOrLabelRow();
	ttc.m_isLineBreak = true;
	
	ttc.m_displayName = createLabel(this);
	ttc.m_displayName.setFont(CoreFonts.getSubTitleFont(ttc.m_displayName));
	ttc.m_displayName.setBackground(m_background);
	ttc.m_displayName.setText(text);
	if (index == -1)
		m_rows.add(ttc);
	else
		m_rows.add(index, ttc);
	return ttc;
}

private TextOrLabelRow addRow (Element element, WFHelper wfHelper, boolean isEntitlement)
    throws InvalidDocumentException
{
		TextOrLabelRow ttc = new TextOrLabelRow();
		ttc.m_fieldElement = element;
	
		ttc.m_displayName = new Label(this, SWT.NONE);
		ttc.m_displayName.setBackground(m_background);
		if (element == null)
		{
		    System.out.println("FormBind.addRow has null ele");
		}
		else
		{
		    String value = element.getAttribute("name");
		    // Form field names are lowercase with underscores, for example "Cost Center" becomes
		    // "cost_center"; the entitlement parameter name is kept as is.
		    if (!isEntitlement)
			value = value.toLowerCase().replace(' ', '_');
		    Node ele = DOMHelper.xpathSearch(m_root, MessageFormat.format(m_formXPath + "/" +
			    "content/field[@name=\"{0}\"]/display-label", new Object[]{value}));
		    if (ele == null)
			System.out.println("FormBind.addRow has null ele from path " + MessageFormat.format(m_formXPath + "/" +
				"content/field[@name=\"{0}\"]/display-label", new Object[]{value}));
		    
		    ttc.m_displayName.setText(DOMHelper.getText(ele) + ":");
		}
		// The combo binds to the item's @source using the original, unconverted name, and m_tab
		// and the flow-data prefix are passed along to the editor.
		ttc.m_value = m_editor.createEditableCombo(this, new ArrayList(),
			MessageFormat.format("xml-data/resource-data-binding/data-items/data-item[@name=\"{0}\"]/@source", new Object[]{element.getAttribute("name")}),
			m_tab, "xpath:flow-data/");
		// When a workflow was found, its source values become choices in the combo.
		if (wfHelper != null)
			ttc.m_value.add(wfHelper.getSourceValues());
		ttc.m_advanced = new Button(this, SWT.NONE);
		ttc.m_advanced.setText("...");;
		// Clicks on the button go to this canvas's widgetSelected.
		ttc.m_advanced.addSelectionListener(this);
		
		m_rows.add(ttc);
		return ttc;

}

/**
 * Rows start at grid row 2. A heading spans two columns, is centred and has a top inset of 20. A
 * binding row puts its label in column 0, its combo in column 1 and its button in column 2. For
 * example, one heading and two rows occupy grid rows 2 to 4, and the spacer goes to row 5.
 */
private void layoutRows ()
{

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weighty = .0001;
	gbc.weightx = .0001;
	gbc.gridy = 2;
	gbc.gridx = 0;
	gbc.gridheight = 1;
	gbc.gridwidth = 1;
	gbc.insets = new Insets(10, 15, 1, 1);

	
	for (int i = 0; i < m_rows.size(); i++)
	{
		// Reset on every pass because the heading and button branches change anchor, fill, width
		// and insets.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.insets = new Insets(10, 15, 1, 1);
		TextOrLabelRow ttc = m_rows.get(i);
		if (ttc.m_isLineBreak)
		{
			// create single label control
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(20, 15, 1, 1);
			m_layout.setConstraints(ttc.m_displayName, gbc);
		}
		else
		{
			m_layout.setConstraints(ttc.m_displayName, gbc);
			gbc.gridx++;
			m_layout.setConstraints(ttc.m_value.getCombo(), gbc);
			gbc.gridx++;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.NONE;
			m_layout.setConstraints(ttc.m_advanced, gbc);
		}
		gbc.gridy++;
	}
	// The spacer sits below the last row with a vertical weight, so extra height collects under
	// the rows instead of spreading between them.
	gbc.gridx = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weighty = 0.7;
	m_layout.setConstraints(m_spacer, gbc);
	updateLayout();
}

private void updateLayout ()
{
	layout();
	// Recomputes the minimum size from the current rows so the scroll bars match the new content.
	m_scroll.setMinSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
	m_scroll.layout();
}

private void init ()
{    
	setBackground(m_background);
	m_layout = new GridBagLayout();
	setLayout(m_layout);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weighty = .0001;
	gbc.weightx = .0001;
	gbc.gridy = 0;
	gbc.gridx = 0;
	gbc.gridheight = 1;
	gbc.gridwidth = 1;
	gbc.insets = new Insets(5, 15, 1, 1);

	// This spacer sits in column 3, spans all remaining rows and columns, and takes most of the
	// horizontal weight, which keeps columns 0 to 2 compact; it is separate from m_spacer.
	Composite spacer = new Composite(this, SWT.NONE);
	spacer.setBackground(m_background);
	gbc.gridx = 3;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.gridheight = GridBagConstraints.REMAINDER;
	gbc.weightx = 0.9;
	gbc.fill = GridBagConstraints.BOTH;
	m_layout.setConstraints(spacer, gbc);

}

public void widgetDefaultSelected(SelectionEvent e) {
}

public void widgetSelected(SelectionEvent e) {
}
}
}
