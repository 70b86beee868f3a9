/*
 * Extends the attribute picker so several attributes can be chosen: each selection passes to the
 * parent, then the picked item joins a running list shown as labels in a text area, and a Clear
 * button empties it. The constructor keeps the caller's list without copying it, so picks and
 * clears change that list. getResult returns the chosen keys joined by spaces.
 */
package com.novell.prov.prdedit;

import com.novell.prov.common.util.KeyLabelPair;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MultiAttPickerDlg extends AttributePickerDlg {

	private Text m_textArea;

	private String m_textAreaHeading;

	private Button m_btnClear;

	private String m_initialValue;

	private ArrayList<KeyLabelPair> m_selectedItems;
	
	public MultiAttPickerDlg(Shell shell, List<? extends KeyLabelPair> items, String title, String subTitle, String listHeading, String textAreaHeading, ArrayList<KeyLabelPair> initialSelectedItems) {
		super(shell, items, title, subTitle, listHeading);
		m_textAreaHeading = textAreaHeading;		
		m_selectedItems = initialSelectedItems;
		// Computed before any controls exist so createControls can fill the text area; a null list
		// throws here.
		m_initialValue = concatenateSelectedItems(true);
	}

	@Override
	protected void createControls(Composite parent) {
		Label lblTextArea = new Label(m_panel, SWT.NONE);
		lblTextArea.setText(m_textAreaHeading);
		// m_gbc is shared layout state: each widget takes its current values at setConstraints,
		// and whatever remains is what super.createControls finds on entry.
		m_gbl.setConstraints(lblTextArea, m_gbc);

		m_textArea = new Text(m_panel, SWT.BORDER | SWT.MULTI);
		m_textArea.setText(m_initialValue);
		m_gbc.weighty = 0.7;
		m_gbc.insets = new Insets(5, 8, 1, 8);
		m_gbc.fill = GridBagConstraints.BOTH;
		m_gbc.gridy++;
		m_gbl.setConstraints(m_textArea, m_gbc);
		
		m_btnClear = new Button(m_panel, SWT.PUSH);
		m_btnClear.setText("Clear");
		m_btnClear.addSelectionListener(this);
		m_gbc.fill = GridBagConstraints.NONE;
		// Same row as the text area, one column right; the tiny weightx leaves nearly all extra
		// width to the text area.
		m_gbc.gridx = 1;
		m_gbc.weightx = 0.0001;
		m_gbl.setConstraints(m_btnClear, m_gbc);

		m_gbc.insets = new Insets(10, 8, 1, 8);
		m_gbc.gridx = 0;
		m_gbc.weightx = 0.5;
		m_gbc.gridwidth = 2;
		m_gbc.fill = GridBagConstraints.BOTH;

		super.createControls(parent);
	}

	/**
	 * Empty override, so a double-click does nothing in this dialog.
	 */
	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (m_btnClear.equals(e.getSource())) {
			m_selectedItems.clear();
			m_textArea.setText("");
		} else {
			// m_selectedItem is read only after the parent's handler returns.
			super.widgetSelected(e);
			appendSelectedItem();
		}
	}
	
	private void appendSelectedItem() {
		// A repeated pick moves to the end rather than appearing twice: picking A, B, then A
		// leaves B, A.
		if (m_selectedItems.contains(m_selectedItem)) {
			m_selectedItems.remove(m_selectedItem);
		}
		m_selectedItems.add(m_selectedItem);
		
		m_textArea.setText(concatenateSelectedItems(true));
	}
	
	private String concatenateSelectedItems(boolean useDisplayLabel) {
		StringBuffer buffer = new StringBuffer();
		for (KeyLabelPair pair : m_selectedItems) {
			buffer.append(useDisplayLabel ? pair.toString() : pair.getKey());
			buffer.append(" ");
		}
		// trim drops the trailing space; an empty list gives "", and keys cn and sn give "cn sn".
		return buffer.toString().trim();
	}

	public String getResult() {
		return concatenateSelectedItems(false);
	}
	
	protected void okPressed() {
		// No picked attribute counts as no selection, whatever is typed; the dialog stays open.
		if (m_selectedItems.isEmpty()) {
			String[] buttons = new String[] { "OK" };
			MessageDialog md = new MessageDialog(getShell(), "Select attribute(s)", null, "Please select one or more attributes.", MessageDialog.ERROR, buttons, 0);
			md.open();
			return;
		}
		super.okPressed();
	}
}
