package com.novell.prov.pal.ui.util;

/**
 * Stand-in for the maker's answer to a deletion confirmation.
 */
public class DeletionConfirmationResult {

	private final boolean m_delete;
	private final boolean m_undeploy;

	public DeletionConfirmationResult(boolean delete, boolean undeploy) {
		m_delete = delete;
		m_undeploy = undeploy;
	}

	/**
	 * True when the user confirmed the deletion.
	 */
	public boolean delete() {
		return m_delete;
	}

	/**
	 * True when the user also asked to remove the object from the directory.
	 */
	public boolean undeploy() {
		return m_undeploy;
	}
}
