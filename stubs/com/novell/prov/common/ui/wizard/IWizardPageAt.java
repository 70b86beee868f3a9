package com.novell.prov.common.ui.wizard;

/**
 * Stand-in for the maker's absent interface of wizard pages that {@link WizardDialogAt} tells when
 * they are shown and asks before they are left.
 */
public interface IWizardPageAt {

	/**
	 * Called each time the page has been shown.
	 */
	void onActivate();

	/**
	 * Called when Next is pressed on the page; false keeps the page.
	 */
	boolean onWizardNext();

	/**
	 * Called when Back is pressed on the page; false keeps the page.
	 */
	boolean onWizardBack();
}
