/*
 * Edits the user-defined fields of a form held in the editor's DOM model and shows each field's
 * property sheet. ControlsCanvas shows one row per content/field element. A row is either a
 * separator (a LineBreak control) or a set of editors bound by XPath to the field's label, name,
 * control type and visibility. The add, line-break, delete, up and down links each create an
 * undoable edit object. That object changes both the DOM (the field under content, the data-item
 * under the sibling request-data-items) and the m_rows list, then lays out and repaints. Focusing
 * a row selects it and loads a property sheet, chosen by its control type, into the right pane
 * through m_dataInspector.
 */
package com.novell.prov.prdedit;

import com.novell.core.CoreFonts;
import com.novell.prov.common.ui.ColorsAndFonts;
import com.novell.prov.common.ui.Images;
import com.novell.prov.common.ui.inspector.DataInspector;
import com.novell.prov.common.ui.inspector.IPropertyBag;
import com.novell.prov.common.ui.inspector.PropertyDescCreator;
import com.novell.prov.common.ui.inspector.PropertyPane;
import com.novell.prov.common.ui.layout.BorderLayout;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.widgets.DisableableImageHyperlink;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.common.util.Misc;
import com.novell.prov.edit.InvalidDocumentException;
import com.novell.prov.edit.ProvEditor;
import com.novell.prov.edit.ProvEntityResolver;
import com.novell.prov.edit.ProveditPlugin;

import java.awt.Insets;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements the three constant interfaces so that values such as ROW_HIGHLIGHT and
 * CTRL_TYPE_TO_PROP_FILENAME can be used without qualification.
 */
