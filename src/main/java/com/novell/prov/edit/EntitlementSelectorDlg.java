package com.novell.prov.edit;

import com.novell.idm.model.Driver;
import com.novell.idm.model.Entitlement;
import com.novell.idm.model.impl.ItemImpl;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.ptedit.EntitlementHelper;

import java.awt.Insets;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to help select an Entitlement 
 *
 */
public class EntitlementSelectorDlg
		extends TitleAreaDialog
		implements SelectionListener {
	
	private	String				m_title;
	private String				m_subTitle;
	private IFolder				m_folder;
	private	String				m_driver;
	private String				m_entitlementDn;
	private Map<String, String>	m_entitlementMap;
	private Object 				m_item;

	protected ComboViewer 		m_cvDrivers;
	protected ComboViewer		m_cvEntitlements;
	protected Composite 		m_panel;			// outer panel
	protected GridBagLayout		m_gbl = new GridBagLayout();
	/**
	 * Shared constraints that createControls changes in place. Each control takes the next gridy,
	 * so the rows stack in creation order, starting at row 1. Only the first label keeps the
	 * 25-pixel top inset; every later row uses 5.
	 */
	protected GridBagConstraints m_gbc = new GridBagConstraints(
																0, 0,
																1, 1, 
																0.5, .001, 
																GridBagConstraints.NORTHWEST,
																GridBagConstraints.HORIZONTAL,
																new Insets(25, 8, 1, 8), 
																0, 0);
	

	/**
	 * Constructor
	 * @param s			Parent shell
	 * @param folder	Project folder
	 * @param title		Dialog title
	 * @param subTitle	Dialog subTitle
	 */
	public EntitlementSelectorDlg(Shell s, 
								  IFolder folder,
								  String title,
								  String subTitle) {
		super(s);
		m_folder	= folder;
		m_title 	= title;
		m_subTitle 	= subTitle;
		// Adds SWT.RESIZE to the default style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	
	/**
	 * Sets the title of this dialog's shell.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(m_title);	
	}


	/**
	 * Creates this dialog's area.
	 */
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite) super.createDialogArea(parent);
		setMessage(m_subTitle);

		// The controls are placed on m_panel, not on the composite passed to createControls, so
		// m_panel must exist before that call.
		m_panel = new Composite(parent, SWT.NONE);
		m_panel.setLayout(m_gbl);

		createControls(composite);

		// SWT.DEFAULT width and height hints give no preferred size, so the panel fills whatever
		// space the dialog area has.
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = SWT.DEFAULT;
		gd.heightHint = SWT.DEFAULT;
		m_panel.setLayoutData(gd);
		m_panel.setFont(parent.getFont());
        return composite;
	}
	

	/**
	 * Create the dialog controls
	 * @param parent	Parent composite
	 */
	protected void createControls(Composite parent) {
		
		Label lblDrivers = new Label(m_panel, SWT.NONE);
		lblDrivers.setText(ProvEditRsrc.ent_dlg_driver);
		// Labels get a tiny weighty and combos .7, so extra height goes mostly to the combo rows.
		m_gbc.weighty = .001;
		m_gbc.gridy++;
		m_gbl.setConstraints(lblDrivers, m_gbc);

		m_cvDrivers = new ComboViewer(m_panel, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		// The dialog itself listens to both combos; widgetSelected tells them apart by event
		// source.
		m_cvDrivers.getCombo().addSelectionListener(this);
		m_cvDrivers.setComparator(new ViewerComparator());
		
		m_gbc.weighty = .7;
		m_gbc.insets = new Insets(5, 8, 1, 8);
		m_gbc.fill	= GridBagConstraints.BOTH;
		m_gbc.gridy++;
		m_gbl.setConstraints(m_cvDrivers.getCombo(), m_gbc);

		Label lblEntitlements = new Label(m_panel, SWT.NONE);
		lblEntitlements.setText(ProvEditRsrc.ent_dlg_entitlement);
		m_gbc.weighty = .001;
		m_gbc.gridy++;
		m_gbl.setConstraints(lblEntitlements, m_gbc);

		m_cvEntitlements = new ComboViewer(m_panel, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		m_cvEntitlements.getCombo().addSelectionListener(this);
		m_cvEntitlements.setComparator(new ViewerComparator());
		
		m_gbc.weighty = .7;
		m_gbc.insets = new Insets(5, 8, 1, 8);
		m_gbc.fill	= GridBagConstraints.BOTH;
		m_gbc.gridy++;
		m_gbl.setConstraints(m_cvEntitlements.getCombo(), m_gbc);
		
		//fill combo
		List<String> drivers = EntitlementHelper.getEntitlementDrivers(m_folder);
		// With no drivers both combos stay empty, and OK keeps showing the "select something"
		// message.
		if (drivers == null || drivers.size() == 0) {
			return;
		}
		for (String drv : drivers)
			m_cvDrivers.add(drv);
	
	}
	
	//***************************************************************
	//     dialog overrides
	//***************************************************************
	

	/** 
	 * 	Closes this dialog and sets the return code to
	 * 	<code>OK</code>; shows an error message instead if
	 * 	no entitlement has been selected
	 */
	protected void okPressed() {
		if (m_item != null) {
			super.okPressed();
			return;
		}

		// OK closes the dialog only once an entitlement DN has been chosen; otherwise the error
		// box shows and the dialog stays open.
		if (m_entitlementDn == null) {
			String []buttons = {ProvEditRsrc.msg_ok };

			MessageDialog md = new MessageDialog(getShell(), ProvEditRsrc.ent_msg_header,
													null, ProvEditRsrc.ent_msg_select_something,
													MessageDialog.ERROR,
													buttons,
													0);
			md.open();
		} else
			super.okPressed();
	}
	
	/**
	 *  
	 * @return the entitlement DN
	 */
	public String getResult() {
		// Null until an entitlement has been picked in the second combo.
		return m_entitlementDn;
	}
	
	/**
	 * when a combo selection changed
	 */
	public void widgetSelected(SelectionEvent e) {
		if (m_cvDrivers.getCombo().equals(e.getSource())) {
			int idx = m_cvDrivers.getCombo().getSelectionIndex();
			// The element is read through the viewer because the comparator shows entries in
			// sorted order, not the order they were added.
			m_driver = (String) m_cvDrivers.getElementAt(idx);
			setupEntitlements();
		} else if (m_cvEntitlements.getCombo().equals(e.getSource())) {
			int idx = m_cvEntitlements.getCombo().getSelectionIndex();
			String ent = (String) m_cvEntitlements.getElementAt(idx);
			// The combo shows the map keys; the DN kept as the result is the matching map value.
			m_entitlementDn = m_entitlementMap.get(ent);
		}
	
	}

	/**
	 * when a combo selection default selected
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Fill in the entitlements based on the selected driver
	 */
	private void setupEntitlements() {
		// Reloads on every driver change. Clearing the combo and the chosen DN first stops entries
		// from the previous driver from staying listed or being returned.
		m_entitlementMap = EntitlementHelper.getEntitlements(m_folder, m_driver);
		m_cvEntitlements.getCombo().removeAll();
		m_entitlementDn = null;
		
		if (m_entitlementMap == null || m_entitlementMap.size() == 0)
			return;

		// Keys are added in map order; the viewer's comparator sorts what is shown.
		for (String entitlement : m_entitlementMap.keySet())
			m_cvEntitlements.add(entitlement);
	}

	/**
	 * Container for storing a single Driver or Entitlement as an Item
	 */
	class LabelledItem {
		/**
		 * Holds either a Driver or an Entitlement; the getter for the other kind returns null.
		 * Both constructors need an ItemImpl, otherwise the cast throws ClassCastException.
		 */
		private ItemImpl	m_item;
		private Driver		m_driver;
		private Entitlement	m_entitlement;
		
		/**
		 * Constructor
		 * @param d	Driver
		 */
		public LabelledItem(Driver d) {
			m_item = (ItemImpl) d;
			m_driver = d;
		}
	
		/**
		 * Constructor
		 * @param e	Entitlement
		 */
		public LabelledItem(Entitlement e) {
			m_item = (ItemImpl) e;
			m_entitlement = e;
		}
	
		/**
		 * Return the Driver for this item
		 * @return	the Driver for this item
		 */
		public Driver getDriver() { return m_driver; }
	
		/**
		 * Return the Entitlement for this item
		 * @return	the Entitlement for this item
		 */
		public Entitlement getEntitlement() { return m_entitlement; }
		
		/**
		 * Return the (localized) name of the item
		 * @return	the name of the item
		 */
		public String toString() {
			return m_item.getName();
		}
	}
	




}
