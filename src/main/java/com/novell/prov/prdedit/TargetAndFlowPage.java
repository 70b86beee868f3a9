/*
 * Wizard page with three read-only drop-downs (category, target and flow) whose items are
 * KeyLabelPairs taken from an IDirectoryDigest. createControl builds the widgets and, if a digest
 * has already arrived through setDigest, fills the category list. setDigest then triggers
 * updateCombosForCategory, which reloads the targets for the chosen category and all flows. It
 * reselects either the pending start values from setTarget and setFlow or the previous selection,
 * matched by key. Each selection change calls updateStatus, which reports an error only while
 * neither a target nor a flow is selected; getTarget and getFlow return the selected keys.
 */
package com.novell.prov.prdedit;

import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.ui.wizard.StatusInfo;
import com.novell.prov.common.ui.wizard.WizardUtils;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.digest.IDirectoryDigest;

import java.awt.Insets;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

class TargetAndFlowPage extends WizardPage implements ModifyListener, SelectionListener {
	private Composite m_main;
	/**
	 * Filled once from the digest; its selection decides which targets m_target lists.
	 */
	private ComboViewer m_category;
	private ComboViewer m_target;
	private ComboViewer m_flow;

	// Start values to select once the combos are filled
	private String m_setTarget;
	private String m_setFlow;

	private IDirectoryDigest m_digest;
	/**
	 * Set once the category list is filled, so later setDigest calls return at once instead of
	 * adding the category entries a second time.
	 */
	private boolean m_hasSetDigest = false;

	/**
	 * Constructor for TargetAndFlowPage.
	 * 
	 * @param pageName
	 */
	public TargetAndFlowPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(ModifyEvent)
	 */
	public void modifyText(ModifyEvent e) {
		updateStatus();
	}

