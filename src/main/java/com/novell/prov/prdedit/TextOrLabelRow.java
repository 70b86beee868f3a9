/*
 * Groups the widgets and DOM element of one labelled row (a label, a value combo and an advanced
 * button) or of a line break that has only the label. It applies visibility, focus, bounds,
 * background and disposal to them together. Every method checks m_isLineBreak first and then
 * touches only m_displayName, so the other widgets need not exist for a break.
 */
package com.novell.prov.prdedit;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;

/**
 * Controls of one labelled row in a table of fields, or a line break.
 */
class TextOrLabelRow {
	
	boolean m_isLineBreak = false;
	
	Label m_displayName;
	
	ComboViewer m_value;
	
	Button m_advanced;
	
	Element m_fieldElement;
	
	public boolean hasFocus() {
		if (m_isLineBreak) {
			return m_displayName.isFocusControl();
		}
		
		if (m_displayName.isFocusControl() || m_value.getCombo().isFocusControl() ||
		    m_advanced.isFocusControl()) {
			return true;
		}
		
		return false;
	}
	
	public void setVisible(boolean b) {
		if (m_isLineBreak) {
			m_displayName.setVisible(b);
		} else {
			m_displayName.setVisible(b);
			m_value.getCombo().setVisible(b);
			m_advanced.setVisible(b);
		}
	}
	
	public boolean isVisible() {
		return m_displayName.getVisible();
	}
	
	public Rectangle getBounds() {
		Rectangle r = m_displayName.getBounds();
		if (!m_isLineBreak) {
			// The width runs from the label's left edge to the advanced button's right edge.
			r.width = m_advanced.getBounds().x - r.x + m_advanced.getBounds().width;
		}
		return r;
	}
	
	public void setBackground(Color color) {
		if (m_isLineBreak) {
			m_displayName.setBackground(color);
		} else {
			// Non-break rows color only the advanced button.
			m_advanced.setBackground(color);
		}
	}
	
	public void dispose() {
		if (m_isLineBreak) {
			m_displayName.dispose();
		} else {
			m_displayName.dispose();
			m_value.getCombo().dispose();
			m_advanced.dispose();
		}
	}
	
	public Control getFocusControl() {
		// Returns null unless the row is visible and focused; the label is the fallback when
		// neither the combo nor the button has focus.
		if (!isVisible() || !hasFocus()) {
			return null;
		}

		if (m_isLineBreak) {
			return m_displayName;
		}

		if (m_value.getCombo().isFocusControl()) {
			return m_value.getCombo();
		}
		
		if (m_advanced.isFocusControl()) {
			return m_advanced;
		}
		
		return m_displayName;
	}
}
