package com.novell.prov.common.ui.localization.dialogs;

import com.novell.prov.common.ui.localization.ILocalizedItem;
import com.novell.prov.common.ui.localization.LocalizedItem;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the maker's absent localization dialog: a table of the items, one row each, with the
 * item's text and a column per supported locale holding its label in that language. A cell edit is
 * written into the document at once through {@link LocalizedItem#setLabel}; the caller keeps or
 * reverts the edits by the result of {@link #open()} (0 for OK).
 */
public class LocalizeObjectDialog extends TitleAreaDialog {

	/**
	 * Locale code (the xml:lang value) to the name shown as column title.
	 */
	private Map<String, String> m_locales;
	private List<ILocalizedItem> m_items;

	/**
	 * The order of the children of the document's root, for labels added there.
	 */
	private String[] m_ordering;
	private String m_title;
	private String m_subTitle;

	/**
	 * When set, the labels are only shown.
	 */
	private boolean m_readOnly;

	public LocalizeObjectDialog(Shell parentShell, Map<String, String> locales, List<ILocalizedItem> items,
			String[] ordering, String title, String subTitle, boolean readOnly) {
		super(parentShell);
		m_locales = locales;
		m_items = items;
		m_ordering = ordering;
		m_title = title;
		m_subTitle = subTitle;
		m_readOnly = readOnly;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(m_title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(m_title);
		setMessage(m_subTitle);
		TableViewer viewer = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 250;
		viewer.getTable().setLayoutData(data);
		viewer.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setWidth(220);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((LocalizedItem) element).getText();
			}
		});
		for (Map.Entry<String, String> locale : m_locales.entrySet()) {
			String lang = locale.getKey();
			CellEditor editor = new TextCellEditor(viewer.getTable());
			column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(locale.getValue());
			column.getColumn().setWidth(160);
			column.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					return ((LocalizedItem) element).getLabel(lang);
				}
			});
			column.setEditingSupport(new EditingSupport(viewer) {
				protected boolean canEdit(Object element) {
					return !m_readOnly;
				}

				protected CellEditor getCellEditor(Object element) {
					return editor;
				}

				protected Object getValue(Object element) {
					return ((LocalizedItem) element).getLabel(lang);
				}

				protected void setValue(Object element, Object value) {
					((LocalizedItem) element).setLabel(lang, (String) value, m_ordering);
					viewer.update(element, null);
				}
			});
		}
		viewer.setInput(m_items);
		return area;
	}
}
