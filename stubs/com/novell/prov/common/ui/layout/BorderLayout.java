package com.novell.prov.common.ui.layout;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Stand-in for the maker's absent border layout: an SWT layout placing children by AWT's
 * BorderLayout rules for the west, east and center positions. The west and east children keep their
 * preferred widths at the left and right edges, the center child takes the width between them, and
 * all three take the full height. Children not added to a position are not placed.
 */
public class BorderLayout extends Layout {

	public static final String WEST = "West";
	public static final String EAST = "East";
	public static final String CENTER = "Center";

	/**
	 * The child at each position.
	 */
	private Map<String, Control> m_children = new HashMap<String, Control>();

	public BorderLayout() {
	}

	/**
	 * Puts a child at a position (WEST, EAST or CENTER), in place of the one there before.
	 */
	public void addLayoutComponent(Control control, String position) {
		if (!WEST.equals(position) && !EAST.equals(position) && !CENTER.equals(position)) {
			throw new IllegalArgumentException("Cannot add to layout: unknown position " + position);
		}
		m_children.put(position, control);
	}

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Point size = new Point(0, 0);
		for (String position : new String[] {WEST, CENTER, EAST}) {
			Control control = getChild(position);
			if (control != null) {
				Point d = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				size.x += d.x;
				size.y = Math.max(size.y, d.y);
			}
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : size.x, hHint != SWT.DEFAULT ? hHint : size.y);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		int left = area.x;
		int right = area.x + area.width;
		Control west = getChild(WEST);
		if (west != null) {
			int width = west.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).x;
			west.setBounds(left, area.y, width, area.height);
			left += width;
		}
		Control east = getChild(EAST);
		if (east != null) {
			int width = east.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).x;
			east.setBounds(right - width, area.y, width, area.height);
			right -= width;
		}
		Control center = getChild(CENTER);
		if (center != null) {
			center.setBounds(left, area.y, Math.max(0, right - left), area.height);
		}
	}

	/**
	 * Returns the visible, undisposed child at the position, or null.
	 */
	private Control getChild(String position) {
		Control control = m_children.get(position);
		return control != null && !control.isDisposed() && control.getVisible() ? control : null;
	}
}
