/*
 * Records one change to a named property value under a Variable element's control/props section as
 * a Swing undoable edit. The constructor finds or creates the prop/value element and remembers its
 * current text as the old value, or the supplied default when that text is empty. It then applies
 * the new value at once, so constructing the object performs the edit. undo and redo write the old
 * or new value back to the same element and to the property bag's map, then refresh the property
 * pane.
 */
package com.novell.prov.prdedit;

import com.novell.prov.common.ui.inspector.IPropertyBag;
import com.novell.prov.common.ui.inspector.IPropertyMap;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.Misc;

import java.text.MessageFormat;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;

/**
 * Undoable edit on Variable nodes in the PRD model. 
 */

public class VariablePropEdit extends AbstractUndoableEdit implements IPRDConstants {
	private static final long serialVersionUID = 3546366149479905330L;

	/**
	 * 
	 * Constructor for PropEdit command
	 * @param ele target element.
	 * @param bag property bag
	 * @param propName name of the property we're editing
	 * @param newValue new value
	 * @param defaultValue this is the value to use if the property is empty.
	 */
	public VariablePropEdit(Element ele, IPropertyBag bag, String propName, String newValue, String defaultValue) {
		m_ele = ele;
		m_newValue = newValue;
		m_propName = propName;
		m_bag = bag;
		m_props = m_bag.getProperties();
		
		// Must come after m_propName is set, because the prop lookup and any newly created prop
		// element use it. Elements added here stay in the document after undo, which only resets
		// the text.
		m_propValueEle = findOrCreatePropValueNode();
		
		m_oldValue = DOMHelper.getText(m_propValueEle);
		
		// if old value is blank - use default value.
		if ( Misc.emptyString(m_oldValue) )
			m_oldValue = defaultValue;

		// our "do" operation...
		System.out.println("VariablePropEdit for prop '" + propName + "' new value is '" + newValue + "'");
		doEdit();
	}
	
	/**
	 * Compares with the old value after the default has been substituted, so setting an empty
	 * property to its default counts as no change.
	 */
	public boolean isRealChange()
	{
		return ( !m_oldValue.equals(m_newValue));
	}

	@Override
	public String getPresentationName() {
		return "VariablePropEdit";
	}

	private void doEdit() {
		DOMHelper.setText(m_propValueEle, m_newValue);
		
		if(m_props != null)
			m_props.put(m_propName, m_newValue);

		m_bag.refreshPropertyPane();
	}
	
	@Override
	public void undo() throws CannotUndoException {
		// super.undo throws CannotUndoException when the edit cannot be undone, before any DOM
		// change is made; super.redo below guards redo the same way.
		super.undo();

		DOMHelper.setText(m_propValueEle, m_oldValue);
		
		if(m_props != null)
			m_props.put(m_propName, m_oldValue);
		
		m_bag.refreshPropertyPane();
	}

	@Override
	public void redo() throws CannotUndoException {
		super.redo();

		doEdit();
		
	}	
	
	/**
	 * Example: with m_propName size and an existing control/props that has no prop named size,
	 * this adds a prop with name size and an empty value child. If props itself is missing, the
	 * prop search is skipped because a new props element cannot hold one, and props, prop and
	 * value are all created.
	 */
	private Element findOrCreatePropValueNode() {
		Element propNode = null;
		Element propsNode = null;
		Element valueNode = null;

		propsNode = (Element) DOMHelper.xpathSearch(m_ele, "control/props");
		
		if(propsNode == null) {
			Element ctrlNode = DOMHelper.findChild(m_ele, "control");
			propsNode = DOMHelper.addChild(ctrlNode, "props");
		} else {
			String xpath = MessageFormat.format("prop[@name=\"{0}\"]", m_propName); 
			propNode = (Element) DOMHelper.xpathSearch(propsNode, xpath);
		}
		
		if(propNode == null) {
			propNode = DOMHelper.addChild(propsNode, "prop");
			DOMHelper.setAttributeValue(propNode, "name", m_propName);
		}
		
		valueNode = DOMHelper.findChild(propNode, "value");
		if(valueNode == null)
			valueNode = DOMHelper.addChild(propNode, "value");
			
		return valueNode;
	}
	
	private Element m_ele;
	private Element m_propValueEle;

	private IPropertyBag m_bag;
	private IPropertyMap<String, Object> m_props;
	private String m_propName;
	private String m_oldValue;
	private String m_newValue;
}
