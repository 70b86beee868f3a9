/*
 * Wizard page that chooses the provisioning type from a fixed combo, the recipient type from the
 * helper's user entities, and categories through a TwoList that also lets the user create a new
 * category. Combo selections reach saveToModel through the base listeners, while category moves
 * update the model's category list directly in the TwoList callback. setVisible fills the
 * recipient combo and the available categories from the helper while they are empty. When the page
 * is shown, it copies all choices into the model and refreshes the status.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.ui.dialogs.TwoInputDialog;
import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.common.util.KeyLabelPair;

import java.awt.Insets;
import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

class WPDetails extends PTWizardPage {
	private Composite m_main;
	private Label m_lblProvType;
	private ComboViewer m_cvProvType;
	private Combo m_cbProvType;
	private Label m_lblRecipientType;
	private ComboViewer m_cvRecipientType;
	private Combo m_cbRecipientType;
	private TwoList m_catLists;
	private ImageHyperlink m_catAdd;
	private Button m_buttonAdd, m_buttonLeft, m_buttonRight;

	public WPDetails(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		// Any exception while building is printed and not rethrown, leaving the page with whatever
		// controls were created before it.
		try {
			initializeDialogUnits(parent);
			m_main = new Composite(parent, SWT.NONE);
			setControl(m_main);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(m_main,
					"com.novell.prov.edit.doc.prov_pt_wizard_details");
			GridBagLayout gbl = new GridBagLayout();
			m_main.setLayout(gbl);
	
			GridBagConstraints gbc = new GridBagConstraints();
	
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// gbc is reused for every row below, so each block resets only the fields that differ.
			gbc.weighty = 0.0001;
			gbc.weightx = 0.0001;
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(5, 8, 1, 1);
	
			m_lblProvType = new Label(m_main, SWT.NONE);
			m_lblProvType.setText(PTEditRsrc.wizard_details_provtype);
			gbc.gridx = 0;
			gbc.weightx = 0.0001;
			gbl.setConstraints(m_lblProvType, gbc);
			// make ProvType Combo
			m_cvProvType = createCombo(m_main);
			m_cbProvType = m_cvProvType.getCombo();
			// The provisioning type is stored as the item text itself, so the model gets
			// "entitlement" or "custom"; selecting index 0 makes entitlement the default.
			m_cbProvType.add("entitlement");
			m_cbProvType.add("custom");
			m_cbProvType.select(0);
	
			gbc.gridx = 1;
			gbc.weightx = 0.7;
			gbl.setConstraints(m_cbProvType, gbc);
	
			m_lblRecipientType = new Label(m_main, SWT.NONE);
			m_lblRecipientType.setText(PTEditRsrc.wizard_details_recipienttype);
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.weightx = 0.0001;
			gbl.setConstraints(m_lblRecipientType, gbc);

			// make RecipientType Combo
			m_cvRecipientType = createCombo(m_main);
			// Left empty here; setVisible fills it from the helper the first time it runs.
			m_cbRecipientType = m_cvRecipientType.getCombo();
	
			gbc.gridx = 1;
			gbc.weightx = 0.7;
			gbl.setConstraints(m_cbRecipientType, gbc);
	
			m_catLists = new TwoList(m_main, SWT.NONE, PTEditRsrc.wizard_details_availablecat,
					PTEditRsrc.wizard_details_selectedcat) {
				protected void listChanged(int direction, Object item) {
					// Direction 0 is taken as a move to the selected side and adds the pair to the
					// model; any other value removes it.
					if (direction == 0) {
						m_model.getCategories().add((KeyLabelPair) item);
					} else {
						m_model.getCategories().remove((KeyLabelPair) item);
					}
				}
			};
			
			m_catLists.setRightButtonImage(PTEditWizard.IMAGEREGISTRY.get("right_arrow.gif"));
			m_catLists.setLeftButtonImage(PTEditWizard.IMAGEREGISTRY.get("left_arrow.gif"));
			// The add link is placed at position 0 among the TwoList's buttons.
			m_catAdd = new ImageHyperlink(m_catLists, SWT.CENTER);
			m_catLists.addButton(m_catAdd, 0);
			m_catAdd.setImage(PTEditWizard.IMAGEREGISTRY.get("add_right_arrow.gif"));
			m_catAdd.setToolTipText(PTEditRsrc.new_cat_tooltip);
			m_catAdd.addHyperlinkListener(new IHyperlinkListener() {
				public void linkActivated(HyperlinkEvent e) {
					if (e.getSource() == m_catAdd) {
						String values[] = new String[] {"", ""};
						TwoInputDialog tid = new TwoInputDialog(getShell(), 
								PTEditRsrc.wizard_details_newcattitle,
								PTEditRsrc.wizard_details_newcatkey, 
								PTEditRsrc.wizard_details_newcatlabel, values, null);
						tid.open();
						String[] s = tid.getValue();
						// A null value is taken as a cancelled dialog; otherwise the new key and
						// label go to the selected list and the model's categories, and are
						// registered with the helper through addCategory.
						if (s != null) {
							KeyLabelPair label = new KeyLabelPair(s[0], s[1]);
							m_catLists.getRightListViewer().add(label);
							m_model.getCategories().add(label);
							m_modelHelper.addCategory(s[0], s[1]);
						}
					}
				}

				public void linkEntered(HyperlinkEvent e) {
				}

				public void linkExited(HyperlinkEvent e) {
				}				
			});
			
			
			// make category list;
			gbc.gridy++;
			gbc.gridx = 0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			// REMAINDER in both directions lets the category lists take the rest of the grid, and
			// weighty 0.9 gives them the spare height.
			gbc.gridheight = GridBagConstraints.REMAINDER;
			gbc.weighty = 0.9;
			gbc.insets = new Insets(25, 8, 1, 1);
			gbc.fill = GridBagConstraints.BOTH;
			gbl.setConstraints(m_catLists, gbc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a column of three push buttons (add, right, left) in their own composite, each with
	 * an image from the wizard's registry and each reporting selections to this page.
	 */
	private Composite buildButtonsComposite() {
		Composite buttons = new Composite(m_main, SWT.NONE);

		GridBagLayout gbl = new GridBagLayout();
		buttons.setLayout(gbl);

		GridBagConstraints gbc;

		m_buttonAdd = createButton(buttons, SWT.PUSH);
		m_buttonAdd.setImage(getImage("add_right_arrow.gif"));

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weighty = 0.0001;
		gbc.weightx = 0.0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbl.setConstraints(m_buttonAdd, gbc);

		m_buttonRight = createButton(buttons, SWT.PUSH);
		m_buttonRight.setImage(getImage("right_arrow.gif"));

		gbc.gridy++;
		gbl.setConstraints(m_buttonRight, gbc);

		m_buttonLeft = createButton(buttons, SWT.PUSH);
		m_buttonLeft.setImage(getImage("left_arrow.gif"));

		gbc.gridy++;
		gbl.setConstraints(m_buttonLeft, gbc);

		return buttons;
	}

	public void updateData(TypedEvent e) {
		saveToModel();
	}
	
	private void saveToModel() {
		// Relies on an item being selected, which select(0) in createControl provides.
		m_model.setProvType(m_cbProvType.getItem(m_cbProvType.getSelectionIndex()));
		// The recipient type is the selected pair's key, not its label.
		m_model.setRecipientType(getKeyAtSelectedIndex(m_cvRecipientType));

		// The category list is rebuilt from the right list, replacing what the TwoList callback
		// added, so its order matches the display.
		ArrayList<KeyLabelPair> cats = new ArrayList<KeyLabelPair>();
		ListViewer v = m_catLists.getRightListViewer();
		List l = v.getList();
		int count = l.getItemCount();
		for (int i=0; i<count; i++) {
			cats.add((KeyLabelPair)v.getElementAt(i));
		}
		m_model.setCategories(cats);
	}

	public void setVisible(boolean visible) {
		m_main.setVisible(visible);
		super.setVisible(visible);

		// These fills run on every call, shown or hidden, but only while the controls are empty,
		// so a filled control is not reloaded.
		if (m_cbRecipientType.getItemCount() == 0) {
			java.util.List<KeyLabelPair> r = m_modelHelper.getUserEntities("en");
			for (int i=0, count=r.size(); i<count; i++) {
				m_cvRecipientType.add(r.get(i));
			}
			// Selecting index 0 gives saveToModel a recipient selection to read.
			m_cbRecipientType.select(0);
		}
		
		if (m_catLists.getLeftList().getItemCount() == 0) {
			java.util.List<KeyLabelPair> cats = m_modelHelper.getCategoryNames("en");
			for (int i=0, count=cats.size(); i<count; i++) {
				m_catLists.getLeftListViewer().add(cats.get(i));
			}
		}
		
		if (visible) {
			saveToModel();
		}
		
		updateStatus();
	}
}
