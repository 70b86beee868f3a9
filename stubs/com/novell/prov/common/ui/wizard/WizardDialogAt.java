package com.novell.prov.common.ui.wizard;

import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the maker's absent wizard dialog: a WizardDialog that calls
 * {@link IWizardPageAt#onActivate} on a page each time it has been shown, and lets such a page refuse
 * Next and Back through {@link IWizardPageAt#onWizardNext} and {@link IWizardPageAt#onWizardBack}.
 */
public class WizardDialogAt extends WizardDialog {

	public WizardDialogAt(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	protected void nextPressed() {
		if (!(getCurrentPage() instanceof IWizardPageAt) || ((IWizardPageAt) getCurrentPage()).onWizardNext()) {
			super.nextPressed();
		}
	}

	protected void backPressed() {
		if (!(getCurrentPage() instanceof IWizardPageAt) || ((IWizardPageAt) getCurrentPage()).onWizardBack()) {
			super.backPressed();
		}
	}

	/**
	 * The dialog fires this once a page, the starting one included, is shown.
	 */
	protected void firePageChanged(PageChangedEvent event) {
		super.firePageChanged(event);
		if (event.getSelectedPage() instanceof IWizardPageAt) {
			((IWizardPageAt) event.getSelectedPage()).onActivate();
		}
	}
}
