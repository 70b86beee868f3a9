package com.novell.prov.edit;

import com.novell.prov.common.util.KeyLabelPair;

/**
 * An attribute for PT used by SubscriptionEditor.
 *
 */
public class PTAttribute extends KeyLabelPair {
	private boolean m_isMultiValued;
	private boolean m_isRequired;
	private String m_type;	
	private String m_subType;
	/**
	 * False unless setReplaceAllValues is called.
	 */
	private boolean m_mustReplaceAllValues;
	
	/**
	 * Create a PT Attribute
	 * 
	 * @param keyLabel		key (attribute name) and label (display name)
	 * @param type			unprefixed attribute type (e.g. string,int...)
	 * @param subType		attribute sub-type (single, simple-multi-value, etc)
	 * @param isMultiValued	true if the attribute is multi-valued
	 * @param isRequired	true if the attribute is required
	 */
	public PTAttribute(KeyLabelPair keyLabel, String type, String subType,
					   boolean isMultiValued, boolean isRequired) {
		// The label comes from keyLabel.toString().
		super(keyLabel.getKey(), keyLabel.toString());
		m_isMultiValued = isMultiValued;
		m_isRequired    = isRequired;
		m_subType     = subType;
		// type must not be null; it is stored lower-cased, for example "String" becomes "string".
		// subType is kept as given.
		m_type          = type.toLowerCase();
	}
	
	/**
	 * Return true if the attribute is multivalued
	 * @return true if the attribute is multivalued
	 */
	public boolean isMultiValued() {
		return m_isMultiValued;
	}

	/**
	 * Return true if the attribute is required
	 * @return true if the attribute is required
	 */
	public boolean isRequired() {
		return m_isRequired;
}
	
	/**
	 * Return the attribute type
	 * @return String attribute type (unprefixed)
	 */
	public String getType() {
		return m_type;
	}
	
	/**
	 * Return the attribute sub-type (single, simple-multi-value,etc)
	 * @return String attribute sub-type
	 */
	public String getSubType() {
		return m_subType;
	}


	/**
	 * Return true (default is false) if 'replace-all-values' is set true.
	 * Says that all values of this PTAttribute should be 
	 * assigned to the PRAttribute under a related PRActivity. Applies only 
	 * to multi-valued attributes
	 * @return true if all values must be replaced
	 */
	public boolean mustReplaceAllValues() {
		return m_mustReplaceAllValues;
	}
	
	/**
	 * Meant only for multi-valued attributes; this is not enforced here.
	 */
	public void setReplaceAllValues(boolean mustReplaceAllValues) {
		 m_mustReplaceAllValues = mustReplaceAllValues;
	}
}
