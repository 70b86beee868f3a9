package com.novell.prov.prdedit;

import com.novell.prov.common.ui.inspector.IPropertyBag;
import com.novell.prov.common.ui.inspector.IPropertyDescCustomizer;
import com.novell.prov.common.ui.inspector.PropertyDescCreator;

import java.lang.reflect.Field;

import org.w3c.dom.Document;
import org.w3c.dom.Element;


/**
 * Describes the properties of a row for the inspector. Names in the short-text list get text
 * fields and names in the boolean list get check values.
 */
public class RowPropertyDescCreator extends PropertyDescCreator implements IPRDConstants
{
	private static String[] g_shortTextTypes = { "name", "control-type", "data-type", "display-label" };

	private static String[] g_booleanTypes = { "editable", "required" };

	public RowPropertyDescCreator() {
		// Only the short-text and boolean lists are given; the null slots leave the other
		// predefined type lists empty.
		setPredefinedTypeLists(g_shortTextTypes, null, null, null, g_booleanTypes, null, null);
	}

	public Element createPropertyElement(String name) {
		System.out.println("\nRowPDCreator.createPropertyElement1 for '" + name + "'");
		return super.createPropertyElement(name);
	}

	/**
	 * @param prop the name of the property to describe
	 * @return true if the control element has a label afterwards
	 */
	public boolean createPropertyElement(String prop, Element controlESPNode) {
		// A node is set up only while it has no label yet. Once it is labelled, this call only
		// fills the combo items for the "name" property.
		if (!hasLabel(controlESPNode)) {
			if (prop.equals("name")) {
				setControlType(controlESPNode, "TextArea");
				addLabelOnLeft(controlESPNode, getLocalizedString(prop));
			} else if (prop.equals("name")) {
				setControlType(controlESPNode, "XPathPopup");
				addLabelAbove(controlESPNode, getLocalizedString(prop));
			} else if (prop.equals("name")) {
				setControlType(controlESPNode, "ListPopup");
				addLabelAbove(controlESPNode, getLocalizedString(prop), true);
				addList(controlESPNode, "Label", "Class");
				setButtonText(controlESPNode, getLocalizedString("edit-class-list"));
				setDialogClass(controlESPNode, "com.sssw.ide.tools.pagedesigner.AddStyleClassDialog");
			} else if (prop.equals("name")) {
				setControlType(controlESPNode, "ListPopup");
				addLabelAbove(controlESPNode, getLocalizedString(prop), true);
				addList(controlESPNode, "Label", "Select");
				setButtonText(controlESPNode, getLocalizedString("edit-select-list"));
				setDialogClass(controlESPNode, "com.novell.ide.edit.control.xforms.SelectCtrlOptionsDlg");
			} else if (prop.equals("name")) {
				m_uniqueIDStr = getUniqueID("Align");
				setControlType(controlESPNode, "ComboBox");
				setGroup(controlESPNode, m_uniqueIDStr);
				addLabelOnLeft(controlESPNode, getLocalizedString(prop));
				setClass(controlESPNode, "String");

				Element listESPNode = addList(controlESPNode, "Label", m_uniqueIDStr);

				addListItem(listESPNode, "Label", m_uniqueIDStr,
						getLocalizedString("left"), "name");
				addListItem(listESPNode, "Label", m_uniqueIDStr,
						getLocalizedString("center"), "name");
				addListItem(listESPNode, "Label", m_uniqueIDStr,
						getLocalizedString("right"), "name");
				addListItem(listESPNode, "Label", m_uniqueIDStr,
						getLocalizedString("justify"), "name");
				addListItem(listESPNode, "Label", m_uniqueIDStr,
						getLocalizedString("char"), "name");
			} else {
				// Any property not matched above becomes a separator with its localized label on
				// the left.
				setControlType(controlESPNode, "Separator");
				addLabelOnLeft(controlESPNode, getLocalizedString(prop));
			}
		} else if( prop.equals("name")) {
			// Fill in the combobox with list item labels and values.
			fillInComboItems(controlESPNode,
				new String[] { getLocalizedString("horizontal"), getLocalizedString("vertical")},
				new String[] { "inline", "block" });
		}

		// The result reflects the node after the setup above, so a label added in this call makes
		// it return true.
		if (!hasLabel(controlESPNode)) {
			return false;
		} else {
			return true;
		}
	}

	public Document createPropertyDesc(IPropertyBag propBag, String bindingObjectId) {
		return super.createPropertyDesc(propBag, bindingObjectId);
	}

	public Document createPropertyDesc(IPropertyBag propBag, String bindingObjectID,
				IPropertyDescCustomizer pdc)
	{
		// Stored on the creator before the base class builds the description from the same bag.
		m_propBag = propBag;
		return super.createPropertyDesc(propBag, bindingObjectID, pdc);
	}

	/**
	 * Returns the localized label for a property name; a prefix colon is
	 * turned into a dash before the lookup.
	 */
	public String getDisplayStringForProp(String propName) {
		// If the propname includes a prefix convert the colon to a dash so it can be used in
		// the name of a static field.
		propName = propName.replace(':', '-');
		return getLocalizedString(propName);
	}

	public String getLocalizedString(String propName) {
		// Looks up the static label field in PRDEditRsrc; the property name if there is none.
		String fieldName = "prop_label_" + propName;
		String value = propName;
		try {
			// getField finds only public fields, and get(null) works only on a static one. For
			// "align" this reads PRDEditRsrc.prop_label_align.
			Field field = PRDEditRsrc.class.getField(fieldName);
			value = (String) field.get(null);
		} catch (Exception ex) {
			// A missing field, a non-String value or any other failure gives the property name.
			value = propName;
		}
		return value;
	}

	protected String getComboDisplayString(String propValue)
	{
		// Combo values are labelled the same way as property names, colons included.
		return getDisplayStringForProp(propValue);
	}

	protected String[] getComboList(String ignore)
	{
		// No predefined combo list is offered for any property.
		return null;
	}
}
