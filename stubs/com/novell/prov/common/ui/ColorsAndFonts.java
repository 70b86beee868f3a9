package com.novell.prov.common.ui;

import org.eclipse.swt.graphics.RGB;

/**
 * Stand-in for the maker's absent colour constants, implemented by the pages that draw with them.
 */
public interface ColorsAndFonts {

	/**
	 * The blue of titles and connection lines.
	 */
	RGB HELEN_BLUE = new RGB(0, 51, 153);

	/**
	 * The pale blue drawn behind the focused row.
	 */
	RGB ROW_HIGHLIGHT = new RGB(220, 232, 250);
}
