package com.novell.core;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the maker's shared fonts: hands on to the JFace font registry.
 */
public class CoreFonts {

	public static Font getStandardFont(Control control) {
		return JFaceResources.getDefaultFont();
	}

	public static Font getStandardBoldFont(Control control) {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	public static Font getSubTitleFont(Control control) {
		return JFaceResources.getHeaderFont();
	}

	public static Font getTitleFont(Control control) {
		return JFaceResources.getBannerFont();
	}
}
