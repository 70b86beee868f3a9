package com.novell.prov.common.ui.inspector;

import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the maker's absent inspector pane: the composite in which a DataInspector builds its
 * property sheet.
 */
public class PropertyPane extends Composite {
	public PropertyPane(Composite parent, int style) {
		super(parent, style);
	}
}
