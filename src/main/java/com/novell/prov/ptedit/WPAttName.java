/*
 * Wizard page whose control is an empty composite with a grid-bag layout and no widgets.
 * updateData does nothing, and setVisible only shows or hides the composite along with the base
 * page.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.ui.layout.GridBagLayout;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;

class WPAttName extends PTWizardPage {
	private Composite m_main;

	public WPAttName(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {

		initializeDialogUnits(parent);
		m_main = new Composite(parent, SWT.NONE);

		setControl(m_main);

		GridBagLayout gbl = new GridBagLayout();
		m_main.setLayout(gbl);
	}

	public void updateData(TypedEvent e) {
	}

	public void setVisible(boolean visible) {
		// m_main is created in createControl, so this must not run before it.
		m_main.setVisible(visible);
		super.setVisible(visible);

		if (visible) {
			;
		}
	}
}
