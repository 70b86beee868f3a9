package com.novell.prov.edit;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

/**
 * A base interface for Flow Activities, provides solution to create a Custom GUI for 
 * the "on the drop" Activity, drawn on the Flow Diagram Editor.
 *
 */
public interface IFlowActivity{
	
	/**
	 * This method must be overriden to provide a template GUI for any custom 
	 * implementation of Activity that extends this class.
	 * 
	 * @param parent the parent control that this method would use for creating the spcified control.
	 * @param style the style which the control must be created based on org.eclipse.swt.SWT
	 * @param editor reference to the Editor where the activity would be drawn
	 * @param model -the Model of the IFlow diagram the data in the 'canvas' mainly
	 * @return the created control
	 */
    Composite createVisualControl(final Composite parent, final int style, final IEditorPart editor,  final IFlowActivityModel model);
	
}
