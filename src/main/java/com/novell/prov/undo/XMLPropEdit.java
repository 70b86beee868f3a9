/*
 * Makes a property-sheet change undoable by writing it into an XML node found by an XPath relative
 * to a given element. Each write also stores the value in the bag's property map, when there is
 * one, under the property name, and then refreshes the bag's pane. Undo writes the saved prior
 * text the same way. Redo repeats the original write.
 */
package com.novell.prov.undo;

import com.novell.prov.common.ui.inspector.IPropertyBag;
import com.novell.prov.common.ui.inspector.IPropertyMap;
import com.novell.prov.common.util.DOMHelper;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLPropEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 3256446919105656368L;
	private String m_newValue;
    private String m_oldValue;
    private Element m_ele;
    private IPropertyMap<String, Object> m_props;
	private IPropertyBag m_bag;
    private String m_propName;
    private String m_xpath;

    public boolean isRealChange()
    {
    	return !m_oldValue.equals(m_newValue);
    }
    public String getPresentationName() {
	return "XMLPropEdit";
    }
    public XMLPropEdit(Element ele, String xpath, IPropertyBag bag, String propName, String newValue)
	{
    	System.out.println("XMLPropEdit for path '"+xpath+"' new value is '"+newValue+"'");
		m_ele = ele;
		m_newValue = newValue;
		m_xpath = xpath;
		m_propName = propName;
		m_bag = bag;
		// Fetched once here, so every later put goes to the map the bag returned at construction.
		m_props = m_bag.getProperties();
		doEdit();
	}
	private void doEdit()
	{	
		Node n = DOMHelper.xpathSearch(m_ele,m_xpath);
		// A missing node is only logged, and the lookup result still goes on to getText and
		// setText.
		if(n==null)
			System.out.println("XMLPropEdit found no node for path "+m_xpath);
		m_oldValue = DOMHelper.getText(n);
		// Prior text that is null is kept as "", so undo writes "" back and isRealChange can
		// compare without a null check.
		if(m_oldValue==null)
			m_oldValue="";
		DOMHelper.setText(n,m_newValue);
		if(m_props!=null)
			m_props.put(m_propName,m_newValue);
		m_bag.refreshPropertyPane();
	}
	public void undo() throws CannotUndoException 
	{
		super.undo();
		Node n = DOMHelper.xpathSearch(m_ele,m_xpath);
		DOMHelper.setText(n,m_oldValue);
		if(m_props!=null)
			m_props.put(m_propName,m_oldValue);
		m_bag.refreshPropertyPane();
	}
	public void redo() throws CannotUndoException 
	{
		super.redo();				
		doEdit();
	}	

}
