package com.novell.prov.common.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for the maker's absent two-value input dialog: two labelled text fields filled with the
 * initial values. OK gives both texts through {@link #getValue()}, cancelling gives null. When a
 * validator is given, OK is enabled only while it accepts both texts, and its message is shown.
 */
public class TwoInputDialog extends Dialog {

	private String m_title;
	private String[] m_labels;
	private String[] m_values;
	private IInputValidator m_validator;
	private String[] m_result;
	private Text[] m_texts = new Text[2];
	private Label m_error;

	/**
	 * @param initialValues the two texts to start with
	 * @param validator checks each text, or null for none
	 */
	public TwoInputDialog(Shell parentShell, String title, String label1, String label2, String[] initialValues,
			IInputValidator validator) {
		super(parentShell);
		m_title = title;
		m_labels = new String[] {label1, label2};
		m_values = initialValues;
		m_validator = validator;
	}

	/**
	 * Returns the two texts as they were when OK was pressed, or null when the dialog was cancelled.
	 */
	public String[] getValue() {
		return m_result;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(m_title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		for (int i = 0; i < 2; i++) {
			new Label(area, SWT.NONE).setText(m_labels[i]);
			m_texts[i] = new Text(area, SWT.SINGLE | SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.ENTRY_FIELD_WIDTH);
			m_texts[i].setLayoutData(data);
			m_texts[i].setText(m_values[i]);
			m_texts[i].addModifyListener(e -> validate());
		}
		m_error = new Label(area, SWT.WRAP);
		m_error.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return area;
	}

	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		m_texts[0].setFocus();
		validate();
		return contents;
	}

	protected void okPressed() {
		m_result = new String[] {m_texts[0].getText(), m_texts[1].getText()};
		super.okPressed();
	}

	/**
	 * Shows the validator's first complaint and enables OK only when there is none.
	 */
	private void validate() {
		String message = null;
		for (int i = 0; m_validator != null && message == null && i < 2; i++) {
			message = m_validator.isValid(m_texts[i].getText());
		}
		m_error.setText(message == null ? "" : message);
		getButton(OK).setEnabled(message == null);
	}
}
