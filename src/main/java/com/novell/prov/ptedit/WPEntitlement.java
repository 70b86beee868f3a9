package com.novell.prov.ptedit;

import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.util.StringMisc;

import java.awt.Insets;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

// TODO: need to remove m_singleParamValue...

class WPEntitlement extends PTWizardPage
{
	/**
	 * The page shows one entitlement's parameter controls. Which controls are visible follows
	 * m_entitlementParamType, and saveToModel writes only what the visible controls hold.
	 */
	private IFolder           m_folder;
	private EntitlementHelper m_entitlementHelper;

	private Composite         m_main;
	private Label             m_lblSubTitle;
	private Label             m_lblEntitlement;
	private Text              m_txtEntitlement;
	private Button            m_entitlementBrowse;
	private Button            m_cbCacheParams;
	private Label             m_lblEntitlementParam;
	private ComboViewer       m_cvEntitlementParam;
	private Combo             m_cbEntitlementParam;
	private Text              m_txtEntitlementSingleParam;

	private String            m_entParamXpath;
	private Element           m_entitlementListEle;

	// The following feed entitlement GUI elements with 
	// attributes from our EntitlementHelper.
	private Element  m_entitlementRoot;
	private List<String> m_entParamValues;    // list of parameter values
	private boolean  m_entitlementHasList;        // has static list of parameters
	private boolean  m_entitlementHasParam;       // requires a value parameter
	/**
	 * -1 is also used: determineEntLabelText sets it while the entitlement text is empty, and
	 * enableEntParamControls then hides the parameter label too.
	 */
	private int      m_entitlementParamType;      // 0 none, 1 single value, 2 list of values
	private String   m_singleParamValue;          // for a single value binding (UNUSED)
	/**
	 * Holds the combo selection while the cache checkbox is checked and the combo is emptied. -1
	 * means there is nothing to restore.
	 */
	private int      m_selectedIndex = -1;        // value of index from combo box
	
	public WPEntitlement(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}

	void setFolder(IFolder folder)
	{
		// Side effects.
		m_folder = folder;
		// handleEntitlementBrowse calls into this helper, so setFolder must run before the browse
		// button is used.
		m_entitlementHelper = EntitlementHelper.getHelper(m_folder);   
	}

	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		m_main = new Composite(parent, SWT.NONE);
		setControl(m_main);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(m_main, "com.novell.prov.edit.doc.prov_pt_wizard_entitlement"); 

		GridBagLayout     gbl = new GridBagLayout();
		m_main.setLayout(gbl);

