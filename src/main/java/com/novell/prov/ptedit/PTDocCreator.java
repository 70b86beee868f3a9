/*
 * Builds a prov-resource DOM document from the values held in a PTEditWizardModel. createPTDoc
 * parses a fixed XML outline. It then adds to the root, in a fixed order, the id, type, category
 * and recipient attributes, the display name and description, the attribute list, the entitlement
 * reference and parameters, and the related items. Private helpers wrap DOMHelper calls. Optional
 * nodes are skipped when their value is null, and empty lists produce no wrapper element. The
 * prov-attributes/prov-attr elements written here are the ones MultiValueDialog later looks up by
 * name.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.KeyLabelPair;
import com.novell.prov.edit.PTAttribute;
import com.novell.prov.edit.ProvEntityResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class accepts a {@link PTEditWizardModel} 
 * and creates the prov resource xml from the information stored in the model. 
 * 
 */
public class PTDocCreator implements IPTEditConstants
{
	private PTEditWizardModel m_ptModel;

	/**
	 * Holds only the root element; all content is added through DOM calls in createPTDoc.
	 */
	private static final String OUTLINE=
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<prov-resource>\n" +
		"</prov-resource>\n";

	/**
	 * Constructor requiring the model containing the editor data
	 * @param ptModel
	 */
	public PTDocCreator(PTEditWizardModel ptModel){
		m_ptModel=ptModel;
		
	}
	
	/**
	 * This method creates the document and inserts data from the 
	 * model.
	 * 
	 * @return DOM Document 
	 */
	public Document createPTDoc(){
		Document doc=null;
		try{
			doc=DOMHelper.createDocument(OUTLINE, ProvEntityResolver.getResolver());
		}catch(Exception ex){
			ex.printStackTrace();
			// A failed parse prints the stack trace and yields null, so callers must handle a null
			// document.
			return null;
		}
		Element root=doc.getDocumentElement();
		
		// add the identifier
		addAttribute(root, "prov-id", m_ptModel.getIdentifier());

		// add the type
		addAttribute(root, "prov-type", m_ptModel.getProvType());
 
		// add any categories
		addMultiAttribute(root, "prov-category", m_ptModel.getCategories());
		
		// add the recipient 
		addAttribute(root, "prov-recipient-class", m_ptModel.getRecipientType());
		
		// display name
		Element displayNameNode=addNode(root, "display-name", m_ptModel.getDisplayName(), false);
		// The language code of the JVM's default locale, for example "en", tags the display name;
		// the description below gets the same tag only when it was written.
		DOMHelper.setAttributeValue(displayNameNode, "xml:lang", Locale.getDefault().getLanguage());

		// description 
		Element descriptionNode=addNode(root, "description", m_ptModel.getDescription(), true);
		if (descriptionNode!=null){
			DOMHelper.setAttributeValue(descriptionNode, "xml:lang", Locale.getDefault().getLanguage());
		}
		
		// attributes 
		addProvAttributes(root, m_ptModel.getAttributes());
		
		// entitlement ref
		String entDn=m_ptModel.getEntitlementDN();
		if (entDn!=null){
			Element entRef=addNode(root, "entitlement-ref", entDn, true);
			// entDn was checked for null above, so entRef is never null here.
			addAttribute(entRef, "multi-valued", Boolean.toString(m_ptModel.isEntitlementMultiValued()));
		}
		
		// entitlement data
		Element paramEle=addNode(root, "entitlement-param");
		// Exactly one of items or single-value is written; entitlement-param itself is always
		// present, and it stays empty when the single value is null.
		if (m_ptModel.isCacheParamList()){
			Element itemsNode=addNode(paramEle, "items");
			addItemsToNodeString(itemsNode, m_ptModel.getEntitlementParams());
		}else{
			addNode(paramEle, "single-value", m_ptModel.getEntitlementSingleParam(), true);
		}

		// related entities
		addRelatedItems(root, m_ptModel.getRelatedEntities());
		
		// creation complete
		
		return doc;
	}

	/**
	 * Use DOMHelper to create the prov attribute
	 * @param parent
	 * @param tag
	 * @param value
	 */
	private void addAttribute(Element parent, String tag, String value){
		DOMHelper.setAttributeValue(parent, tag, value);
	}
	
