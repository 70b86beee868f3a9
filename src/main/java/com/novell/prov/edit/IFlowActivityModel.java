package com.novell.prov.edit;

import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.Element;

/**
 * All Activity Models should implement this interface, this gives the 
 * view (MVC) to display the properties and other important data of a 
 * model in the Properties View.
 * 
 */
public interface IFlowActivityModel extends IPropertySource
{
    /** This method returns the node/Tag/Activity
     * element to be used as root parent/node in XML.
     * @return String the name of the parent/root element.
     */
	String getActivityElementName();
	
	/** Reads the model data from the given activity and data items
	 * elements.
	 */
	void readFromDom(Element activityNode, Element dataItemsNode);
	
	/** Writes the model data under the given parent element.
	 * @return the written element.
	 */
	Element writeToDom(Element parentNode);
	
	/**
	 * Get the name of this model.
	 * @return the name of the Flow Model
	 */
    public String getName();

}