		m_lblSubTitle = new Label(m_main, SWT.WRAP);
		m_lblSubTitle.setText(PTEditRsrc.wizard_entitlement_directions);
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
		gbc.widthHint = 250;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5, 8, 1, 1);
		gbl.setConstraints(m_lblSubTitle, gbc);

		m_lblEntitlement = new Label(m_main, SWT.NONE);
		m_lblEntitlement.setText(PTEditRsrc.wizard_entitlement_entitlement);  
		gbc.gridy++;     
		gbc.gridwidth = 1;
		gbc.widthHint = SWT.DEFAULT;
		gbl.setConstraints(m_lblEntitlement, gbc); 	

		m_txtEntitlement = createSingleText(m_main);
		gbc.gridx = 1;
		gbc.weightx = .7;
		gbl.setConstraints(m_txtEntitlement, gbc); 

		// Selector dialog.
		m_entitlementBrowse = createButton(m_main, SWT.PUSH);
		m_entitlementBrowse.setText("..."); 
		gbc.gridx = 2;
		gbc.insets = new Insets(5, 8, 1, 5);
		gbc.weightx = .0001;
		gbl.setConstraints(m_entitlementBrowse, gbc); 

		// Checkbox for parameter caching.
		m_cbCacheParams = createButton(m_main, SWT.CHECK);    
		m_cbCacheParams.setText(PTEditRsrc.wizard_entitlement_cachelist); 
		gbc.gridx = 0;
		gbc.gridy++;     
		gbc.insets = new Insets(25, 8, 1, 1);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(m_cbCacheParams, gbc); 

		// Prompt for the parameter selector under cached parameters.
		m_lblEntitlementParam = new Label(m_main, SWT.NONE);
		// This also sets m_entitlementParamType, which enableEntParamControls reads below, so the
		// two calls must stay in this order.
		String text = determineEntLabelText();
		if (text != null)
		{
			m_lblEntitlementParam.setText(text); 
		}
		gbc.gridwidth = 1;
		gbc.insets = new Insets(5, 8, 1, 1);
		gbc.gridy++;     
		gbl.setConstraints(m_lblEntitlementParam, gbc); 

		// Create a combo box for parameter selection of cached parameters.
		m_cvEntitlementParam = createCombo(m_main);
		m_cbEntitlementParam = m_cvEntitlementParam.getCombo();
		gbc.gridx = 1;
		gbc.weightx = .7;
		gbl.setConstraints(m_cbEntitlementParam, gbc); 

		// Create a text field for single parameter values.
		m_txtEntitlementSingleParam = createSingleText(m_main);
		// Shares the combo's grid cell, because gbc is unchanged. enableEntParamControls keeps at
		// most one of the two visible.
		gbl.setConstraints(m_txtEntitlementSingleParam, gbc); 

		// Sets visibility of parameter controls.
		enableEntParamControls();

		Composite spacer = new Composite(m_main, SWT.NONE);
		gbc.gridy++;      
		gbc.gridx = 0;             
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = .9;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(spacer,gbc);

	}

	public void updateData(TypedEvent e)
	{
		saveToModel();
		updateStatus();
	}

	private void saveToModel()
	{
		// Get the correct parameter value if one is required.
		// If cached, we pop up a combo box.
		m_model.setEntitlementDN(m_txtEntitlement.getText());
		// Reset everything first, so a hidden control never leaves a stale value in the model.
		// With both inputs hidden, the cache flag is false and both parameter fields are null.
		m_model.setCacheParamList(false);
		m_model.setEntitlementSingleParam(null);
		m_model.setEntitlementParams(null);

		if (m_txtEntitlementSingleParam.isVisible())
		{
			m_model.setEntitlementSingleParam(m_txtEntitlementSingleParam.getText());  
		} 
		if (m_cbEntitlementParam.isVisible())
		{
			m_model.setCacheParamList(m_cbCacheParams.getSelection());
			// When caching, the whole value list is saved and the single parameter stays null.
			if (m_model.isCacheParamList())
			{
				m_model.setEntitlementParams(m_entParamValues);
			}
			else
			{
				// only handling a single parameter value for now
				System.out.println("WPEnt.save had combo idx " + m_cbEntitlementParam.getSelectionIndex());
				int idx = m_cbEntitlementParam.getSelectionIndex();
				if (idx != -1)
				{
					System.out.println("WPEnt.save had combo idx " + m_cbEntitlementParam.getSelectionIndex());
					// The viewer element is read by the combo index. This holds only because the
					// items are added through the viewer in the order of m_entParamValues.
					String param =  (String) m_cvEntitlementParam.getElementAt(idx);
					m_model.setEntitlementSingleParam(param);
				}
			}        
		}
	}

	public void setVisible(boolean visible)
	{
		m_main.setVisible(visible);
		super.setVisible(visible);
		if (visible)
		{
			if (m_model.getEntitlementDN() != null)
			{
				m_txtEntitlement.setText(m_model.getEntitlementDN());
			}
			m_cbCacheParams.setSelection(m_model.isCacheParamList());
			// A stored single value is reselected only once a value list is known. If several
			// entries match, the last one stays selected.
			if (  m_model.getEntitlementSingleParam() != null
					&&
					m_entParamValues != null
				)
			{
				for (int i=0;i<m_entParamValues.size();i++)
				{
					if (  m_model.getEntitlementSingleParam().equals(m_entParamValues.get(i).toString())
							)
					{
						m_cbEntitlementParam.select(i);
					}
				}    		        
			}
		}
	}


	/**
	 * Sets the prompt for the parameter.  Sets the type of parameter
	 * here. Default is none or -1.
	 */
	private String determineEntLabelText ()
	{
		// Flag the type of parameter.
		m_entitlementParamType = -1;
		// An entitlement must be selected for this to work.
		if (StringMisc.isEmpty(m_txtEntitlement.getText()))
		{
			return null;
		}

		// Display message for no parameter required.
		if ( ! m_entitlementHasParam )
		{
			// m_entitlementHasParam is tested first, so m_entitlementHasList does not matter when
			// no value is required.
			m_entitlementParamType = 0;
			return PTEditRsrc.wizard_no_entitlement_parameter;
		}
		if ( m_entitlementHasList == false )
		{
			m_entitlementParamType = 1;
			return PTEditRsrc.wizard_entitlement_parameter; 
		}
		else // has list of values
		{
			m_entitlementParamType = 2;
			return PTEditRsrc.wizard_entitlement_parameter; 	
		}
	}  // end determineEntLabelText

	/**
	 * Enables or disables the parameter controls for
	 * a list of values, one value, or no value.
	 * @see determineEntLabelText
	 */
	private void enableEntParamControls ()
	{
		boolean enableLabel       = true;
		boolean enableList        = false;
		boolean enableSingleParam = false;
		switch (m_entitlementParamType)
		{
		// Type 0 keeps the label visible to show the no-parameter message, while both inputs stay
		// hidden.
		case -1: 
			enableLabel       = false;
			break;
		case 1:
			enableSingleParam = true;
			break;
		case 2:
			enableList        = true;
			break;
		case 0:
		default:
			/* nothing */
		}    	    	
		// The cache checkbox applies only to list-valued entitlements.
		m_cbCacheParams.setVisible(enableList);
		m_lblEntitlementParam.setVisible(enableLabel);
		m_cbEntitlementParam.setVisible(enableList);
		m_txtEntitlementSingleParam.setVisible(enableSingleParam);

	}  // end enableEntParamControls

	/**
	 * Simple method to launch the entitlement selector dialog.
	 */
	private void handleEntitlementBrowse()
	{
		String entitlement = m_entitlementHelper.launchEntitlementSelectorDlg(getShell());
		// A null result ends the method without changing any state.
		if (entitlement == null)
			return;

		try
		{
			m_entitlementHelper.setupEntitlement(entitlement);
		}
		catch (Exception ex)
		{
			String[] buttons = {PTEditRsrc.msg_ok};
			MessageDialog md = new MessageDialog(getShell(), PTEditRsrc.msg_ent_error_title, null,
					PTEditRsrc.msg_ent_error_parsing, MessageDialog.ERROR, buttons, 0);
			md.open();
			ex.printStackTrace();
			return;
		}

		// Update our data members.
		if (m_entParamValues != null)
		{
			// The old values are emptied, so updateEntitlementUI clears the combo even when the
			// new entitlement has no list.
			m_entParamValues.clear();
		}

		m_singleParamValue = null;
		m_entitlementHasParam = m_entitlementHelper.isValueRequired();
		if ( m_entitlementHasParam == false )
			m_entitlementParamType = 0;
		else
		{
			m_entitlementHasList = m_entitlementHelper.isSingleValueRequired() == false;
			// The same type is recomputed by determineEntLabelText in updateEntitlementUI, and the
			// two must agree.
			m_entitlementParamType = (m_entitlementHasList == false) ? 1 : 2;
		}

		if ( m_entitlementHasList == true )
		{
			m_entParamValues = m_entitlementHelper.getEntitlementParamList();
		}

		updateEntitlementUI();
	}

	/**
	 * Helper method that refreshes the dialog based
	 * upon user input from the entitlement dialog.
	 */
	private void updateEntitlementUI()
	{
		// Set first, because determineEntLabelText decides on the emptiness of this field.
		m_txtEntitlement.setText(m_entitlementHelper.getEntitlementDN());

		String text = determineEntLabelText();
		m_lblEntitlementParam.setText(text);

		m_cbCacheParams.setSelection(false);
		m_txtEntitlementSingleParam.setText("");
		enableEntParamControls();
		if ( m_entParamValues != null )
		{
			m_cbEntitlementParam.removeAll();
			for (String param : m_entParamValues)
			{
				m_cvEntitlementParam.add(param);
			}
		}    	    
		// Nuclear option force redraw.
		Composite parent = m_txtEntitlement.getParent();
		parent.layout();		

		parent = parent.getParent();
		parent.layout();

		parent = parent.getParent();
		parent.layout();		
	}

	/**
	 * Helper method that restores values to the combo box 
	 * if the "Cache list of parameter values" checkbox has
	 * been toggled.
	 */
	private void restoreComboList ()
	{
		for (String param : m_entParamValues)
		{
			m_cvEntitlementParam.add(param);
		}
		// Restore selected value.
		if ( m_selectedIndex > -1 )
		{
			m_cbEntitlementParam.select(m_selectedIndex);
		}
	}

	public void widgetSelected(SelectionEvent e)
	{
		Object src = e.getSource();

		// Every source ends in updateData, which saves to the model and updates the status.
		if ( m_cbEntitlementParam.equals(src) )
		{
			saveToModel(); // for its side-effects
		}
		else if ( m_cbCacheParams.equals(src) )
		{
			// A checked box means the whole list is saved, so the single-value picker is disabled
			// and emptied.
			boolean disablePicker = m_cbCacheParams.getSelection();

			m_lblEntitlementParam.setEnabled(!disablePicker);
			m_cbEntitlementParam.setEnabled(!disablePicker);

			// Only use the drop-down list if cached.
			if ( disablePicker )
			{
				// Save selected index
				m_selectedIndex = m_cbEntitlementParam.getSelectionIndex();
				m_cbEntitlementParam.removeAll();
			}
			else
			{
				restoreComboList();
			}
		}
		else if ( m_entitlementBrowse.equals(src) )
		{
			handleEntitlementBrowse();
		}

		updateData(e);
	}
}
