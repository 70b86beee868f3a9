package com.novell.prov.common.ui.layout;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Stand-in for the maker's absent grid-bag layout: an SWT layout placing the children of a composite
 * by the rules of AWT's GridBagLayout. Each child given constraints takes a rectangle of grid cells
 * (REMAINDER spans to the last column or row). A column is as wide as the controls in it need
 * (preferred size or hint, pad and insets); what a control spanning several columns lacks is shared
 * out by the columns' weights, and the rightmost column takes the rest. The weights then share out the
 * extra or missing width of the composite; without weights the grid is centred. Rows likewise. In its
 * area a control is filled and anchored. Invisible children and children without constraints are not
 * placed; layout data set on a child is not read.
 */
public class GridBagLayout extends Layout {

	/**
	 * A copy of each child's constraints, since the callers change and reuse one object.
	 */
	private Map<Control, GridBagConstraints> m_constraints = new WeakHashMap<Control, GridBagConstraints>();

	/**
	 * A placed child: its constraints, preferred size and cells.
	 */
	private static class Cell {
		private Control m_control;
		private GridBagConstraints m_gbc;
		private Point m_size;
		private int m_x;
		private int m_y;
		private int m_width;
		private int m_height;
	}

	/**
	 * The placed children with the minimum sizes and the weights of the columns and rows.
	 */
	private static class Grid {
		private List<Cell> m_cells = new ArrayList<Cell>();
		private int[] m_widths;
		private int[] m_heights;
		private double[] m_weightsX;
		private double[] m_weightsY;
	}

	public GridBagLayout() {
	}

