/*
 * Reads a template file once into a DOM document and answers questions about it through XPath
 * lookups, without writing anything back. getHelper is the only way to create one. The constructor
 * stores the file's workspace path and parses its contents, and it fails if the file does not
 * exist. Attribute type and multi-value lookups are the exception: they go through the directory
 * digest for the stored path rather than through the template. Lookups that return arrays collect
 * their values into a list and copy it into a String array in document order.
 */
package com.novell.prov.ptedit;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.edit.PTAttribute;
import com.novell.prov.edit.ProvEntityResolver;
import com.novell.prov.edit.digest.DirModelHelper;
import com.novell.prov.edit.digest.DirectoryDigest;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>A helper to pull information out of the template (<strong>not</strong> from the directory). This
 * avoids constantly using XPath and DOMHelper routines directly.</p>
 * 
 * @see DirModelHelper
 *
 */
public class PTHelper implements IPTEditConstants 
{
	
	/**
	 * Used only to find the directory digest in getAttributeStruct.
	 */
	private IPath m_path;
	/**
	 * Parsed once at construction; later changes to the file are not seen by this helper.
	 */
	private Document m_document;

	public static PTHelper getHelper (IFile file) throws Exception 
	{
		return new PTHelper (file);
	}

	private PTHelper (IFile file) throws Exception 
	{
    	m_path = file.getFullPath();
		m_document = readDocument(file);
	}

	private Document readDocument(IFile file) throws Exception
	{
		if (!file.exists()) 
		{
			throw new IllegalArgumentException (
				"Error: The file " + file + " does not exist.");
		}
		InputStream is = file.getContents();
		// The entity resolver handles external references while the template is parsed.
		return DOMHelper.createDocument(is, ProvEntityResolver.getResolver());
	}
	
	public String[] getAttributeNames () 
	{
		ArrayList<String> attNames = new ArrayList<String> ();

		// Every child of prov-attributes counts, whatever its tag, and gives its name attribute.
		Element elem = (Element) DOMHelper.xpathSearch (m_document.getDocumentElement(), "/prov-resource/prov-attributes");
		List<Element> attElems = DOMHelper.getChildren(elem);
		for (int i = 0; i < attElems.size (); i ++)
		{
			attNames.add (attElems.get(i).getAttribute ("name"));
		}
		
		String[] s = new String [attNames.size ()];
		attNames.toArray (s);
		return s;
	}

    /**
     * Get a Provisioning Template Attribute from the directory model.
     * 
     * @param attrKey key or ID of attribute
     * @param entityType Class Name of Entity
     * @return A Provisioning Template Attribute, or null if the key is unknown
     * @see DirectoryDigest
     * @see DirModelHelper
     */
	public PTAttribute getAttributeStruct (final String attrKey, final String entityType) 
	{
		DirModelHelper dirHelper= DirectoryDigest.getInstance (m_path).getDirModelHelper();
		// The attribute map for the entity class is always taken for the "en" locale.
		Map<String, PTAttribute> keyToAttrMap= dirHelper.getAttributeMap(entityType, "en");
		// Null for an unknown key; the type and multi-value wrappers below turn that into null and
		// false.
		return keyToAttrMap.get (attrKey);
	}
	
	public String getAttributeType (final String attrKey, final String entityType) 
	{
		PTAttribute att = getAttributeStruct(attrKey, entityType);
		return att == null ? null : att.getType();
	}

	public boolean isAttributeMultiValued (final String attrKey, final String entityType) 
	{
		PTAttribute att = getAttributeStruct(attrKey, entityType);
		return att != null && att.isMultiValued ();
	}

	
	/*
	 * Related Item
	 */
	public String[] getRelatedItemClassNames () 
	{
		ArrayList<String> classNames = new ArrayList<String> ();

		Element elem = (Element) DOMHelper.xpathSearch (m_document.getDocumentElement(), "/prov-resource/related-items");
		List<Element> attElems = DOMHelper.getChildren(elem);
		// Returns null rather than an empty array when getChildren yields null.
		if (attElems == null) {
			return null;
		}
		for (int i = 0; i < attElems.size (); i ++)
		{
			classNames.add (DOMHelper.getChildText(attElems.get(i), "class-name"));
		}
		
		String[] s = new String [classNames.size ()];
		classNames.toArray (s);
		return s;
	}
	
