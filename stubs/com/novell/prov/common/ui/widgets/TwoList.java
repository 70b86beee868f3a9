package com.novell.prov.common.ui.widgets;

import com.novell.prov.common.ui.layout.GridBagConstraints;
import com.novell.prov.common.ui.layout.GridBagLayout;
import com.novell.prov.common.util.KeyLabelPair;

import java.awt.Insets;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Stand-in for the maker's absent two-list widget: an available (left) and a selected (right) list,
 * each under its title, with a column of buttons between them. The right-arrow button moves the item
 * selected in the left list to the right list (direction 0), the left-arrow button moves it back
 * (direction 1); a move is first offered to {@link #veto} and then reported to {@link #listChanged}.
 * The moved item ends up last in the other list and selected there.
 */
public class TwoList extends Composite {

	private ListViewer m_left;
	private ListViewer m_right;
	private Button m_rightButton;
	private Button m_leftButton;

	/**
	 * The controls of the button column, top to bottom.
	 */
	private ArrayList<Control> m_buttons = new ArrayList<Control>();

	private GridBagLayout m_layout = new GridBagLayout();

	public TwoList(Composite parent, int style, String leftTitle, String rightTitle) {
		super(parent, style);
		setLayout(m_layout);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 3, 0);
		Label title = new Label(this, SWT.NONE);
		title.setText(leftTitle);
		m_layout.setConstraints(title, gbc);
		title = new Label(this, SWT.NONE);
		title.setText(rightTitle);
		gbc.gridx = 2;
		m_layout.setConstraints(title, gbc);

		m_left = new ListViewer(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		m_right = new ListViewer(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridy = 1;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridx = 0;
		m_layout.setConstraints(m_left.getControl(), gbc);
		gbc.gridx = 2;
		m_layout.setConstraints(m_right.getControl(), gbc);

		m_rightButton = new Button(this, SWT.PUSH);
		m_rightButton.setText(">");
		m_rightButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> move(m_left, m_right, 0)));
		m_leftButton = new Button(this, SWT.PUSH);
		m_leftButton.setText("<");
		m_leftButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> move(m_right, m_left, 1)));
		m_buttons.add(m_rightButton);
		m_buttons.add(m_leftButton);
		placeButtons();
	}

	public ListViewer getLeftListViewer() {
		return m_left;
	}

	public ListViewer getRightListViewer() {
		return m_right;
	}

	public List getLeftList() {
		return m_left.getList();
	}

	public List getRightList() {
		return m_right.getList();
	}

	/**
	 * Shows the image on the button that moves to the left list (its "&lt;" text when null).
	 */
	public void setLeftButtonImage(Image image) {
		m_leftButton.setImage(image);
		m_leftButton.setText(image == null ? "<" : "");
	}

	/**
	 * Shows the image on the button that moves to the right list (its "&gt;" text when null).
	 */
	public void setRightButtonImage(Image image) {
		m_rightButton.setImage(image);
		m_rightButton.setText(image == null ? ">" : "");
	}

	/**
	 * Puts a control made with this widget as parent into the button column, at the index (0 = top).
	 */
	public void addButton(Control control, int index) {
		m_buttons.add(index, control);
		placeButtons();
		layout(true);
	}

	/**
	 * Moves an item without asking veto: direction 0 from the left to the right list, 1 back. The item
	 * is an element of the list or the key of a KeyLabelPair element; one found in neither way is not
	 * moved. listChanged is called only when notify is set.
	 */
	public void shift(int direction, Object item, boolean notify) {
		ListViewer source = direction == 0 ? m_left : m_right;
		for (int i = 0; i < source.getList().getItemCount(); i++) {
			Object element = source.getElementAt(i);
			if (element.equals(item) || (element instanceof KeyLabelPair && ((KeyLabelPair) element).getKey().equals(item))) {
				transfer(source, direction == 0 ? m_right : m_left, element);
				if (notify) {
					listChanged(direction, element);
				}
				return;
			}
		}
	}

	/**
	 * Called after the user moved an item: direction 0 into the right list, 1 into the left list.
	 */
	protected void listChanged(int direction, Object item) {
	}

	/**
	 * Called before the user moves the item selected in source; returning true stops the move.
	 */
	protected boolean veto(ListViewer source, ListViewer target) {
		return false;
	}

	/**
	 * Moves the item selected in source unless vetoed, and reports the move.
	 */
	private void move(ListViewer source, ListViewer target, int direction) {
		Object item = source.getStructuredSelection().getFirstElement();
		if (item == null || veto(source, target)) {
			return;
		}
		transfer(source, target, item);
		listChanged(direction, item);
	}

	private void transfer(ListViewer source, ListViewer target, Object item) {
		source.remove(item);
		target.add(item);
		target.setSelection(new StructuredSelection(item), true);
	}

	/**
	 * Gives the controls of the button column their rows, one under the other from row 1.
	 */
	private void placeButtons() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 8, 5, 8);
		for (int i = 0; i < m_buttons.size(); i++) {
			gbc.gridy = 1 + i;
			m_layout.setConstraints(m_buttons.get(i), gbc);
		}
	}
}