	/**
	 * Sets the placement of a child; a copy of the constraints is kept.
	 */
	public void setConstraints(Control control, GridBagConstraints gbc) {
		GridBagConstraints copy = new GridBagConstraints(gbc.gridx, gbc.gridy, gbc.gridwidth, gbc.gridheight,
				gbc.weightx, gbc.weighty, gbc.anchor, gbc.fill, (Insets) gbc.insets.clone(), gbc.ipadx, gbc.ipady);
		copy.widthHint = gbc.widthHint;
		copy.heightHint = gbc.heightHint;
		m_constraints.put(control, copy);
	}

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Grid grid = measure(composite, flushCache);
		return new Point(wHint != SWT.DEFAULT ? wHint : sum(grid.m_widths),
				hHint != SWT.DEFAULT ? hHint : sum(grid.m_heights));
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		Grid grid = measure(composite, flushCache);
		int[] widths = stretch(grid.m_widths, grid.m_weightsX, area.width);
		int[] heights = stretch(grid.m_heights, grid.m_weightsY, area.height);
		int left = area.x + (area.width - sum(widths)) / 2;
		int top = area.y + (area.height - sum(heights)) / 2;
		for (Cell cell : grid.m_cells) {
			GridBagConstraints gbc = cell.m_gbc;
			int x = left + sum(widths, 0, cell.m_x) + gbc.insets.left;
			int y = top + sum(heights, 0, cell.m_y) + gbc.insets.top;
			int width = sum(widths, cell.m_x, cell.m_width) - gbc.insets.left - gbc.insets.right;
			int height = sum(heights, cell.m_y, cell.m_height) - gbc.insets.top - gbc.insets.bottom;
			int dx = 0;
			int dy = 0;
			if (gbc.fill != GridBagConstraints.HORIZONTAL && gbc.fill != GridBagConstraints.BOTH
					&& width > cell.m_size.x + gbc.ipadx) {
				dx = width - cell.m_size.x - gbc.ipadx;
				width = cell.m_size.x + gbc.ipadx;
			}
			if (gbc.fill != GridBagConstraints.VERTICAL && gbc.fill != GridBagConstraints.BOTH
					&& height > cell.m_size.y + gbc.ipady) {
				dy = height - cell.m_size.y - gbc.ipady;
				height = cell.m_size.y + gbc.ipady;
			}
			switch (gbc.anchor) {
			case GridBagConstraints.CENTER:
				x += dx / 2;
				y += dy / 2;
				break;
			case GridBagConstraints.NORTH:
				x += dx / 2;
				break;
			case GridBagConstraints.NORTHEAST:
				x += dx;
				break;
			case GridBagConstraints.EAST:
				x += dx;
				y += dy / 2;
				break;
			case GridBagConstraints.SOUTHWEST:
				y += dy;
				break;
			case GridBagConstraints.WEST:
				y += dy / 2;
				break;
			case GridBagConstraints.NORTHWEST:
				break;
			default:
				throw new IllegalArgumentException("Illegal anchor value " + gbc.anchor);
			}
			if (width <= 0 || height <= 0) {
				cell.m_control.setBounds(0, 0, 0, 0);
			}
			else {
				cell.m_control.setBounds(x, y, width, height);
			}
		}
	}

	/**
	 * Collects the visible children that have constraints, gives REMAINDER spans their extent and works
	 * out the minimum sizes and weights of the columns and rows.
	 */
	private Grid measure(Composite composite, boolean flushCache) {
		Grid grid = new Grid();
		int columns = 0;
		int rows = 0;
		for (Control control : composite.getChildren()) {
			GridBagConstraints gbc = m_constraints.get(control);
			if (gbc == null || !control.getVisible()) {
				continue;
			}
			Cell cell = new Cell();
			cell.m_control = control;
			cell.m_gbc = gbc;
			cell.m_size = control.computeSize(gbc.widthHint, gbc.heightHint, flushCache);
			if (gbc.widthHint != SWT.DEFAULT) {
				cell.m_size.x = gbc.widthHint;
			}
			if (gbc.heightHint != SWT.DEFAULT) {
				cell.m_size.y = gbc.heightHint;
			}
			cell.m_x = gbc.gridx;
			cell.m_y = gbc.gridy;
			columns = Math.max(columns, gbc.gridx + Math.max(gbc.gridwidth, 1));
			rows = Math.max(rows, gbc.gridy + Math.max(gbc.gridheight, 1));
			grid.m_cells.add(cell);
		}
		for (Cell cell : grid.m_cells) {
			cell.m_width = cell.m_gbc.gridwidth > 0 ? cell.m_gbc.gridwidth : Math.max(1, columns - cell.m_x);
			cell.m_height = cell.m_gbc.gridheight > 0 ? cell.m_gbc.gridheight : Math.max(1, rows - cell.m_y);
		}
		grid.m_widths = new int[columns];
		grid.m_weightsX = new double[columns];
		grid.m_heights = new int[rows];
		grid.m_weightsY = new double[rows];
		share(grid, true);
		share(grid, false);
		return grid;
	}

	/**
	 * Works out the columns' (or rows') weights and minimum sizes from the controls, the narrower spans
	 * first: a control's weight beyond what its columns already have, and the pixels it needs beyond
	 * their sizes, are added to them in proportion to their weights, the remainder to the last column.
	 */
	private static void share(Grid grid, boolean horizontal) {
		int[] sizes = horizontal ? grid.m_widths : grid.m_heights;
		double[] weights = horizontal ? grid.m_weightsX : grid.m_weightsY;
		for (int span = 1; span <= sizes.length; span++) {
			for (Cell cell : grid.m_cells) {
				if ((horizontal ? cell.m_width : cell.m_height) != span) {
					continue;
				}
				GridBagConstraints gbc = cell.m_gbc;
				int start = horizontal ? cell.m_x : cell.m_y;
				int end = start + span;
				double weightDiff = horizontal ? gbc.weightx : gbc.weighty;
				for (int k = start; k < end; k++) {
					weightDiff -= weights[k];
				}
				if (weightDiff > 0) {
					double weight = sum(weights, start, span);
					for (int k = start; weight > 0 && k < end; k++) {
						double wt = weights[k];
						double d = wt * weightDiff / weight;
						weights[k] += d;
						weightDiff -= d;
						weight -= wt;
					}
					weights[end - 1] += weightDiff;
				}
				int pixelDiff = horizontal ? cell.m_size.x + gbc.ipadx + gbc.insets.left + gbc.insets.right
						: cell.m_size.y + gbc.ipady + gbc.insets.top + gbc.insets.bottom;
				pixelDiff -= sum(sizes, start, span);
				if (pixelDiff > 0) {
					double weight = sum(weights, start, span);
					for (int k = start; weight > 0 && k < end; k++) {
						double wt = weights[k];
						int d = (int) (wt * pixelDiff / weight);
						sizes[k] += d;
						pixelDiff -= d;
						weight -= wt;
					}
					sizes[end - 1] += pixelDiff;
				}
			}
		}
	}

	/**
	 * Returns the sizes with the difference to the available space shared out by the weights (none
	 * below 0); unchanged when no weight is set.
	 */
	private static int[] stretch(int[] sizes, double[] weights, int available) {
		int[] result = sizes.clone();
		double weight = sum(weights, 0, weights.length);
		if (weight > 0) {
			int diff = available - sum(sizes);
			for (int i = 0; i < result.length; i++) {
				result[i] = Math.max(0, result[i] + (int) (diff * weights[i] / weight));
			}
		}
		return result;
	}

	private static int sum(int[] sizes) {
		return sum(sizes, 0, sizes.length);
	}

	/**
	 * Returns the sum of count sizes from start.
	 */
	private static int sum(int[] sizes, int start, int count) {
		int sum = 0;
		for (int i = start; i < start + count; i++) {
			sum += sizes[i];
		}
		return sum;
	}

	/**
	 * Returns the sum of count weights from start.
	 */
	private static double sum(double[] weights, int start, int count) {
		double sum = 0;
		for (int i = start; i < start + count; i++) {
			sum += weights[i];
		}
		return sum;
	}
}
