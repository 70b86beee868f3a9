/*
 * Holds the values the wizard pages collect for one provisioning resource: plain fields for
 * identifier, type, display name, description and entitlement settings, plus lists of categories,
 * attributes, internal attributes, related entities and entitlement parameters. One instance is
 * shared by the wizard and its pages; the wizard reads it to choose page order and to decide
 * whether Finish is allowed, and hands it to the document creator on save. Every list starts
 * empty, and the list getters return the live list, so changes callers make through them go
 * straight into the model.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.PTAttribute;

import java.util.ArrayList;
import java.util.List;

public class PTEditWizardModel 
{
    private String m_identifier			= null;
    private String m_provType			= null;
    private String m_displayName		= null;
    private String m_recipientType 		= null;
    private String m_description		= null;
    private String m_entitlementDN		= null;
    /**
     * Defaults to false; like the other boolean flag, it is only stored and read back, with no
     * checks here.
     */
    private boolean m_cacheParamList 	= false;
    private String m_entitlementSingleParam  = null;
    private List<String> m_entitlementParams = new ArrayList<String>();
    private boolean m_entitlementMultiValued = false;
    /**
     * Read by the wizard to build the category keys for the save; entries are kept in the order
     * added.
     */
    private ArrayList<KeyLabelPair> m_categories  = new ArrayList<KeyLabelPair>();
    /**
     * For custom resources, the wizard allows Finish only when this list holds at least one
     * attribute.
     */
    private ArrayList<PTAttribute> m_attributes = new ArrayList<PTAttribute>();
    private ArrayList<PTInternalAttribute> m_internalAttributes = new ArrayList<PTInternalAttribute>();
    private ArrayList<PTRelatedEntity> m_relatedEntities = new ArrayList<PTRelatedEntity>();

    public PTRelatedEntity getRelatedEntity(String name) {
    	// Linear search by m_className that returns the first match, or null when none matches;
    	// name must not be null because equals is called on it.
    	for (int i = 0; i < m_relatedEntities.size(); ++i)
    		if (name.equals(m_relatedEntities.get(i).m_className))
    			return m_relatedEntities.get(i);
    	return null;
    }

    public void setDescription(String description) {
    	m_description = description;
    }
    public void setDisplayName(String name) {
    	m_displayName = name;
    }
    public void setIdentifier(String identifier) {
    	m_identifier = identifier;
    }
    public void setProvType(String type) {
    	m_provType = type;
    }
    public void setRecipientType(String type) {
    	m_recipientType = type;
    }
    
    public void addCategory(KeyLabelPair aCategory) {
    	// Appends without a duplicate check, so adding the same category twice puts its key twice
    	// in the saved category list.
    	m_categories.add(aCategory);
    }
    
    public void setEntitlementDN(String entitlementdn) {
    	m_entitlementDN = entitlementdn;
    }
    public void setEntitlementSingleParam(String singleParam) {
    	m_entitlementSingleParam = singleParam;
    }
    public void setEntitlementMultiValued(boolean multiValued) {
        m_entitlementMultiValued = multiValued;
    }

    public String getDescription() {
    	return m_description;
    }
    public String getDisplayName() {
    	return m_displayName;
    }
    public String getIdentifier() {
    	return m_identifier;
    }
    public void setCacheParamList(boolean paramList) {
        m_cacheParamList = paramList;
    }

    public String getProvType() {
    	return m_provType;
    }
    public String getRecipientType() {
    	return m_recipientType;
    }
    
    public ArrayList<KeyLabelPair> getCategories() {
    	return m_categories;
    }
    public String getEntitlementDN() {
    	return m_entitlementDN;
    }
    public String getEntitlementSingleParam() {
    	return m_entitlementSingleParam;
    }
    public boolean isEntitlementMultiValued() {
        return m_entitlementMultiValued;
    }

    /**
     * Returns the live list, so adds made through this reference and through addAttribute both
     * change the model.
     */
    public ArrayList<PTAttribute> getAttributes() {
    	return m_attributes;
    }
    /**
     * @return Returns the cacheParamList.
     */
    public boolean isCacheParamList() {
        return m_cacheParamList;
    }
    /**
     * @return Returns the entitlementParams.
     */
    public List<String> getEntitlementParams() {
        return m_entitlementParams;
    }
    /**
     * @return the m_relatedEntities
     */
    public ArrayList<PTRelatedEntity> getRelatedEntities() {
        return m_relatedEntities;
    }
    /**
     * @param attributes the m_attributes to set
     */
    public void setAttributes(ArrayList<PTAttribute> attributes) {
        // Replaces the list reference rather than its contents, so a list fetched earlier from
        // getAttributes no longer reflects the model; it must not be null, since canFinish calls
        // size on it for custom resources.
        m_attributes = attributes;
    }
    /**
     * Convenience method to add an attribute to the list.
     * @param attr the PTAttribute to add
     */
    public void addAttribute(PTAttribute attr) {
        m_attributes.add(attr);
    }
    
    /**
     * @param categories the m_categories to set
     */
    public void setCategories(ArrayList<KeyLabelPair> categories) {
        // Same replace-by-reference rule as setAttributes; must not be null, because the wizard
        // iterates it when saving.
        m_categories = categories;
    }
    public ArrayList<PTInternalAttribute> getInternalAttributes() {
        return m_internalAttributes;
    }
    /**
     * @param attributes the m_internalAttributes to set
     */
    public void setInternalAttributes(ArrayList<PTInternalAttribute> attributes) {
        m_internalAttributes = attributes;
    }
    /**
     * @param params the m_entitlementParams to set
     */
    public void setEntitlementParams(List<String> params) {
        m_entitlementParams = params;
    }
    /**
     * @param entities the m_relatedEntities to set
     */
    public void setRelatedEntities(ArrayList<PTRelatedEntity> entities) {
        // Replaces the list reference, so getRelatedEntity searches the new list from then on.
        m_relatedEntities = entities;
    }

}
