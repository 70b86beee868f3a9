package com.novell.prov.common.ui.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the maker's absent wizard status: a changeable Status of this plug-in, OK or an error
 * with its message, that {@link WizardUtils#updateStatus} shows on a page.
 */
public class StatusInfo extends Status {

	/**
	 * An OK status.
	 */
	public static final IStatus OK_STATUS = new StatusInfo();

	/**
	 * An OK status.
	 */
	public StatusInfo() {
		this(OK, "");
	}

	/**
	 * A status of an IStatus severity with its message.
	 */
	public StatusInfo(int severity, String message) {
		super(severity, "com.novell.prov.edit", message);
	}

	/**
	 * Makes this status OK, without message.
	 */
	public void setOK() {
		setSeverity(OK);
		setMessage("");
	}

	/**
	 * Makes this status an error with the message.
	 */
	public void setError(String message) {
		setSeverity(ERROR);
		setMessage(message);
	}
}
