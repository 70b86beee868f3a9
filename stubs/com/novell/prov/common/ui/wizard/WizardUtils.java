package com.novell.prov.common.ui.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Stand-in for the maker's absent wizard helpers: shows a status on a wizard page.
 */
public class WizardUtils {

	/**
	 * Shows a status on a page: an error as its error message with the page incomplete, a warning or
	 * information as its message, OK as no message; the page is complete unless the status is an error.
	 * Then the container's buttons are updated, as pages whose isPageComplete is computed also count.
	 */
	public static void updateStatus(IStatus status, WizardPage page) {
		if (status.matches(IStatus.ERROR)) {
			page.setMessage(null);
			page.setErrorMessage(status.getMessage());
		}
		else {
			page.setErrorMessage(null);
			page.setMessage(status.isOK() ? null : status.getMessage(),
					status.matches(IStatus.WARNING) ? IMessageProvider.WARNING : IMessageProvider.INFORMATION);
		}
		page.setPageComplete(!status.matches(IStatus.ERROR));
		IWizardContainer container = page.getWizard() != null ? page.getWizard().getContainer() : null;
		if (container != null && container.getCurrentPage() != null) {
			container.updateButtons();
		}
	}
}
