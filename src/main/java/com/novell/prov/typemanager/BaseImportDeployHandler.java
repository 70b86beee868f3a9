/*
 * Converts provisioning objects between their directory form and the XML document the designer
 * stores. On import, initForImport checks that the directory object's class matches the requested
 * type and parses its XmlData attribute into m_root. It then sets the CN as prov-id, rebuilds
 * localized display-name and description children from "lang~text|..." strings, and copies
 * category keys. On deploy, getDeployableProvDirObject reparses the stored file into m_root and
 * builds directory attributes back from it. Subclasses read m_root and the maps after these calls,
 * and supply the child ordering, an optional category XPath and whether XmlData is written.
 */
package com.novell.prov.typemanager;

import com.novell.core.util.Log;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.common.util.StringMisc;
import com.novell.prov.edit.IProvEditConstants;
import com.novell.prov.edit.ProvEntityResolver;
import com.novell.prov.edit.ProveditPlugin;
import com.novell.prov.edit.digest.DirModelHelper;
import com.novell.prov.importdeploy.IProvDirObject;
import com.novell.prov.importdeploy.ProvDSUtil;
import com.novell.prov.importdeploy.ProvDirObject;
import com.novell.prov.pal.IProvMgr;
import com.novell.prov.pal.digest.IProvObject;
import com.novell.prov.pal.internal.type.IProvTypeDescriptor;
import com.novell.prov.pal.internal.type.ProvTypeMgrUtil;
import com.novell.prov.pal.type.AbstractTypeImportDeployHandler;
import com.novell.prov.pal.util.ProvLocaleUtil;
import com.novell.prov.pal.util.ProvUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class BaseImportDeployHandler extends AbstractTypeImportDeployHandler
	implements IProvEditConstants
{
	/**
	 * Root element shared by the import, deploy and getKeys paths; each entry point replaces it,
	 * and subclasses read it after the base method returns.
	 */
	protected Element m_root;
	/**
	 * Language-to-text maps filled by initForImport, keyed by xml:lang with "en-US" stored as
	 * "en"; null when the matching directory attribute is absent.
	 */
	protected Map<String, String> m_descriptions;
	protected Map<String, String> m_displayNames;
	/**
	 * CN of the object last passed to initForImport, also written onto the root as prov-id.
	 */
	protected String m_defaultCommonName;
	/**
	 * Filled with the designer locale on the first addChildrenFromString call and kept after that.
	 */
	protected String m_defaultLang = null;

	@Override
	public void init(IProvMgr provMgr)
	{
		super.init(provMgr);
		// Cleared so a document from earlier use is not read through this handler.
		m_root = null;
	}

	/**
	 * Returns false on a class mismatch, an unregistered type, or unreadable or missing XmlData,
	 * leaving the fields as they were; on true the fields describe this object.
	 */
	public boolean initForImport(IProvDirObject dirObject, String provType)
	{
		// Check that the type and className match
		if (!dirObject.getObjectClass().equals(provType))
			return false;
		
		// Get the type descriptor for the type
		IProvTypeDescriptor typeDesc = 
			ProvTypeMgrUtil.getTypeDescriptorMap().get(provType);
		// Only the presence of a descriptor is checked; it is not used further here.
		if (typeDesc == null)
			return false;

		// Parse the XMLData attribute into a DOM
		Document doc;
		try
		{
			// Any parse failure becomes a plain false with nothing logged.
			doc = ProvDSUtil.getXMLAttributeAsDocument(dirObject, "XmlData");
		}
		catch (Exception e)
		{
			return false;
		}
		if (doc == null)
			return false;
		m_root = doc.getDocumentElement();
		
		// Use the CN as the "ID".
		m_defaultCommonName = (String) dirObject.getAttributeValue("CN");
		// Any prov-id already in XmlData is overwritten by the CN.
		DOMHelper.setAttributeValue(m_root, "prov-id", m_defaultCommonName);
		
		String localNames =
			(String) dirObject.getAttributeValue("srvprvLocalizedNames");

		String localDescrs =
			(String) dirObject.getAttributeValue("srvprvLocalizedDescrs");
		
		String[] ordering = getTopLevelOrdering();
		
		m_displayNames = addChildrenFromString(m_root, "display-name", localNames, ordering);
		m_descriptions = addChildrenFromString(m_root, "description", localDescrs, ordering);
		
		// A non-null XPath only switches category handling on; its value is not evaluated during
		// import.
		String categoryXPath = getCategoryXPath();
		if (categoryXPath != null)
		{
			String categoryKeyStr = "";
			Object[] categoryKeys = dirObject.getAttributeValues("srvprvCategoryKey");
			// Several keys are joined with spaces, so ["a", "b"] becomes "a b"; with no keys the
			// attribute is set to "".
			if (categoryKeys != null)
				categoryKeyStr = StringMisc.join(categoryKeys, " ");
			DOMHelper.setAttributeValue(m_root, "prov-category", categoryKeyStr);
		}
		
		return true;
	}
	
	protected String getCategoryXPath()
	{
		// Types that have a category element should provide their own
		// implementation of this; by default there is no category element.
		return null;
	}

	protected Map<String, String> addChildrenFromString(Element parent, String tag, String valueStr, String[] ordering)
	{
		if (m_defaultLang == null)
		{
			m_defaultLang = ProvLocaleUtil.getDesignerLocale(); 
		}
		Map<String, String> map = new HashMap<String, String>();
		// A null string yields a null map, not an empty one, and adds no children.
		if (valueStr != null)
		{
			List<Element> oldNodes = DOMHelper.getElementList(parent, tag);
			oldNodes.clear();
			
			String lang = null;
			List<String> langAndValueList = parseList(valueStr);
			boolean isLang = true;
			Element node = null;
			// Items alternate language and text; for "en-US~Hi" this adds an element with xml:lang
			// "en-US" and text "Hi" and puts en=Hi in the map. A repeated language gets its own
			// element, but the map keeps the last text.
			for (String item : langAndValueList)
			{
				if (isLang)
				{
					// The new element is placed among the parent's children following the subclass
					// ordering.
					node = DOMHelper.addOrderedChild(parent, tag, ordering);
					DOMHelper.setAttributeValue(node, "xml:lang", item);
					lang = item;
				}
				else 
				{
					DOMHelper.setText(node, item);
					// "en-US" is stored in the map as "en"
					if (lang.equals("en-US"))
					{
						lang = "en";
					}
					// populate map as well
					map.put(lang, item);
				}
				isLang = !isLang;
			}
			return map;
		}
		return null;
	}
	
	protected List<String> parseList(String valueStr)
	{
		List<String> langAndValueList = new ArrayList<String>();
		// '|' separates the pairs and '~' the language from its text, which may be empty. For
		// example, "en~Name|fr~" gives [en, Name, fr, ""].
		for (String pair : valueStr.split("\\|"))
		{
			// The limit of 2 keeps later '~' in the text, so "en~a~b" gives [en, a~b]; a pair with
			// no '~' gets empty text.
			String[] langAndValue = pair.split("~", 2);
			// Empty pairs, from "||" or an empty string, are skipped, so the list always has an
			// even length.
			if (pair.length() > 0)
			{
				langAndValueList.add(langAndValue[0]);
				langAndValueList.add(langAndValue.length > 1 ? langAndValue[1] : "");
			}
		}
		return langAndValueList;
	}
	
	public IProvDirObject getDeployableProvDirObject(IProvObject provObject)
	{
		IProvDirObject dirObject = null;

		// retrieve the document that stores the resource in the designer database
		IProvTypeDescriptor typeDesc = 
			ProvTypeMgrUtil.getTypeDescriptorMap().get(provObject.getType());
		// Null when the type has no descriptor, unless a subclass supplies a default.
		String objectClass = getClassName(typeDesc);
		
		// get the document element
		IFile prFile = ProvUtil.getFile(m_provMgr, provObject.getType(), provObject.getMapKey());
		
		Document prDoc = null;
		// Reset first, so a failed read does not leave an earlier root in place.
		m_root = null;
		try
		{
			prDoc = DOMHelper.createDocument(prFile.getContents(), ProvEntityResolver.getResolver());
			m_root = prDoc.getDocumentElement();			
		}
		catch(CoreException e)
		{
			// Read and parse failures are logged and give a null result instead of a partial
			// object.
			Log.error(ProveditPlugin.getDefault(), e.getLocalizedMessage(), e);
			return null;
		}
		catch (Exception e)
		{
			Log.error(ProveditPlugin.getDefault(), e.getLocalizedMessage(), e);
			return null;
		}

		String cn = provObject.getCommonName();
		String description = provObject.getDescription();
		
		dirObject = new ProvDirObject(objectClass);
		dirObject.setAttributeValue("CN", cn);
		// Description is written only when non-empty.
		if (description != null && description.length() > 0)
			dirObject.setAttributeValue("Description", description);
		
		String localNames = combineNodesIntoString(m_root, "display-name");
		String localDescrs = combineNodesIntoString(m_root, "description");
		
		// With no stored names, the designer locale and CN are used; locale "en" with CN "Res1"
		// gives "en~Res1". Descriptions fall back to the CN the same way.
		if (localNames == null || localNames.length() == 0)
		{
			localNames = ProvLocaleUtil.getDesignerLocale() + "~" + cn;
		}
		
		if (localDescrs == null || localDescrs.length() == 0)
		{
			localDescrs = ProvLocaleUtil.getDesignerLocale() + "~" + cn;
		}
		
		dirObject.setAttributeValue("srvprvLocalizedNames", localNames);
		dirObject.setAttributeValue("srvprvLocalizedDescrs", localDescrs);

		String categoryXPath = getCategoryXPath();
		if (categoryXPath != null)
		{
			// The value at the subclass XPath is split into a key list by DirModelHelper.
			String categoryKeyStr = DOMHelper.xpathSearchValue(m_root, getCategoryXPath());
			List<String> categoryKeys = DirModelHelper.getCategoryKeyList(categoryKeyStr);
			dirObject.setAttributeValue("srvprvCategoryKey", categoryKeys);
		}

        // Hook for subclasses that must not write XmlData.
        if (mustWriteDocToXMLData())
        {
    		Object xmlData = ProvDSUtil.getXMLDataFromElement(m_root);
    		dirObject.setAttributeValue("XmlData", xmlData);
        }
		
		return dirObject;
	}
	
	protected String getClassName(IProvTypeDescriptor typeDesc)
	{
		String lsObjectClass = null;
		if (typeDesc != null)
		{
			lsObjectClass = typeDesc.getClassName();
		}
		return lsObjectClass;
	}
	
	/**
	 * Inverse of parseList: elements en/"Name" and fr/no text give "en~Name|fr~"; the last '|' is
	 * trimmed, and no elements give "".
	 */
	protected String combineNodesIntoString(Element parent, String tag)
	{
		StringBuffer buf = new StringBuffer();
		List<Element> nodes = DOMHelper.getElementList(parent, tag);
		for (Element node : nodes)
		{
			buf.append(DOMHelper.getAttributeValue(node, "xml:lang"));
			buf.append("~");
			String lsNode = DOMHelper.getText(node);
			if (lsNode == null)
			{
				lsNode = "";
			}
			buf.append(lsNode);
			buf.append("|");
		}
		if (buf.length() > 0)
		{
			return buf.substring(0, buf.length() - 1);
		}
		return "";
	}

    /**
     * subclass can override to avoid writing this attribute
     * 
     * @return true if object hierarchy should be written, false otherwise
     */
    protected boolean mustWriteDocToXMLData()
    {
        return true;
    }

	/**
	 * Names of top-level children in the order addOrderedChild keeps when inserting display-name
	 * and description.
	 */
	protected abstract String[] getTopLevelOrdering();
	
	/**
	 * Reads the prov-category attribute that initForImport writes, so m_root must already be set.
	 */
	protected List<String> getKeys()
	{
		String categoryKeyStr = DOMHelper.getAttributeValue(m_root, 
				"prov-category");
		return DirModelHelper.getCategoryKeyList(categoryKeyStr);
	}
	
	/**
	 * Replaces the shared root directly, without parsing anything.
	 */
	protected void setDocRoot(Element aRootElem)
	{
		m_root = aRootElem;
	}
	
}
