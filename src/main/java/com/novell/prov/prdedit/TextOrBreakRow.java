/*
 * Holds the widgets and DOM elements of one row in a field table and applies visibility, focus,
 * bounds, background and disposal to them as a unit. A line-break row uses only m_displayName; no
 * method touches its other widgets, so they may be left unset. A normal row has a name field, an
 * id field, a control-type combo and a hide button.
 */
package com.novell.prov.prdedit;

import com.novell.prov.common.util.KeyLabelPair;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

/**
 * Controls of one row in a table of fields, or a line break.
 */
class TextOrBreakRow {
	
	/**
	 * When true, every method works on m_displayName alone.
	 */
	boolean m_isLineBreak = false;
	
	Text m_displayName;
	
	// Designer identifier of the row
	String m_designerID;
	
	Text m_id;
	
	// Elements are KeyLabelPairs; the key is the control UI type
	ComboViewer m_controlType;
	
	Button m_hide;
	
	Element m_fieldElement;
	Element m_bindingElement;
	
	public boolean hasFocus() {
		if (m_isLineBreak) {
			return m_displayName.isFocusControl();
		}
		
		if (m_displayName.isFocusControl() || m_id.isFocusControl() ||
		    m_controlType.getCombo().isFocusControl() || m_hide.isFocusControl()) {
			return true;
		}
		
		return false;
	}
	
	public void setVisible(boolean b) {
		if (m_isLineBreak) {
			m_displayName.setVisible(b);
		} else {
			m_displayName.setVisible(b);
			m_id.setVisible(b);
			m_controlType.getCombo().setVisible(b);
			m_hide.setVisible(b);
		}
	}
	
	public boolean isVisible() {
		return m_displayName.getVisible();
	}
	
	public Rectangle getBounds() {
		Rectangle r = m_displayName.getBounds();
		if (!m_isLineBreak) {
			// Stretches the width from the name field's left edge to the hide button's right edge;
			// e.g. a name at x 10 and a button at x 200 with width 20 give width 210.
			r.width = m_hide.getBounds().x - r.x + m_hide.getBounds().width;
		}

		return r;
	}
	
	public void setBackground(Color color) {
		if (m_isLineBreak) {
			m_displayName.setBackground(color);
		} else {
			// Normal rows color only the hide button; the text fields keep their own background.
			m_hide.setBackground(color);
		}
	}
	
	public void dispose() {
		if (m_isLineBreak) {
			m_displayName.dispose();
		} else {
			m_displayName.dispose();
			m_id.dispose();
			m_controlType.getCombo().dispose();
			m_hide.dispose();
		}
	}
	
	public Control getFocusControl() {
		// Returns null unless the row is visible and one of its controls holds focus; the checks
		// below then fall back to the name field.
		if (!isVisible() || !hasFocus()) {
			return null;
		}

		if (m_isLineBreak) {
			return m_displayName;
		}

		if (m_id.isFocusControl()) {
			return m_id;
		}

		if (m_controlType.getCombo().isFocusControl()) {
			return m_controlType.getCombo();
		}

		if (m_hide.isFocusControl()) {
			return m_hide;
		}

		return m_displayName;
	}
	
	String getControlUIType() {
		if (m_isLineBreak) {
			return "LineBreak";
		}

		// Requires a selected item; the result is the key of the selected KeyLabelPair.
		int idx = m_controlType.getCombo().getSelectionIndex();
		KeyLabelPair pair = (KeyLabelPair) m_controlType.getElementAt(idx);
		return pair.getKey();
	}
}