public class FormControlsPage extends Composite implements ColorsAndFonts,
		Images, IPRDConstants {

	/**
	 * Shared by every instance and filled once per class load from /images/ beside this class;
	 * init fetches the icons by these same file-name keys.
	 */
	private static final ImageRegistry IMAGEREGISTRY = new ImageRegistry();
	static {
		String iconPath = "/images/"; //$NON-NLS-1$
		IMAGEREGISTRY.put("add.gif", ImageDescriptor.createFromFile( //$NON-NLS-1$
				FormControlsPage.class, iconPath + "add.gif")); //$NON-NLS-1$
		IMAGEREGISTRY.put("add_column.gif", ImageDescriptor.createFromFile( //$NON-NLS-1$
				FormControlsPage.class, iconPath + "add_column.gif")); //$NON-NLS-1$
		IMAGEREGISTRY.put("delete.gif", ImageDescriptor.createFromFile( //$NON-NLS-1$
				FormControlsPage.class, iconPath + "delete.gif")); //$NON-NLS-1$
		IMAGEREGISTRY.put("up_arrow.gif", ImageDescriptor.createFromFile( //$NON-NLS-1$
				FormControlsPage.class, iconPath + "up_arrow.gif")); //$NON-NLS-1$
		IMAGEREGISTRY.put(
				"down_arrow.gif", ImageDescriptor.createFromFile( //$NON-NLS-1$
						FormControlsPage.class, iconPath + "down_arrow.gif")); //$NON-NLS-1$
	}

	/**
	 * True only when os.name is exactly "Linux"; addRow then greys a read-only id field with a
	 * background colour instead of disabling it.
	 */
	private static final boolean IS_LINUX = "Linux".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$

	private ProvEditor m_editor;
	/**
	 * Document element of the editor's model; XPaths built from m_formXPath are resolved against
	 * it.
	 */
	private Element m_root;
	/**
	 * Starts as the form toolkit background and is replaced in createCustomControlsSection by the
	 * section background, before the canvas and its labels read it.
	 */
	private Color m_background;
	/**
	 * Passed unchanged to every m_editor.create* call that binds a row editor.
	 */
	private int m_tab;

	private Label m_lblEditorTitle;
	private ControlsCanvas m_controlsCanvas;

	private ScrolledComposite m_scroll;
	private SashForm m_sashForm;
	private DataInspector m_dataInspector = new DataInspector();
	private UIControlRegistryHelper m_uiCtrlHelper;

	private HashMap<Control, Element> m_elements = new HashMap<Control, Element>();
	/**
	 * Holds one bag per field row, keyed by the row object; createPropertyBag adds to it, and
	 * separator rows get no entry.
	 */
	private HashMap<TextOrBreakRow, RowPropertyBag> m_propertyBags = new HashMap<TextOrBreakRow, RowPropertyBag>();
	private Composite m_leftPane;
	private PropertyPane m_rightPane;
	private PropertyDescCreator m_propertyDescCreator;

	private boolean m_isWorkflow = false;
	/**
	 * Element found at m_formXPath under m_root; loadControls, findFieldBindingElement and the
	 * edits resolve "content" and "../request-data-items" from it.
	 */
	private Element m_formRoot;
	/**
	 * Either the workflow path given to the constructor or the default provisioning-request form
	 * path; row editors build their binding XPaths from it.
	 */
	private String m_formXPath;


	/**
	 * Grid of editable rows: grid row 0 holds the column labels and action links, grid row 1 a
	 * separator, grid rows 2 and up the field rows, and a trailing spacer takes the leftover
	 * height. It listens to its own row widgets for focus and combo selection, and to its links
	 * for activation.
	 */
	private class ControlsCanvas extends Canvas implements PaintListener,
			SelectionListener, ControlListener, IHyperlinkListener,
			FocusListener {

		private Label m_displayName;
		private Label m_id;
		private Label m_controlType;
		private Label m_hide;
		private GridBagLayout m_layout;
		private Composite m_spacer;

		private ImageHyperlink m_add;
		private ImageHyperlink m_addLinebreak;
		private ImageHyperlink m_del;
		private ImageHyperlink m_up;
		private ImageHyperlink m_down;

		/**
		 * One more than the largest numeric designer-id seen so far; newRow and newLineBreak
		 * increment it before use, so new ids are unseen. Loading ids "1", "4" and "pt3" leaves 5,
		 * and the next new row gets "6".
		 */
		private int m_designerIDCount = 0;
		/**
		 * Set by setNewBackground to the row whose control has focus and kept after focus moves to
		 * the links; getSelectedRow ignores it while the row is hidden.
		 */
		private TextOrBreakRow m_selectedRow;
		/**
		 * Last control that gained focus; MoveRowEdit gives focus back to it after each move.
		 */
		private Control m_focusControl;
		/**
		 * Display order of the rows. Rows hidden by a delete or an undone add stay here until
		 * NewBreakOrRowEdit.die removes them.
		 */
		private ArrayList<TextOrBreakRow> m_rows = new ArrayList<TextOrBreakRow>();

		public ControlsCanvas(Composite parent, int style)
				throws InvalidDocumentException {
			super(parent, style);
			// init must run first so that the header and separator take grid rows 0 and 1.
			init();

			// Created before loadControls because layoutRows sets constraints on it below the last
			// row.
			m_spacer = new Composite(this, SWT.NONE);
			m_spacer.setBackground(m_background);

			loadControls();

			addPaintListener(this);
			addControlListener(this);
		}

		/**
		 * Turns each content/field child, in document order, into a row; skips the reserved
		 * designer-ids and lays out once at the end. If anything throws, the error is printed and
		 * the rows built so far remain without a layout pass. New rows are appended to m_rows, so
		 * a second call adds to the existing list.
		 */
		private void loadControls() throws InvalidDocumentException {
			Node n = DOMHelper.xpathSearch(m_formRoot, "content"); //$NON-NLS-1$
			// A form without a content element gives no rows and no layout pass.
			if (n == null) { return; }

			try {
				List<Element> list = DOMHelper.getElementList((Element) n,
						"field"); //$NON-NLS-1$
				for (int i = 0; i < list.size(); i++) {
					Element elem = list.get(i);

					// Every field is expected to have a control child; its control-type decides
					// between a separator row and an editor row.
					Element ctrl = DOMHelper.getElement(elem, "control"); //$NON-NLS-1$
					String type = ctrl.getAttribute("control-type"); //$NON-NLS-1$
					if (type.equals("LineBreak")) //$NON-NLS-1$
						addLinebreak(elem);
					else if (isUserControlType(elem.getAttribute("designer-id"))) //$NON-NLS-1$
						addRow(elem);
				} // for

				layoutRows();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Keeps m_designerIDCount above every numeric id. Ids starting with "pt" leave it
		 * unchanged. An empty id keeps id equal to the count, so the count still rises by one (3
		 * becomes 4). A non-numeric id makes parseInt throw, and during loading that reaches
		 * loadControls' catch.
		 */
		private void countDesignerID(String designerId) {
			// If we get a prov term then don't update the count
			if (designerId.startsWith("pt")) //$NON-NLS-1$
				return;

			int id = m_designerIDCount;

			if (!Misc.emptyString(designerId))
				id = Integer.parseInt(designerId.trim());

			m_designerIDCount = Math.max((id + 1), m_designerIDCount);
		}

		/**
		 * The five listed designer-ids are kept out of the rows; every other id, including "pt"
		 * ids, gets an editor row.
		 */
		private boolean isUserControlType(String designerId) {
			if (designerId.equals("title") || //$NON-NLS-1$
					designerId.equals("instructions") || //$NON-NLS-1$
					designerId.equals("comment") || //$NON-NLS-1$
					designerId.equals("initiator") || //$NON-NLS-1$
					designerId.equals("recipient")) //$NON-NLS-1$
				return false;

			// user-editable control
			return true;
		}

		private TextOrBreakRow addLinebreak(Element element) {
			return addLinebreak(element, -1);
		}

		/**
		 * Builds a separator row: a read-only, centred Text with the separator label, no binding
		 * element and no property bag. An index of -1 appends; any other value must lie between 0
		 * and m_rows.size() for the list insert.
		 */
		private TextOrBreakRow addLinebreak(Element element, int index) {
			TextOrBreakRow ttc = new TextOrBreakRow();
			ttc.m_fieldElement = element;
			ttc.m_isLineBreak = true;
			ttc.m_designerID = element.getAttribute("designer-id"); //$NON-NLS-1$
			// Separators take part in the id count as well, so their numeric ids are never handed
			// out again.
			countDesignerID(ttc.m_designerID);

			// separator text
			ttc.m_displayName = new Text(this, SWT.CENTER | SWT.SINGLE);
			ttc.m_displayName.setFont(CoreFonts.getSubTitleFont(ttc.m_displayName));
			ttc.m_displayName.setBackground(m_background);
			ttc.m_displayName.setText(PRDEditRsrc.prdcontrols_separator); 
			ttc.m_displayName.addFocusListener(this);
			ttc.m_displayName.setEditable(false);

			// if -1 add to end,
			// else add to given index
			//
			if (index == -1)
				m_rows.add(ttc);
			else
				m_rows.add(index, ttc);

			return ttc;
		}

		private TextOrBreakRow addRow(Element element)
				throws InvalidDocumentException {
			return addRow(element, -1);
		}

		/**
		 * Builds the four editors of a field row, each bound by an XPath keyed on the field's
		 * designer-id, inserts the row into m_rows, then registers its property bag. The matching
		 * data-item must already be in the DOM for m_bindingElement to be found.
		 */
		private TextOrBreakRow addRow(Element element, int index)
				throws InvalidDocumentException {
			TextOrBreakRow ttc = new TextOrBreakRow();
			ttc.m_fieldElement = element;
			// Binding is found by the field's designer-id among the sibling request-data-items. A
			// missing match leaves m_bindingElement null.
			ttc.m_bindingElement = (Element) DOMHelper.xpathSearch(m_root, MessageFormat.format(m_formXPath + "/" + "../request-data-items/data-item[@designer-id=\"{0}\"]", //$NON-NLS-1$ //$NON-NLS-2$
			element.getAttribute("designer-id")));  //$NON-NLS-1$
			ttc.m_designerID = element.getAttribute("designer-id"); //$NON-NLS-1$
			countDesignerID(ttc.m_designerID);

			// Display name
			ttc.m_displayName = m_editor.createText(this, SWT.BORDER | SWT.SINGLE,
					m_formXPath + "/" + "content/field"  //$NON-NLS-1$ //$NON-NLS-2$
							+ "[@designer-id='" + ttc.m_designerID //$NON-NLS-1$
							+ "']/display-label", m_tab); //$NON-NLS-1$
			ttc.m_displayName.addFocusListener(this);

			// id
			ttc.m_id = m_editor
					.createText(
							this,
							SWT.BORDER | SWT.SINGLE,
							MessageFormat
									.format(
											m_formXPath + "/" + "content/field[@designer-id=\"{0}\"]/@name", //$NON-NLS-1$ //$NON-NLS-2$
											ttc.m_designerID),
							MessageFormat
									.format(
											m_formXPath + "/" + "../request-data-items/data-item[@designer-id=\"{0}\"]/@name", //$NON-NLS-1$ //$NON-NLS-2$
											ttc.m_designerID), m_tab);
			ttc.m_id.addFocusListener(this);

			// this is to force the user to only use legal id names. i.e. no
			// spaces, no capitals
			ttc.m_id.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = e.text.replace(' ', '_').toLowerCase();
				}
			});

			// type of control
			List<KeyLabelPair> uiControlTypes = getUIControlTypes(
					ttc.m_displayName.getText(), element);
			String xpath = MessageFormat
					.format(
							m_formXPath + "/" + "content/field[@designer-id=\"{0}\"]/control/@control-type", //$NON-NLS-1$ //$NON-NLS-2$
							ttc.m_designerID);
			ttc.m_controlType = m_editor.createCombo(this, uiControlTypes,
					xpath, m_tab);
			ttc.m_controlType.getCombo().addFocusListener(this);
			ttc.m_controlType.getCombo().addSelectionListener(this);
			// widgetSelected reads this back to find which row's combo changed.
			ttc.m_controlType.getCombo().setData(ttc);

			// hide
			xpath = m_formXPath + "/" + "content/field" + "[@designer-id='" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ttc.m_designerID + "']/control/@visible"; //$NON-NLS-1$
			ttc.m_hide = m_editor.createCheckBox(this, xpath, m_tab, true,
					SWT.CHECK);
			ttc.m_hide.addFocusListener(this);
			ttc.m_hide.setBackground(m_background);

			// if -1 add to end,
			// else add to given index
			//
			if (index == -1)
				m_rows.add(ttc);
			else
				m_rows.add(index, ttc);

			// provterm controls cannot be edited
			if (ttc.m_designerID.startsWith("pt")) { //$NON-NLS-1$
				ttc.m_id.setEditable(false);
				if (IS_LINUX)
					ttc.m_id.setBackground(new Color(ttc.m_id.getDisplay(),
							0xAF, 0xAF, 0xAF));
				else
					ttc.m_id.setEnabled(false);
			}

			// Done last so that the bag sees the row's finished editors.
			createPropertyBag(element, ttc);

			return ttc;
		}

		/**
		 * A multi-value="true" attribute on the control child marks the field as multi-valued;
		 * without a control child it counts as single-valued. The list comes from the shared
		 * UIControlRegistryHelper.
		 */
		private List<KeyLabelPair> getUIControlTypes(String displayName,
				Element element) {
			// get data type of field
			String dataType = element.getAttribute("data-type");
			if (dataType == null)
				dataType = "string";

			// get if multi-value?
			boolean isMultiValued = false;
			String isMultiValStr = null;
			Element ctrl = DOMHelper.findChild(element, "control");
			if (ctrl != null) {
				isMultiValStr = ctrl.getAttribute("multi-value");
				isMultiValued = "true".equals(isMultiValStr);
			}

			return m_uiCtrlHelper.getControlsForType(isMultiValued, dataType);
		}

		private RowPropertyBag createPropertyBag(Element ele, TextOrBreakRow ttc) {
			RowPropertyBag bag = new RowPropertyBag(ele, ttc, m_editor,
					FormControlsPage.this);
			bag.init();
			m_propertyBags.put(ttc, bag);
			return bag;
		}

		/**
		 * Returns null for separators, and callers then skip the inspector. For a field row, it
		 * swaps the bag's description root to the sheet matching the combo's current control type,
		 * so a type change shows different properties.
		 */
		private RowPropertyBag setPropSheetFor(TextOrBreakRow ttc) {
			if (ttc.m_isLineBreak)
				return null;

			String uiControlType = ttc.getControlUIType();
			Element propSheetRoot = getPropSheetFromCtrlType(uiControlType);
			RowPropertyBag bag = m_propertyBags.get(ttc);
			bag.setPropertyDescRoot(propSheetRoot);

			return bag;
		}

		/**
		 * True only when the data-item with this activity-id has a target-type of multi-value-list
		 * or multi-value-listitem; false when no such data-item is found.
		 */
		private boolean isMultiValued(String id) {
			Element field = findFieldBindingElement(id);
			if (field == null) {
				return false;
			}

			String retn = DOMHelper.getAttributeValue(field, "target-type"); //$NON-NLS-1$

			if ("multi-value-list".equals(retn) //$NON-NLS-1$
					|| "multi-value-listitem".equals(retn)) //$NON-NLS-1$
				return true;

			return false;
		}

		/**
		 * Looks up the data-item under request-data-items whose activity-id equals id, and passes
		 * it to DOMHelper.addChild before returning it.
		 */
		private Element findFieldBindingElement(String id) {

			Element requestDataItems = (Element) DOMHelper.xpathSearch(m_formRoot, "../request-data-items"); //$NON-NLS-1$
			Element dataItem = DOMHelper.findChild(requestDataItems, "data-item", //$NON-NLS-1$
							"activity-id", id); //$NON-NLS-1$
			DOMHelper.addChild(requestDataItems, dataItem);
			return dataItem;
		}

		/**
		 * Rebuilds the grid constraints of every row from m_rows order, starting at grid row 2
		 * below the header and separator. A separator spans the four columns, centred. A field row
		 * uses columns 0 to 3, with the checkbox centred and unstretched. With three rows they
		 * take grid rows 2, 3 and 4, and the spacer goes to 5.
		 */
		private void layoutRows() {
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weighty = 0.0001;
			gbc.weightx = 0.0001;
			gbc.gridy = 2;
			gbc.gridx = 0;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(10, 15, 1, 1);

			for (int i = 0; i < m_rows.size(); i++) {
				gbc.anchor = GridBagConstraints.WEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.gridwidth = 1;
				gbc.gridx = 0;

				TextOrBreakRow ttc = m_rows.get(i);
				if (ttc.m_isLineBreak) {
					gbc.anchor = GridBagConstraints.CENTER;
					gbc.gridwidth = 4;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					m_layout.setConstraints(ttc.m_displayName, gbc);
				} else {
					m_layout.setConstraints(ttc.m_displayName, gbc);
					gbc.gridx++;

					m_layout.setConstraints(ttc.m_id, gbc);
					gbc.gridx++;

					m_layout.setConstraints(ttc.m_controlType.getCombo(), gbc);
					gbc.gridx++;

					gbc.anchor = GridBagConstraints.CENTER;
					gbc.fill = GridBagConstraints.NONE;
					m_layout.setConstraints(ttc.m_hide, gbc);
				}

				gbc.gridy++;
			}

			// The spacer's weighty of 0.7 against 0.0001 on the rows pushes the rows to the top.
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weighty = 0.7;
			m_layout.setConstraints(m_spacer, gbc);

			updateLayout();
		}

		/**
		 * Resetting the scroller's minimum size to the canvas's new preferred size lets the
		 * scrollbars reach rows that were just added.
		 */
		private void updateLayout() {
			layout();

			m_scroll.setMinSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
			m_scroll.layout();
		}

		/**
		 * Sets up the fixed header. Columns 0 to 3 hold the labels, 4 to 8 hold the add,
		 * line-break, delete, up and down links, and a spacer from column 9 takes the remaining
		 * width. The separator spans columns 0 to 7 on grid row 1. Delete, up and down start
		 * disabled until setNewBackground finds a focused row.
		 */
		private void init() {
			setBackground(m_background);
			m_layout = new GridBagLayout();
			setLayout(m_layout);

			m_displayName = createLabel(this);
			m_displayName.setText(PRDEditRsrc.prdcontrols_displaylabel); 

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weighty = 0.0001;
			gbc.weightx = 0.0001;
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(5, 18, 1, 1);
			m_layout.setConstraints(m_displayName, gbc);

			m_id = createLabel(this);
			m_id.setText(PRDEditRsrc.prdcontrols_id); 
			gbc.gridx++;
			m_layout.setConstraints(m_id, gbc);

			m_controlType = createLabel(this);
			m_controlType.setText(PRDEditRsrc.prdcontrols_type); 
			gbc.gridx++;
			m_layout.setConstraints(m_controlType, gbc);

			m_hide = createLabel(this);
			m_hide.setText(PRDEditRsrc.prdform_hide); 
			gbc.gridx++;
			m_layout.setConstraints(m_hide, gbc);

			// add buttons
			m_add = new ImageHyperlink(this, SWT.CENTER);
			m_add.setToolTipText(PRDEditRsrc.prdcontrols_add_tooltip); 
			m_add.addHyperlinkListener(this);
			m_add.setBackground(m_background);
			m_add.setImage(IMAGEREGISTRY.get("add.gif")); //$NON-NLS-1$

			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx++;
			m_layout.setConstraints(m_add, gbc);

			// add linebreak
			m_addLinebreak = new ImageHyperlink(this, SWT.CENTER);
			m_addLinebreak.setToolTipText(PRDEditRsrc.prdcontrols_addlinebreak_tooltip); 
			m_addLinebreak.addHyperlinkListener(this);
			m_addLinebreak.setBackground(m_background);
			m_addLinebreak.setImage(IMAGEREGISTRY.get("add_column.gif")); //$NON-NLS-1$
			gbc.gridx++;
			m_layout.setConstraints(m_addLinebreak, gbc);

			// delete
			m_del = new DisableableImageHyperlink(this, SWT.CENTER);
			m_del.addHyperlinkListener(this);
			m_del.setEnabled(false);
			m_del.setToolTipText(PRDEditRsrc.prdcontrols_del_tooltip); 
			m_del.setBackground(m_background);
			m_del.setImage(IMAGEREGISTRY.get("delete.gif")); //$NON-NLS-1$
			gbc.gridx++;
			m_layout.setConstraints(m_del, gbc);

			// up arrow
			m_up = new DisableableImageHyperlink(this, SWT.CENTER);
			m_up.addHyperlinkListener(this);
			m_up.setEnabled(false);
			m_up.setToolTipText(PRDEditRsrc.prdcontrols_up_tooltip); 
			m_up.setBackground(m_background);
			m_up.setImage(IMAGEREGISTRY.get("up_arrow.gif")); //$NON-NLS-1$
			gbc.gridx++;
			m_layout.setConstraints(m_up, gbc);

			// down arrow
			m_down = new DisableableImageHyperlink(this, SWT.CENTER);
			m_down
					.setToolTipText(PRDEditRsrc.prdcontrols_down_tooltip); 
			m_down.setEnabled(false);
			m_down.addHyperlinkListener(this);
			m_down.setBackground(m_background);
			m_down.setImage(IMAGEREGISTRY.get("down_arrow.gif")); //$NON-NLS-1$
			gbc.gridx++;
			m_layout.setConstraints(m_down, gbc);

			// REMAINDER in both directions with weightx 0.9 makes this spacer take the free width,
			// so the header columns stay packed to the left.
			Composite spacer = new Composite(this, SWT.NONE);
			spacer.setBackground(m_background);

			gbc.gridx++;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = GridBagConstraints.REMAINDER;
			gbc.weightx = 0.9;
			gbc.fill = GridBagConstraints.BOTH;
			m_layout.setConstraints(spacer, gbc);

			Label sep = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
			sep.setBackground(m_background);
			gbc.weightx = 0.0001;
			gbc.gridheight = 1;
			gbc.gridwidth = 8;
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			m_layout.setConstraints(sep, gbc);
		}

		/**
		 * Fills a highlight box behind whichever row has focus. The bounds are widened twice: row
		 * bounds (20,30,200,25) become (15,25,210,35) and are then filled at (10,20,220,45).
		 */
		public void paintControl(PaintEvent e) {
			GC g = e.gc;

			for (int i = 0; i < m_rows.size(); i++) {
				if (m_rows.get(i).hasFocus()) {
					g.setForeground(new Color(e.display, ROW_HIGHLIGHT));
					g.setBackground(new Color(e.display, ROW_HIGHLIGHT));
					Rectangle r = m_rows.get(i).getBounds();
					r.x -= 5;
					r.y -= 5;
					r.width += 10;
					r.height += 10;
					g.fillRectangle(r.x - 5, r.y - 5, r.width + 10,
							r.height + 10);
				}
			}
		}

		public void controlMoved(ControlEvent e) {
		}

		public void controlResized(ControlEvent e) {
		}

		public void linkEntered(HyperlinkEvent e) {
		}

		public void linkExited(HyperlinkEvent e) {
		}

		/**
		 * The DOM position comes from the row before index, while the row itself goes into m_rows
		 * at index. With row 2 selected, index is 3, so the new field is placed right after row
		 * 2's field element.
		 */
		private TextOrBreakRow newLineBreak(int index)
				throws InvalidDocumentException {
			Element field = addNewFieldElement(index > 0 ? index - 1 : index);
			m_designerIDCount++;
			// Set before addLinebreak reads it, so countDesignerID sees the new id and the count
			// stays above it.
			field.setAttribute("designer-id", "" + m_designerIDCount); //$NON-NLS-1$ 
			Element control = DOMHelper.addChild(field, "control"); //$NON-NLS-1$
			control.setAttribute("control-type", "LineBreak"); //$NON-NLS-1$ 

			// create object, etc.
			TextOrBreakRow ttc = addLinebreak(field, index);
			layoutRows();
			ttc.m_displayName.setFocus();
			return ttc;
		}

		/**
		 * Appends a new field under the form's content, then moves it to the child-list position
		 * from indexForNewElementAdd. That position is computed before the append, so it refers to
		 * the list without the new field.
		 */
		private Element addNewFieldElement(int index) {
			// get the form content element
			Element form = (Element) DOMHelper.xpathSearch(m_root, m_formXPath + "/" + "content");  //$NON-NLS-1$ //$NON-NLS-2$

			// there is no guarantee that this gets added at the end, element
			// order must be
			// preserved:
			int addIndex = indexForNewElementAdd(index);

			Element field = DOMHelper.addChild(form, "field"); //$NON-NLS-1$

			// Remove the element from the parent and add it in the computed
			// position.
			//
			List<Node> childNodes = DOMHelper.getChildList(form);
			childNodes.remove(field);
			childNodes.add(addIndex, field); // should have side effect of
												// changing form's
			// list

			return field;
		}

		/**
		 * Always appends at the end of request-data-items; the data-items are matched to fields by
		 * designer-id, not by position.
		 */
		private Element addNewFieldBindingElement() {
			Element requestDataItems = (Element) DOMHelper.xpathSearch(m_formRoot, "../request-data-items"); //$NON-NLS-1$
			return DOMHelper.addChild(requestDataItems, "data-item"); //$NON-NLS-1$
		}

		/**
		 * Creates a field with defaults: string data, a visible, editable and required Text
		 * control, and a display-label tagged with the default locale's language. It also creates
		 * a data-item with the same designer-id, then builds its row. The data-item has to exist
		 * before addRow, whose binding lookup searches for that designer-id.
		 */
		private TextOrBreakRow newRow(int index)
				throws InvalidDocumentException {
			Element field = addNewFieldElement(index > 0 ? index - 1 : index);

			m_designerIDCount++;
			field.setAttribute("designer-id", "" + m_designerIDCount); //$NON-NLS-1$
			field.setAttribute("name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			field.setAttribute("data-type", "string"); //$NON-NLS-1$ 

			Element control = DOMHelper.addChild(field, "control"); //$NON-NLS-1$
			control.setAttribute("control-type", "Text"); //$NON-NLS-1$ 
			control.setAttribute("visible", "true"); //$NON-NLS-1$ 
			control.setAttribute("editable", "true"); //$NON-NLS-1$ 
			control.setAttribute("required", "true"); //$NON-NLS-1$ 

			Element displayLabel = DOMHelper.addChild(field, "display-label"); //$NON-NLS-1$
			DOMHelper.setAttributeValue(displayLabel, "xml:lang", Locale.getDefault() //$NON-NLS-1$
					.getLanguage());

			Element dataItem = addNewFieldBindingElement();
			dataItem.setAttribute("name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			dataItem.setAttribute("data-type", "string"); //$NON-NLS-1$ 
			dataItem.setAttribute("designer-id", "" + m_designerIDCount); //$NON-NLS-1$
			dataItem.setAttribute("target-type", ""); //$NON-NLS-1$ //$NON-NLS-2$

			// create object, etc.
			TextOrBreakRow ttc = addRow(field, index);
			layoutRows();
			ttc.m_displayName.setFocus();
			return ttc;
		}

		/**
		 * Maps a row position to a child-list position in the content element. With no rows, it
		 * returns the position of the last field child, or 0 when there is none. Otherwise -1 or
		 * size means the last row. For rows of size 3 with index -1, the result is the position of
		 * row 2's field plus one, for example 7 becomes 8.
		 */
		private int indexForNewElementAdd(int index) {
			if (m_rows.size() == 0) {
				Element form = (Element) DOMHelper.xpathSearch(m_formRoot, "content"); //$NON-NLS-1$
				List<Node> childNodes = DOMHelper.getChildList(form);
				int addIndex = 0;
				for (int i = 0; i < childNodes.size(); i++) {
					if (childNodes.get(i).getNodeType() == Node.ELEMENT_NODE
							&& childNodes.get(i).getNodeName().equals("field"))  //$NON-NLS-1$
						addIndex = i;
				}

				return addIndex;
			}

			if (index == -1 || index == m_rows.size())
				index = m_rows.size() - 1;

			// find that element in the tree so I can find it's place in the
			// child list. Then add
			// this element to the form at the appropriate index
			TextOrBreakRow tobr = m_rows.get(index);
			List<Node> childNodes = DOMHelper.getChildList((Element) tobr.m_fieldElement
					.getParentNode());
			return childNodes.indexOf(tobr.m_fieldElement) + 1;
		}

		/**
		 * Undoable add of one field or separator. The constructor performs the add and records the
		 * new field's child-list position for redo. If creation throws, the error is printed and
		 * m_ttc stays null.
		 */
		private class NewBreakOrRowEdit extends AbstractUndoableEdit {

			private static final long serialVersionUID = 3617856365352530744L;

			private TextOrBreakRow m_ttc;
			private Element m_formElement;
			private int m_listIndex;
			private int m_elementIndex;

			public NewBreakOrRowEdit(int listIndex, boolean isBreak) {
				try {
					m_listIndex = listIndex;

					// add a new linebreak or row
					//
					if (isBreak)
						m_ttc = newLineBreak(m_listIndex);
					else
						m_ttc = newRow(m_listIndex);

					List<Node> childNodes = DOMHelper.getChildList((Element) m_ttc.m_fieldElement
							.getParentNode());
					m_elementIndex = childNodes.indexOf(m_ttc.m_fieldElement);
				} catch (InvalidDocumentException ide) {
					ide.printStackTrace();
				}
			}

			@Override
			public String getPresentationName() {
				return "NewBreakOrRowEdit"; //$NON-NLS-1$
			}

			/**
			 * Widgets are disposed and the row removed from m_rows only while the row is hidden,
			 * i.e. when the discarded edit was in its undone state; a live row is kept.
			 */
			@Override
			public void die() {
				super.die();
				if (!m_ttc.isVisible()) {
					m_ttc.dispose();
					m_rows.remove(m_ttc);
				}
			}

			public void undo() throws CannotUndoException {
				super.undo();

				// Captured before the removal below, because the removed field no longer has a
				// parent for redo to use.
				m_formElement = (Element) m_ttc.m_fieldElement.getParentNode();
				// The row is hidden rather than disposed, so redo can show the same widgets again.
				m_ttc.setVisible(false);
				layoutRows();
				repaint();

				DOMHelper.remove(m_ttc.m_fieldElement);
				DOMHelper.remove(m_ttc.m_bindingElement);
			}

			/**
			 * Puts the field back at its recorded position under the saved content element and
			 * appends the binding to request-data-items again.
			 */
			public void redo() throws CannotUndoException {
				super.redo();

				List<Node> childNodes = DOMHelper.getChildList(m_formElement);
				childNodes.add(m_elementIndex, m_ttc.m_fieldElement);
				
				Element requestDataItems = (Element) DOMHelper.xpathSearch(m_formRoot, "../request-data-items"); //$NON-NLS-1$
				DOMHelper.addChild(requestDataItems, m_ttc.m_bindingElement);

				m_ttc.setVisible(true);
				layoutRows();
				repaint();
			}
		}

		/**
		 * Undoable delete that hides the row and removes its field and data-item from the DOM. The
		 * row object and its elements are kept for undo. Both indexes are captured in the
		 * constructor before doEdit removes the field.
		 */
		private class DeleteRowEdit extends AbstractUndoableEdit {
			private static final long serialVersionUID = 4049642308326404146L;

			private TextOrBreakRow m_ttc;
			private Element m_formElement;
			private int m_listIndex;
			private int m_elementIndex;

			public DeleteRowEdit(TextOrBreakRow ttc) {
				m_ttc = ttc;
				m_listIndex = m_rows.indexOf(m_ttc);

				List<Node> childNodes = DOMHelper.getChildList((Element) m_ttc.m_fieldElement
						.getParentNode());
				m_elementIndex = childNodes.indexOf(m_ttc.m_fieldElement);

				doEdit();
			}

			@Override
			public String getPresentationName() {
				return "DeleteRowEdit"; //$NON-NLS-1$
			}

			private void doEdit() {
				m_formElement = (Element) m_ttc.m_fieldElement.getParentNode();
				m_ttc.setVisible(false);
				layoutRows();
				repaint();
				DOMHelper.remove(m_ttc.m_fieldElement);
				DOMHelper.remove(m_ttc.m_bindingElement);
			}

			/**
			 * Restores the field at its old child-list position and the data-item at the end of
			 * request-data-items, then shows the row again. Errors are printed rather than
			 * rethrown.
			 */
			public void undo() throws CannotUndoException {
				try {
					super.undo();

					List<Node> childNodes = DOMHelper.getChildList(m_formElement);
					childNodes.add(m_elementIndex, m_ttc.m_fieldElement);
					
					Element requestDataItems = (Element) DOMHelper.xpathSearch(m_formRoot, "../request-data-items"); //$NON-NLS-1$
					DOMHelper.addChild(requestDataItems, m_ttc.m_bindingElement);

					m_ttc.setVisible(true);
					layoutRows();
					repaint();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void redo() throws CannotUndoException {
				try {
					super.redo();
					doEdit();

					// doEdit removes and hides both the row and the binding element that it points to
					m_ttc.m_displayName.setFocus();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Undoable swap of a row with its upper or lower neighbour. linkActivated only creates it
		 * when such a neighbour exists.
		 */
		private class MoveRowEdit extends AbstractUndoableEdit {

			private static final long serialVersionUID = 3546074778881568823L;

			private TextOrBreakRow m_ttc;
			private Element m_formElement;
			private int m_listIndex;
			private int m_elementIndex;
			private boolean m_isUp;

			public MoveRowEdit(TextOrBreakRow ttc, boolean isUp) {
				m_ttc = ttc;
				m_listIndex = m_rows.indexOf(m_ttc);
				m_isUp = isUp;

				List<Node> childNodes = DOMHelper.getChildList((Element) m_ttc.m_fieldElement
						.getParentNode());
				m_elementIndex = childNodes.indexOf(m_ttc.m_fieldElement);

				doEdit();
			}

			@Override
			public String getPresentationName() {
				return "MoveRowEdit"; //$NON-NLS-1$
			}

			/**
			 * Moves the row one place in both the DOM and m_rows. The field is removed before the
			 * child list is read, so the positions below reflect the list without it. A hidden
			 * (deleted) neighbour has no field in the DOM, so then the field goes back to its own
			 * place and only the rows swap.
			 */
			private void jumpOne(boolean isUp) {
				DOMHelper.remove(m_ttc.m_fieldElement);
				List<Node> childNodes = DOMHelper.getChildList(m_formElement);

				if (isUp) {
					// Needs m_listIndex of at least 1; linkActivated blocks moving the top row up.
					Element toJump = m_rows.get(m_listIndex - 1).m_fieldElement;

					m_rows.remove(m_ttc);
					// Inserts just before the upper neighbour's field element.
					int index = childNodes.contains(toJump) ? childNodes.indexOf(toJump) : m_elementIndex;
					childNodes.add(index, m_ttc.m_fieldElement);

					m_rows.add(m_listIndex - 1, m_ttc);
				} else {
					// Moving A down in rows [A,B,C]: A's field goes right after B's, and A is
					// reinserted at index 1, giving [B,A,C].
					Element toJump = m_rows.get(m_listIndex + 1).m_fieldElement;

					m_rows.remove(m_ttc);
					int index = childNodes.contains(toJump) ? childNodes.indexOf(toJump) + 1 : m_elementIndex;
					childNodes.add(index, m_ttc.m_fieldElement);

					// When the row was second-to-last, the list is one shorter after the remove,
					// so it is appended. Moving B down in [A,B,C] gives [A,C,B].
					if ((m_listIndex + 1) == m_rows.size())
						m_rows.add(m_ttc);
					else
						m_rows.add(m_listIndex + 1, m_ttc);
				}

				// Refreshed so that a later undo or redo jumps from the row's new position.
				m_listIndex = m_rows.indexOf(m_ttc);
				m_focusControl.setFocus();
			}

			// used for doing and redoing
			private void doEdit() {
				try {
					m_formElement = (Element) m_ttc.m_fieldElement
							.getParentNode();
					jumpOne(m_isUp);
					layoutRows();
					repaint();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * Undo is one jump in the opposite direction from wherever the row now is.
			 */
			public void undo() throws CannotUndoException {
				try {
					super.undo();
					jumpOne(!m_isUp);
					layoutRows();
					repaint();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void redo() throws CannotUndoException {
				try {
					super.redo();
					doEdit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns -1 when nothing is selected or the selected row is hidden.
		 */
		private int getSelectedIndex() {
			TextOrBreakRow ttc = getSelectedRow();
			if (ttc == null)
				return -1;
			return m_rows.indexOf(ttc);
		}

		private TextOrBreakRow getSelectedRow() {
			if (m_selectedRow == null)
				return null;

			if (m_selectedRow.isVisible())
				return m_selectedRow;

			return null;
		}

		/**
		 * Each link wraps its change in an edit object that has already applied the change when it
		 * is handed to m_editor.addEdit. New rows go right after the selected row, or at the end
		 * when none is selected. Up and down do nothing at the first and last positions.
		 */
		public void linkActivated(HyperlinkEvent e) {

			if (e.getSource() == m_add) {
				try {
					int index = getSelectedIndex();
					m_editor.addEdit(new NewBreakOrRowEdit(
							index == -1 ? -1 : index + 1, false));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (e.getSource() == m_addLinebreak) {
				int index = getSelectedIndex();
				m_editor.addEdit(new NewBreakOrRowEdit(
						index == -1 ? -1 : index + 1, true));

			} else if (e.getSource() == m_del) {
				if (getSelectedRow() != null)
					m_editor.addEdit(new DeleteRowEdit(getSelectedRow()));
			} else if (e.getSource() == m_up) {
				int index = getSelectedIndex();
				if (index == -1 || index == 0)
					return;
				m_editor.addEdit(new MoveRowEdit(getSelectedRow(), true));

			} else if (e.getSource() == m_down) {
				int index = getSelectedIndex();
				if (index == -1 || index == (m_rows.size() - 1))
					return;
				m_editor.addEdit(new MoveRowEdit(getSelectedRow(), false));
			}
		}

		/**
		 * Highlights the focused row and makes it the selection. When no row has focus,
		 * m_selectedRow keeps its old value, but delete, up and down are disabled.
		 */
		private void setNewBackground() {
			boolean hadSelection = false;
			for (int i = 0; i < m_rows.size(); i++) {
				if (m_rows.get(i).hasFocus()) {
					m_rows.get(i).setBackground(
							new Color(getDisplay(), ROW_HIGHLIGHT));
					m_selectedRow = m_rows.get(i);
					hadSelection = true;
				} else
					m_rows.get(i).setBackground(m_background);
			}

			m_del.setEnabled(hadSelection);
			m_up.setEnabled(hadSelection);
			m_down.setEnabled(hadSelection);
		}

		private void repaint() {
			setNewBackground();
			Rectangle r = getBounds();
			redraw(0, 0, r.width, r.height, true);
		}

		/**
		 * Every row editor registers this canvas as its focus listener. repaint runs first because
		 * it sets m_selectedRow, which setPropSheetFor then reads.
		 */
		public void focusGained(FocusEvent e) {
			m_focusControl = (Control) e.getSource();
			repaint();

			RowPropertyBag bag = setPropSheetFor(getSelectedRow());
			if (bag == null)
				return;
			m_dataInspector.createPropertySheetFor(bag);

			layoutPropSheet();

		}

		public void focusLost(FocusEvent e) {
			// check to see if focus is on a button, if it is then don't remove
			// the highlight from the row
			if (m_del.isFocusControl() || m_up.isFocusControl()
					|| m_down.isFocusControl())
				return;

			setNewBackground();
		}

		/**
		 * A change of control type in a row's combo swaps the property sheet at once. The row is
		 * taken from the data stored on the combo in addRow.
		 */
		public void widgetSelected(SelectionEvent e) {
			Control src = (Control) e.getSource();
			if (src instanceof Combo) {

				RowPropertyBag bag = setPropSheetFor((TextOrBreakRow) src
						.getData());
				if (bag == null)
					return;
				m_dataInspector.createPropertySheetFor(bag);

				layoutPropSheet();

			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}
	} 

	/**
	 * Replaces the canvas's row list outright; the display changes only after layoutRows.
	 */
	void setRows(ArrayList<TextOrBreakRow> rows) {
		m_controlsCanvas.m_rows = rows;
	}

	ArrayList<TextOrBreakRow> getRows() {
		return m_controlsCanvas.m_rows;
	}

	/**
	 * loadControls appends to the current m_rows rather than clearing it.
	 */
	void reloadControls() throws InvalidDocumentException {
		m_controlsCanvas.loadControls();
	}

	/**
	 * The repaint after laying out also re-evaluates the selection highlight and link states.
	 */
	void layoutRows() {
		m_controlsCanvas.layoutRows();
		m_controlsCanvas.repaint();
	}

	void layoutPropSheet() {
		m_rightPane.layout();
	}

	public Node getNode(Button b) {
		return m_elements.get(b);
	}

	/**
	 * Looks up m_propertyBags, whose keys are the row objects stored by createPropertyBag.
	 */
	public IPropertyBag getPropertyBag(Control b) {
		return m_propertyBags.get(b);
	}

	void regenDataInspector() {
		m_dataInspector.regenerate();
	}

	/**
	 * Without an XPath the page edits the default provisioning-request form and shows no static
	 * controls panel.
	 */
	public FormControlsPage(Composite parent, int style, ProvEditor editor,
			int tab) throws InvalidDocumentException {
		this(parent, style, editor, tab, null);
	}

	/**
	 * A non-null formXPath marks a workflow form and adds the static controls panel in init.
	 * m_formRoot must be resolved before init, because building the canvas reads m_formRoot and
	 * m_formXPath.
	 */
	public FormControlsPage(Composite parent, int style, ProvEditor editor,
			int tab, String formXPath) throws InvalidDocumentException {
		super(parent, style);
		m_editor = editor;
		m_root = editor.getModel().getDocumentElement();
		m_tab = tab;
		m_uiCtrlHelper = UIControlRegistryHelper.getInstance();

		m_isWorkflow = (formXPath != null);
		if (m_isWorkflow) {
			m_formXPath = formXPath;
		} else {
			m_formXPath = "provision-request/form"; //$NON-NLS-1$

		}
		m_formRoot = (Element) DOMHelper.xpathSearch(m_root, m_formXPath);

		init();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(this,
				"com.novell.prov.edit.doc.prov_prd_edit_controls"); //$NON-NLS-1$
	}


	private HashMap<String, Element> m_propSheets = new HashMap<String, Element>();

	/**
	 * Maps the control type to a property-file name and builds a classpath path under this
	 * package. It reads m_propSheets first and otherwise loads and parses the file.
	 */
	Element getPropSheetFromCtrlType(String uiControlType) {
		String propsFileName = getPropsFileNameFromType(uiControlType);
		String propsFilePath = "/com/novell/prov/prdedit/" + propsFileName; //$NON-NLS-1$

		Element propSheetRoot = m_propSheets.get(propsFilePath);
		if (propSheetRoot == null) {
			propSheetRoot = loadFile(propsFilePath);
		}

		return propSheetRoot;
	}

	/**
	 * Linear search of the type-to-file pairs; the first pair whose key equals the type wins, and
	 * null is returned when none does.
	 */
	String getPropsFileNameFromType(String uiControlType) {
		for (String[] s : CTRL_TYPE_TO_PROP_FILENAME) {
			if (uiControlType.equals(s[0]))
				return s[1];
		}

		return null;
	}

	/**
	 * Reads an absolute classpath resource through the plugin class and parses it with the
	 * provisioning entity resolver. A missing resource or a parse failure prints a message and
	 * returns null.
	 */
	Element loadFile(String fileName) {
		Document doc = null;
		InputStream in = ProveditPlugin.class.getResourceAsStream(fileName);
		if (in == null) {
			System.out.println(
	           "FormControlsPage Unable to find resource '" + fileName+"'"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		try {
			doc = DOMHelper.createDocument(in, ProvEntityResolver.getResolver());
		} catch (Exception ex) {
			System.out.println(
	           "FormControlsPage Unable to load resource '" + fileName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			ex.printStackTrace();
			return null;
		}

		return doc.getDocumentElement();
	}

	/**
	 * Takes whatever m_background holds at the time of the call, so labels created after
	 * createCustomControlsSection changes it match the section.
	 */
	private Label createLabel(Composite parent) {
		Label l = new Label(parent, SWT.NONE);
		l.setBackground(m_background);

		return l;
	}

	private Composite m_main;

	/**
	 * Puts a scrolled m_main composite at the centre of a border layout. Grid row 0 holds the
	 * static controls panel for workflow forms, and the custom controls section is always placed
	 * at grid row 1. The minimum size is computed for a width of 500.
	 */
	private void init() throws InvalidDocumentException {
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		m_background = toolkit.getColors().getBackground();

		setBackground(m_background);

		BorderLayout bl = new BorderLayout();
		setLayout(bl);

		ScrolledComposite scroll = new ScrolledComposite(this, SWT.V_SCROLL
				| SWT.H_SCROLL);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		bl.addLayoutComponent(scroll, "Center"); //$NON-NLS-1$

		m_main = new Composite(scroll, SWT.NONE);
		scroll.setContent(m_main);
		m_main.setBackground(m_background);

		GridBagLayout gbl = new GridBagLayout();
		m_main.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 0.0001;
		gbc.weightx = 0.0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(15, 15, 25, 100);

		if (m_isWorkflow) {

			// Hands the page's shared state to FormEditorPage, which builds the static form
			// controls panel inside m_main.
			PRDStruct pstruct = new PRDStruct();
			pstruct.m_parent = m_main;
			pstruct.m_toolkit = toolkit;
			pstruct.m_editor = m_editor;
			pstruct.m_background = m_background;
			pstruct.m_root = m_root;
			pstruct.m_tab = m_tab;
			pstruct.m_formRoot = m_formRoot;
			pstruct.m_formXPath = m_formXPath;

			Composite formPanel = FormEditorPage
					.createFormStaticControlsPanel(pstruct);
			gbl.setConstraints(formPanel, gbc);



		}
		

		gbc.gridy++;
		gbl.setConstraints(createCustomControlsSection(m_main, toolkit), gbc);

		scroll.setMinSize(m_main.computeSize(500, SWT.DEFAULT));

	}

	/**
	 * Builds the titled section with an explanation label at grid row 1 and the split panes at
	 * grid row 2, using weighty 0.7 to take the extra height. m_background is switched to the
	 * section colour before the canvas exists, so the rows match it.
	 */
	private Composite createCustomControlsSection(Composite parent,
			FormToolkit toolkit) throws InvalidDocumentException {
		Section formSection = toolkit.createSection(parent,
				Section.TITLE_BAR);
		m_background = formSection.getBackground();

		Composite comp = new Composite(formSection, SWT.NONE);
		comp.setBackground(formSection.getBackground());
		formSection.setClient(comp);
		formSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		formSection.setText(PRDEditRsrc.prdcontrols_tabtitle); 

		GridBagLayout gbl = new GridBagLayout();
		comp.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0.0001;
		gbc.weightx = 0.0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5, 15, 1, 1);

		Label lblEditorExplanation;
		// Create editor explanation label
		lblEditorExplanation = createLabel(comp);
		lblEditorExplanation.setText(PRDEditRsrc.prdcontrols_tabtitle_long); 
		gbc.gridy++;
		gbl.setConstraints(lblEditorExplanation, gbc);

		// The split panes must exist first, because the canvas's scroller is created inside
		// m_leftPane.
		m_sashForm = createSplitPanes(comp);

		m_scroll = new ScrolledComposite(m_leftPane, SWT.V_SCROLL | SWT.H_SCROLL);
		m_scroll.setExpandHorizontal(true);
		m_scroll.setExpandVertical(true);
		m_controlsCanvas = new ControlsCanvas(m_scroll, SWT.NONE);
		m_scroll.setContent(m_controlsCanvas);
		m_scroll.setMinSize(m_controlsCanvas
				.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		gbc.gridy++;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 0.7;
		gbl.setConstraints(m_sashForm, gbc);

		return formSection;
	}

	/**
	 * The left pane later receives the canvas scroller. The right PropertyPane is given to
	 * m_dataInspector, so createPropertySheetFor renders each row's properties there.
	 */
	private SashForm createSplitPanes(Composite parent) {
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;

		final SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(gridData);

		m_leftPane = new Composite(sashForm, SWT.NONE);
		sashForm.getChildren();

		m_leftPane.setLayout(new FillLayout(SWT.VERTICAL));
		m_rightPane = new PropertyPane(sashForm, SWT.NONE);
		m_rightPane.setLayout(new FillLayout(SWT.VERTICAL));
		m_rightPane.setBackground(m_background);

		m_dataInspector.setPropertyPane(m_rightPane);

		return sashForm;
	}

}