	public String[] getRelatedItemAttributesKeys (String classname) 
	{
		ArrayList<String> attNames = new ArrayList<String> ();

		// Selects the related-item whose class-name text equals the argument, which is placed
		// inside double quotes in the expression.
		Element elem = (Element) DOMHelper.xpathSearch (m_document.getDocumentElement(), 
			MessageFormat.format ("/prov-resource/related-items/related-item[class-name/text()=\"{0}\"]", new Object[] {classname}));
		if (elem == null) {
			return null;
		}
		List<Element> attElems = DOMHelper.getChildren(elem);
		for (int i = 0; i < attElems.size (); i ++)
		{
			// Only attr children count; siblings such as class-name are skipped.
			if (attElems.get(i).getTagName().equals("attr")) {
				attNames.add (DOMHelper.getChildText(attElems.get(i), "key"));
			}
		}
		
		String[] s = new String [attNames.size ()];
		attNames.toArray (s);
		return s;
	}
	
	public String[] getRelatedItemAttributesLabels (String classname) 
	{
		ArrayList<String> attNames = new ArrayList<String> ();

		Element elem = (Element) DOMHelper.xpathSearch (m_document.getDocumentElement(), 
				MessageFormat.format ("/prov-resource/related-items/related-item[class-name/text()=\"{0}\"]", new Object[] {classname}));
		if (elem == null) {
			return null;
		}
		List<Element> attElems = DOMHelper.getChildren(elem);
		for (int i = 0; i < attElems.size (); i ++)
		{
			// Uses the same filter and order as the keys method, so labels[i] belongs with keys[i]
			// for the same class.
			if (attElems.get(i).getTagName().equals("attr")) {
				attNames.add (DOMHelper.getChildText(attElems.get(i), "display-label"));
			}
		}
		
		String[] s = new String [attNames.size ()];
		attNames.toArray (s);
		return s;
	}
	
	public boolean getDeleteObjectFromAttribute (String classname) 
	{
		Element elem = (Element) DOMHelper.xpathSearch (m_document.getDocumentElement(), 
				MessageFormat.format ("/prov-resource/related-items/related-item[class-name/text()=\"{0}\"]", new Object[] {classname}));
		if (elem == null) {
			return false;
		}
		// Only the exact value "true" deletes; a missing attribute or related-item gives false.
		return "true".equals(elem.getAttribute("delete-object"));
	}
	
	/*
	 * attributes for Provisioning Template
	 */
	
	public boolean mustReplaceAllValuesFromPTAttribute (String name) 
	{
		Element attElem = (Element) DOMHelper.xpathSearch (m_document.getDocumentElement(), 
			MessageFormat.format ("/prov-resource/prov-attributes/prov-attr[@name=\"{0}\"]", new Object[] {name}));
		// Only the exact value "true" counts; an absent attribute or prov-attr gives false.
		if (attElem != null && attElem.hasAttribute("replace-all-values") && 
			attElem.getAttribute("replace-all-values").equals("true"))
		{
			return true;
		}
		return false;
	}

	/*
	 * other prov-resource stuff
	 */
	
	public boolean isEntitlement() 
	{
		Node n = DOMHelper.xpathSearch(m_document.getDocumentElement(), "/prov-resource/@prov-type");
		if (n == null) {
			return false;
		}
		// Gives false rather than failing when prov-type is absent.
		return DOMHelper.getText(n).equals("entitlement");		
	}

	public String getProvisioningType() 
	{
		Node n = DOMHelper.xpathSearch(m_document.getDocumentElement(), "/prov-resource/@prov-type");
		// Unlike isEntitlement, this passes the search result on even when it is null.
		return DOMHelper.getText(n);		
	}

	public String getRecipientClass() 
	{
		Node n = DOMHelper.xpathSearch(m_document.getDocumentElement(), "/prov-resource/@prov-recipient-class");
		return DOMHelper.getText(n);		
	}

	public String getEntitlementRef()
	{
		Node n = DOMHelper.xpathSearch(m_document.getDocumentElement(), "/prov-resource/entitlement-ref");
		return DOMHelper.getText(n);		
	}

	public boolean isEntitlementMultiValued()
	{
		// Multi-valued unless it says exactly "false": a missing attribute gives true, "no" gives
		// true, and "false" gives false.
		Node n = DOMHelper.xpathSearch(m_document.getDocumentElement(), "/prov-resource/entitlement-ref/@multi-valued");
		if (n == null) {
			return true;
		}
		return !"false".equals(DOMHelper.getText(n));		
	}

	public String getEntitlementParameter()
	{
		Node n = DOMHelper.xpathSearch(m_document.getDocumentElement(), "/prov-resource/entitlement-param/single-value");
		return DOMHelper.getText(n);		
	}

	public String getCategoryString()
	{
		Node n = DOMHelper.xpathSearch(m_document.getDocumentElement(), "/prov-resource/@prov-category");
		// Null when prov-category is absent, instead of passing a null node on.
		return n == null ? null : DOMHelper.getText(n);		
	}
}