	private void addMultiAttribute(Element parent, String tag, List<KeyLabelPair> values){
		List<String> cats=new ArrayList<String>();
		for (int i=0;i < values.size();i++){
			KeyLabelPair pair=values.get(i);
			// Only keys are kept and the labels are dropped; for example, pairs with keys "a" and
			// "b" give the list ["a", "b"].
			cats.add(pair.getKey());
		}
		DOMHelper.setAttributeToValueList(parent, tag, cats);
	}

	private Element addNode(Element parent, String tag){
		return DOMHelper.addChild(parent, tag);
	}
	
	private Element addNode(Element parent, String tag, String value, boolean optional){
		// Returns null for a missing optional value, so callers that use the result must check it;
		// non-optional values go straight to DOMHelper.
		if (optional&&value==null){
			return null;
		}
		return DOMHelper.addChild(parent, tag, value);
	}
	
	private void addProvAttributes(Element parent, ArrayList<PTAttribute> attributes){

		// An absent or empty list writes no prov-attributes element at all.
		if (attributes==null||attributes.size()==0)
			return;
		
		Element provAtts=addNode(parent, "prov-attributes");
		int count=attributes.size();
		for (int i=0;i < count;i++){
			PTAttribute attr=attributes.get(i);
			Element provAtt=addNode(provAtts, "prov-attr");
			addAttribute(provAtt, "name", attr.getKey());
			// Each entry becomes one prov-attr with a name and a "true"/"false" multi-valued flag;
			// no replace-all-values flag is written here.
			addAttribute(provAtt, "multi-valued", attr.isMultiValued()?"true":"false");
		}
	}
	
	/**
	 * @param parent
	 * @param relatedEntities
	 */
	private void addRelatedItems(Element parent,
			List<PTRelatedEntity> relatedEntities)
	{
		if (relatedEntities==null)
			return;
		int count=relatedEntities.size();
		if (count==0)
			return;
		Element relItems=addNode(parent, "related-items");
		for (int i=0;i < count;i++){
			PTRelatedEntity relEntity=relatedEntities.get(i);
			// wrapper 
			Element relItem=addNode(relItems, "related-item");
			// Every related item is written with delete-object set to "false".
			addAttribute(relItem, "delete-object", "false");
			// class name
			Element className=addNode(relItem, "class-name");
			DOMHelper.setText(className, relEntity.m_className.getKey());
			// attributes
			List<PTAttribute> atts=relEntity.m_selectedAttributes;
			int aCount=atts.size();
			for (int j=0;j < aCount;j++){
				PTAttribute keyLabel=atts.get(j);
				String attName=keyLabel.getKey();
				Element att=addNode(relItem, "attr");
				// Key and display label use the optional form, so a null key leaves out the key
				// element.
				addNode(att, "key", attName, true);
				Element displayLabel=addNode(att, "display-label", keyLabel.toString(), true);
				DOMHelper.setAttributeValue(displayLabel, "xml:lang", Locale.getDefault().getLanguage());
				addAttribute(att,  "multi-valued", keyLabel.isMultiValued()?"true":"false");
			}
			
		}
		
	}
	
	/**
	 * Each item gets an item-display-name from the pair's toString and an item-value from its key.
	 */
	private void addItemsToNode(Element itemsElem, List<KeyLabelPair> paramsList){
		Iterator<KeyLabelPair> paramsIter=paramsList.iterator();
		while(paramsIter.hasNext()){
			KeyLabelPair keyLabel=paramsIter.next();
			Element item=DOMHelper.addChild(itemsElem, "item");
			DOMHelper.addChild(item, "item-display-name", keyLabel.toString());
			DOMHelper.addChild(item, "item-value", keyLabel.getKey());
		}
	}
	
	/**
	 * Used for the entitlement parameters: each string becomes an item holding only an item-value,
	 * in list order.
	 */
	private void addItemsToNodeString(Element itemsElem, List<String> paramsList){
		Iterator<String> paramsIter=paramsList.iterator();
		while(paramsIter.hasNext()){
			String value=paramsIter.next();
			Element item=DOMHelper.addChild(itemsElem, "item");
			DOMHelper.addChild(item, "item-value", value);
		}
	}
}
