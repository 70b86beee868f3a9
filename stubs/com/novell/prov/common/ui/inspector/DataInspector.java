package com.novell.prov.common.ui.inspector;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the maker's absent data inspector: builds in its property pane a sheet of the
 * properties that a bag's description names, one row per {@code property} element (label, then a
 * text field or, for {@code type="boolean"}, a check box), filled from the bag's values. A text
 * change is handed to the bag when the field loses focus or Enter is pressed, a check box change at
 * once. The bag's {@link IPropertyBag#refreshPropertyPane()} calls {@link #regenerate()}, which shows
 * the changed values (and rebuilds the sheet when the bag's description changed).
 */
public class DataInspector {
	private PropertyPane m_pane;
	private IPropertyBag m_bag;
	private Composite m_sheet;
	private Element m_sheetRoot;

	public DataInspector() {
	}

	public void setPropertyPane(PropertyPane pane) {
		m_pane = pane;
	}

	/**
	 * Replaces the sheet in the pane with one for the bag.
	 */
	public void createPropertySheetFor(IPropertyBag bag) {
		m_bag = bag;
		if (m_sheet != null && !m_sheet.isDisposed())
			m_sheet.dispose();
		regenerate();
	}

	/**
	 * Shows the current bag's values, building its sheet anew when there is none or the bag's
	 * description changed.
	 */
	public void regenerate() {
		if (m_pane == null || m_pane.isDisposed() || m_bag == null)
			return;
		Element root = m_bag.getPropertyDescRoot();
		if (m_sheet != null && !m_sheet.isDisposed() && root == m_sheetRoot) {
			refresh();
			return;
		}
		if (m_sheet != null && !m_sheet.isDisposed())
			m_sheet.dispose();
		m_sheetRoot = root;
		m_sheet = new Composite(m_pane, SWT.NONE);
		m_sheet.setBackground(m_pane.getBackground());
		m_sheet.setLayout(new GridLayout(2, false));
		for (Node n = root == null ? null : root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"property".equals(n.getNodeName()))
				continue;
			Element p = (Element) n;
			String name = p.getAttribute("name");
			Label l = new Label(m_sheet, SWT.NONE);
			l.setBackground(m_sheet.getBackground());
			l.setText(p.hasAttribute("label") ? p.getAttribute("label") : name);
			Control c;
			if ("boolean".equals(p.getAttribute("type"))) {
				Button b = new Button(m_sheet, SWT.CHECK);
				b.setBackground(m_sheet.getBackground());
				b.addListener(SWT.Selection, e -> m_bag.setProperty(name, String.valueOf(b.getSelection())));
				c = b;
			} else {
				Text t = new Text(m_sheet, SWT.BORDER);
				t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				Runnable commit = () -> {
					if (!t.getText().equals(value(name)))
						m_bag.setProperty(name, t.getText());
				};
				t.addListener(SWT.FocusOut, e -> commit.run());
				t.addListener(SWT.DefaultSelection, e -> commit.run());
				c = t;
			}
			c.setData(name);
		}
		refresh();
		m_pane.layout(true, true);
	}

	private void refresh() {
		for (Control c : m_sheet.getChildren()) {
			if (c instanceof Button)
				((Button) c).setSelection("true".equals(value((String) c.getData())));
			else if (c instanceof Text && !((Text) c).getText().equals(value((String) c.getData())))
				((Text) c).setText(value((String) c.getData()));
		}
	}

	private String value(String name) {
		IPropertyMap<String, Object> props = m_bag.getProperties();
		return props == null ? "" : Objects.toString(props.get(name), "");
	}
}