	/**
	 * Only a change in the category combo refills target and flow; a selection in target or flow
	 * just revalidates the page.
	 */
	public void widgetSelected(SelectionEvent e) {
		try {
			if (e.getSource() == m_category.getCombo()) {
				updateCombosForCategory();
			}
			updateStatus();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		updateStatus();
	}

	void setDigest(IDirectoryDigest digest) {
		if (m_hasSetDigest) {
			return;
		}
		m_digest = digest;

		// Before createControl has run the combos do not exist, so the digest is only stored and
		// the flag stays false. createControl calls setDigest again with it, and that call fills
		// the list. The dialog's addPages calls this before the page's controls are built.
		if (m_category == null) {
			return;
		}

		// The first two entries are fixed: any category, then the uncategorized key labelled
		// NO_CAT; the digest's category names follow them.
		m_category.add(new KeyLabelPair(IPRDConstants.ANY_CAT, IPRDConstants.ANY_CAT));
		m_category.add(new KeyLabelPair(IDirectoryDigest.UNCAT_KEY, IPRDConstants.NO_CAT));
		// Preselects the entry at ANY_CAT_INDEX, which updateCombosForCategory checks to load all
		// resources instead of one category's targets.
		m_category.getCombo().select(IPRDConstants.ANY_CAT_INDEX);

		List<KeyLabelPair> cats = m_digest.getDirModelHelper().getCategoryNames(null);
		for (int i = 0, ii = cats.size(); i < ii; i++) {
			m_category.add(cats.get(i));
		}

		m_hasSetDigest = true;

		// Fills target and flow for the preselected category, applying any start values from
		// setTarget and setFlow.
		updateCombosForCategory();
	}

	/** Changes contents of drop downs based on an action by the user; must set correct
	 * default selection based on current values.
	 */
	private void updateCombosForCategory() {
		try {
			// Flows do not depend on the category and are reloaded in full on every call.
			List<KeyLabelPair> flows = m_digest.getNamePairs("srvprvWorkflow");
			List<KeyLabelPair> targets;
			if (m_category.getCombo().getSelectionIndex() == IPRDConstants.ANY_CAT_INDEX)
			{
				targets = m_digest.getNamePairs("srvprvResource");
			} else { // a category is selected
				int idx = m_category.getCombo().getSelectionIndex();
				KeyLabelPair categoryPair = (KeyLabelPair) m_category.getElementAt(idx);
				// Every other entry, including the uncategorized one, looks up its targets by the
				// pair's key.
				targets = m_digest.getTargetsForCat(categoryPair.getKey());
			}

			// get value currently set, so we can set that again by its key, and it is selected after
			// any adds are made; start values passed in take its place
			if (m_setTarget == null)
				m_setTarget = getTarget();
			if (m_setFlow == null)
				m_setFlow = getFlow();

			// clear and re-add based on the category
			m_target.getCombo().removeAll();
			// A null target list leaves the target combo empty, so getTarget returns null until
			// another category is chosen.
			if (targets != null) {
				m_target.add(targets.toArray());
			}

			m_flow.getCombo().removeAll();
			m_flow.add(flows.toArray());

			// used when passing in start values
			if (m_setFlow != null) {
				// Selects by key rather than by index because the item order changes with the
				// category. With no match nothing is selected, and if several items share the key
				// the last one stays selected.
				for (int i = 0, ii = m_flow.getCombo().getItemCount(); i < ii; i++) {
					if (((KeyLabelPair) m_flow.getElementAt(i)).getKey().equals(m_setFlow)) {
						m_flow.getCombo().select(i);
					}
				}

				// Cleared after each fill, so later category changes keep the user's choice
				// instead of reselecting the start value.
				m_setFlow = null;
			}

			// used when passing in start values
			if (m_setTarget != null) {
				for (int i = 0, ii = m_target.getCombo().getItemCount(); i < ii; i++) {
					if (((KeyLabelPair) m_target.getElementAt(i)).getKey().equals(m_setTarget)) {
						m_target.getCombo().select(i);
					}
				}

				m_setTarget = null;
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, leaving the combos as far as they got filled.
			e.printStackTrace();
		}
	}

	/**
	 * Ensures that either target and/or flow are set.
	 */
	private void updateStatus() {
		IStatus status = null;
		// Example: a selected target with an empty flow gives OK, and both empty gives ERROR with
		// the no-target-or-flow message.
		if (getTarget() == null) {
			if (getFlow() == null) {
				status = new StatusInfo(IStatus.ERROR, PRDEditRsrc.prdtargetflow_notargetorflow);
			}
		}

		if (status == null) {
			status = StatusInfo.OK_STATUS;
		}

		WizardUtils.updateStatus(status, this);
	}

	String getFlow() {
		// Index -1 means the combo has no selection, as after a refill in which the earlier key
		// was missing.
		if (m_flow.getCombo().getSelectionIndex() == -1) {
			return null;
		}

		int idx = m_flow.getCombo().getSelectionIndex();
		KeyLabelPair pair = (KeyLabelPair) m_flow.getElementAt(idx);
		return pair.getKey();
	}

	String getTarget() {
		if (m_target.getCombo().getSelectionIndex() == -1) {
			return null;
		}

		int idx = m_target.getCombo().getSelectionIndex();
		KeyLabelPair pair = (KeyLabelPair) m_target.getElementAt(idx);
		return pair.getKey();
	}

	/** Needed if user wants to edit start PRD, to select start values. */
	void setFlow(String flow) {
		// A null start value is ignored, so it never clears one already pending; the next
		// updateCombosForCategory applies the value and clears it.
		if (flow == null) {
			return;
		}

		m_setFlow = flow;
	}

	void setTarget(String target) {
		if (target == null) {
			return;
		}

		m_setTarget = target;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		m_main = new Composite(parent, SWT.NONE); // Composite wrapping wizard page
		setControl(m_main);

		GridBagLayout gbl = new GridBagLayout();
		m_main.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// These tiny weights, shared by every row but the last, keep the label and combo rows near
		// their preferred size; the spacer row gets weighty 0.9 and takes the remaining space.
		gbc.weighty = .0001d;
		gbc.weightx = .0001d;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		// These insets are never changed afterwards, so every cell gets them.
		gbc.insets = new Insets(15, 10, 1, 10);

		Label categoryLbl = new Label(m_main, SWT.NONE);
		categoryLbl.setText(PRDEditRsrc.prdtargetflow_category);
		gbl.setConstraints(categoryLbl, gbc);

		m_category = new ComboViewer(m_main, SWT.DROP_DOWN | SWT.READ_ONLY);
		m_category.getCombo().addSelectionListener(this);
		gbc.gridx = 1;
		gbl.setConstraints(m_category.getCombo(), gbc);

		Label separator = new Label(m_main, SWT.HORIZONTAL | SWT.SEPARATOR);
		gbc.gridy++;
		gbc.gridx = 0;
		// REMAINDER lets the separator span the whole row beneath the category controls.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(separator, gbc);

		Label targetLabel = new Label(m_main, SWT.NONE);
		targetLabel.setText(PRDEditRsrc.prdtargetflow_target);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbl.setConstraints(targetLabel, gbc);

		m_target = new ComboViewer(m_main, SWT.DROP_DOWN | SWT.READ_ONLY);
		m_target.getCombo().addSelectionListener(this);
		gbc.gridx = 1;
		gbl.setConstraints(m_target.getCombo(), gbc);

		Label flowLabel = new Label(m_main, SWT.NONE);
		flowLabel.setText(PRDEditRsrc.prdtargetflow_flow);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbl.setConstraints(flowLabel, gbc);

		m_flow = new ComboViewer(m_main, SWT.DROP_DOWN | SWT.READ_ONLY);
		m_flow.getCombo().addSelectionListener(this);
		gbc.gridx = 1;
		gbl.setConstraints(m_flow.getCombo(), gbc);

		// for eating up space
		Composite spacer = new Composite(m_main, SWT.NONE);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 00.9d;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(spacer, gbc);

		// Covers the case where setDigest ran before the controls existed and only stored the
		// digest.
		if (m_digest != null) {
			setDigest(m_digest);
		}

		// Runs once so the page shows its error state before any selection is made.
		updateStatus();

		PlatformUI.getWorkbench().getHelpSystem().
			setHelp(m_main, "com.novell.prov.edit.doc.prov_prd_wizard_targetandflow");
	}

	@Override
	public void setVisible(boolean b) {
		// Sets the wrapping composite's visibility as well, before the standard page handling.
		m_main.setVisible(b);
		super.setVisible(b);
	}
}
