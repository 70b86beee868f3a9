/*
 * Wizard page where the user picks the model's attributes by moving them between the available and
 * selected lists of a TwoList. Each move calls updateData, which rebuilds the model's attribute
 * list from the right list and rechecks status. Showing the page refills the left list from the
 * helper's sorted attributes for the model's recipient type, skipping those already in the model,
 * so the recipient type chosen earlier decides what is offered.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.widgets.TwoList;
import com.novell.prov.edit.PTAttribute;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

class WPAttributes extends PTWizardPage {
	private Composite m_main;
	private Label m_lblSubTitle;
	private TwoList m_attrLists;

	public WPAttributes(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {

		initializeDialogUnits(parent);
		m_main = new Composite(parent, SWT.NONE);

		setControl(m_main);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(m_main,
				"com.novell.prov.edit.doc.prov_pt_wizard_attributes");
		GridBagLayout gbl = new GridBagLayout();
		m_main.setLayout(gbl);

		GridBagConstraints gbc;

		m_lblSubTitle = new Label(m_main, SWT.WRAP);
		m_lblSubTitle.setText(PTEditRsrc.wizard_attributes_directions);
		// The font is created here, so the dispose listener frees it along with the label.
		m_lblSubTitle.setFont(new Font(m_lblSubTitle.getDisplay(), FD_BIG_WIZARD));
		m_lblSubTitle.addDisposeListener(e -> m_lblSubTitle.getFont().dispose());
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Near-zero weighty keeps this row compact and leaves the spare height to the spacer row,
		// which has 0.9.
		gbc.weighty = 0.0001;
		gbc.weightx = 0.0001;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.widthHint = 400;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5, 8, 1, 1);
		gbl.setConstraints(m_lblSubTitle, gbc);

		m_attrLists = new TwoList(m_main, SWT.NONE, PTEditRsrc.wizard_re2_available,
				PTEditRsrc.wizard_re2_selected) {

			protected void listChanged(int direction, Object item) {
				// The event's source is the right list; updateData ignores it and reads the whole
				// right list.
				updateData(new TypedEvent(m_attrLists.getRightList()));
			}
		};
		
		m_attrLists.setRightButtonImage(PTEditWizard.IMAGEREGISTRY.get("right_arrow.gif"));
		m_attrLists.setLeftButtonImage(PTEditWizard.IMAGEREGISTRY.get("left_arrow.gif"));

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 0.0001;
		gbc.weightx = 0.0001;
		// gbc is reused from the label, so fields not reset here, such as widthHint, carry over.
		gbc.gridy++;
		gbc.heightHint = 150;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(15, 8, 1, 1);
		gbl.setConstraints(m_attrLists, gbc);
		
		// Empty composite in the row below whose 0.9 weighty absorbs the spare height.
		Composite spacer = new Composite(m_main, SWT.NONE);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 0.9;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(spacer, gbc);
	}

	public void updateData(TypedEvent e) {
		saveToModel();
		updateStatus();
	}
	
	private void saveToModel() {
		// A fresh list replaces the old one before adding, so the model holds just the right
		// list's entries, in their order.
		m_model.setAttributes(new ArrayList<PTAttribute>());
		ListViewer right = m_attrLists.getRightListViewer();
		for (int i=0; i<right.getList().getItems().length; i++) {
			m_model.addAttribute((PTAttribute) right.getElementAt(i));
		}
	}

	public void setVisible(boolean visible) {
		m_main.setVisible(visible);
		super.setVisible(visible);

		if (visible) {
			List<PTAttribute> attrList = m_modelHelper.getSortedEntityAttributes(
					m_model.getRecipientType(), "en");
			ListViewer left = m_attrLists.getLeftListViewer();
			// the chosen attributes stay off the available list
			m_attrLists.getLeftList().removeAll();
			for (int i=0, count=attrList.size(); i<count; i++) {
				if (!m_model.getAttributes().contains(attrList.get(i)))
					left.add(attrList.get(i));
			}
		}
	}
}
