package com.novell.prov.prdedit;

import com.novell.core.util.NLS;
import com.novell.prov.edit.digest.IDirectoryDigest;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for choosing the target and flow of a PRD.
 */
public class TargetAndFlowDialog extends Wizard {
	private ISelection m_selection;
	private TargetAndFlowPage m_targetAndFlowPage;
	private IDirectoryDigest m_digest;
	private String m_request;

	private String m_target;
	private String m_flow;

	/**
	 * These are the values passed in through setTarget and setFlow. performFinish compares the
	 * final selection against them.
	 */
	private String m_origTarget;
	private String m_origFlow;

	/**
	 * Constructor for TargetAndFlowDialog.
	 */
	public TargetAndFlowDialog(IDirectoryDigest digest, String request) {
		setWindowTitle(PRDEditRsrc.prdtargetflow_title_new);
		m_digest = digest;
		m_request = request;
		// The page is created here so that setTarget and setFlow can forward start values before
		// addPages runs.
		m_targetAndFlowPage = new TargetAndFlowPage("PageTargetAndFLow", PRDEditRsrc.prdtargetflow_subtitle, null);
	}

	String getTarget() {
		return m_target;
	}

	String getFlow() {
		return m_flow;
	}

	void setTarget(String target) {
		m_targetAndFlowPage.setTarget(target);
		m_origTarget = target;
	}

	void setFlow(String flow) {
		m_targetAndFlowPage.setFlow(flow);
		m_origFlow = flow;
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#needsPreviousAndNextButtons()
	 */
	public boolean needsPreviousAndNextButtons() {
		return false;
	}

	public void addPages() {
		m_targetAndFlowPage.setDigest(m_digest);
		addPage(m_targetAndFlowPage);
	}

	/** @return true only if a target or flow is selected.
	 */
	public boolean canFinish() {
		// This is the same rule the page's status check uses: a target or a flow alone is enough.
		if (m_targetAndFlowPage.getFlow() == null && m_targetAndFlowPage.getTarget() == null) {
			return false;
		}

		return true;
	}

	/**
	 * Shows a message dialog if there was a previous value selected which is no longer the same value
	 * @return true if continue, false if cancel.
	 */
	public boolean performFinish() {
		try {
			m_target = m_targetAndFlowPage.getTarget();
			m_flow = m_targetAndFlowPage.getFlow();

			// A null on either side counts as unchanged. When nothing changed, both results are
			// cleared, so callers read null as "keep the current values".
			if ((m_target == null || m_target.equals(m_origTarget))
					&& (m_flow == null || m_flow.equals(m_origFlow))) {
				// either could be null if it hasn't changed - but don't do
				// this if both have changed 
				m_target = null;
				m_flow = null;
				return true;
			}

			MessageDialog dialog = new MessageDialog(getShell(),
					PRDEditRsrc.prd_changetargetorflow_title, null, NLS
							.bind(PRDEditRsrc.prd_changetargetorflow, m_request),
					MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL }, 0);
			// Button 0 is Yes and also the default. No, or closing the dialog, cancels the finish
			// and clears both results.
			if (dialog.open() == 0) // accepted
			{
				return true;
			}
			m_target = null;
			m_flow = null;
			return false;
		} catch (Exception ex) {
			// After an exception, m_target and m_flow keep whatever had already been read from the
			// page.
			ex.printStackTrace();
		}

		// on error, don't stop user
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		m_selection = selection;
	}
}
