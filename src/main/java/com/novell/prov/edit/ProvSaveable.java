package com.novell.prov.edit;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.pal.save.AbstractSaveableProvObject;
import com.novell.prov.pal.util.ProvLocaleUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;

/**
 * A saveable provisioning object whose content is a DOM document written out as the file.
 */
public class ProvSaveable extends AbstractSaveableProvObject {
	protected Document		m_document;
	
	/** 
	 * @param type the object type
	 * @param commonName the common name
	 * @param displayNames the localized display names
	 * @param descriptions the localized descriptions
	 * @param doc the document to save
	 */
	public ProvSaveable(String type, 
			String commonName, 
			Map<String, String> displayNames, 
			Map<String, String> descriptions,  
			Document doc)
	{
		super( type, commonName);
		// The maps are handed on as given, keyed by locale.
		setDisplayNames(displayNames);
		setDescriptions(descriptions);
		m_document = doc;
	}

	/** 
	 * @param type the object type
	 * @param commonName the common name
	 * @param displayName the display name in the designer locale
	 * @param description the description in the designer locale
	 * @param doc the document to save
	 */
	public ProvSaveable(String type, 
			String commonName, 
			String displayName, 
			String description,  
			Document doc)
	{
		super( type, commonName);
		// The single name and description are stored under the designer locale only; a null value
		// leaves its map empty rather than holding a null entry.
		String designerLocale = ProvLocaleUtil.getDesignerLocale();
		Map<String, String> displayNames = new HashMap<String, String>();
		if (displayName != null) {
			displayNames.put( designerLocale, displayName);
		}
		Map<String, String> descriptions = new HashMap<String, String>();
		if (description != null) {
			descriptions.put( designerLocale, description);
		}
		setDisplayNames(displayNames);
		setDescriptions(descriptions);
		m_document = doc;
	}

	/**
	 * Implementation of AbstractSaveableProvObject method.
	 * Writes the document, if any, to the indicated file.
	 * @param file the indicated file to be saved
	 */
	public void saveContent(IFile file) throws Exception
	{
		// With no document, saving writes nothing to the file.
		if (m_document != null) {
			DOMHelper.writeDocument(m_document, file);
		}
	}
}
