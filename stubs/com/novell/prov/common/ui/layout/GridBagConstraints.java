package com.novell.prov.common.ui.layout;

import java.awt.Insets;

import org.eclipse.swt.SWT;

/**
 * Stand-in for the maker's absent grid-bag constraints: the placement of one control in a
 * {@link GridBagLayout}, with the public fields and constant values of AWT's GridBagConstraints,
 * plus a preferred size per control (widthHint, heightHint; SWT.DEFAULT for none).
 * Every cell is given explicitly (gridx, gridy from 0); relative placement is not offered.
 */
public class GridBagConstraints {

	/**
	 * gridwidth or gridheight: the control spans to the last column or row.
	 */
	public static final int REMAINDER = 0;

	/**
	 * fill values.
	 */
	public static final int NONE = 0;
	public static final int BOTH = 1;
	public static final int HORIZONTAL = 2;
	public static final int VERTICAL = 3;

	/**
	 * anchor values: where a control smaller than its area sits in it.
	 */
	public static final int CENTER = 10;
	public static final int NORTH = 11;
	public static final int NORTHEAST = 12;
	public static final int EAST = 13;
	public static final int SOUTHWEST = 16;
	public static final int WEST = 17;
	public static final int NORTHWEST = 18;

	/**
	 * The first column and row of the control's area.
	 */
	public int gridx;
	public int gridy;

	/**
	 * The number of columns and rows of the area, or REMAINDER.
	 */
	public int gridwidth;
	public int gridheight;

	/**
	 * The shares of the extra width and height that the area's columns and rows take.
	 */
	public double weightx;
	public double weighty;

	public int anchor;
	public int fill;

	/**
	 * The space kept free around the control inside its area.
	 */
	public Insets insets;

	/**
	 * Pixels added to the control's preferred width and height.
	 */
	public int ipadx;
	public int ipady;

	/**
	 * The control's preferred width and height in pixels, or SWT.DEFAULT to ask the control.
	 */
	public int widthHint;
	public int heightHint;

	/**
	 * A one-cell area at column 0, row 0, without weights, centred, not filled, without insets or pads.
	 */
	public GridBagConstraints() {
		this(0, 0, 1, 1, 0, 0, CENTER, NONE, new Insets(0, 0, 0, 0), 0, 0);
	}

	public GridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
			int anchor, int fill, Insets insets, int ipadx, int ipady) {
		this.gridx = gridx;
		this.gridy = gridy;
		this.gridwidth = gridwidth;
		this.gridheight = gridheight;
		this.weightx = weightx;
		this.weighty = weighty;
		this.anchor = anchor;
		this.fill = fill;
		this.insets = insets;
		this.ipadx = ipadx;
		this.ipady = ipady;
		widthHint = SWT.DEFAULT;
		heightHint = SWT.DEFAULT;
	}
}
