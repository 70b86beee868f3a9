package com.novell.prov.common.ui.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * Stand-in for the maker's absent image hyperlink that can be disabled. The ImageHyperlink of this
 * Eclipse release already does what is needed: while disabled it draws a greyed copy of its image,
 * and SWT hands a disabled control no mouse or key events, so it cannot be activated.
 */
public class DisableableImageHyperlink extends ImageHyperlink {

	public DisableableImageHyperlink(Composite parent, int style) {
		super(parent, style);
	}
}
