package com.novell.prov.edit;

import com.novell.prov.edit.digest.DirectoryDigest;
import com.novell.prov.edit.digest.IDirectoryDigest;
import com.novell.prov.pal.digest.IProvDigest;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.w3c.dom.Document;

/**
 * The PRDefSaveable class is maintained by an editor to hold information needed to 
 * save the (document) contents of that editor.
 *
 */
public class PRDefSaveable extends ProvSaveable {

	/**
	 * Null until setResourceRef is called. onSaveComplete records whatever value is present,
	 * including null.
	 */
	private String m_resourceRef;

	/**
	 * Constructor
	 * @param type			Provisioning resourceType (aka Mime Type) e.g. 'PRDEF'
	 * @param name			DN of Provisioning Resource definition (full CN)
	 * @param displayNames	display name (key) and (value) list in IProvMgr.NLS_SPEC format or null 
	 * @param descByLang	descriptions (key) and (value) in IProvMgr.NLS_SPEC format or null
	 * @param doc			XML Document representing the contents of this object 
	 */
	public PRDefSaveable(String type, String name,
						 Map<String, String> displayNames,
						 Map<String, String> descByLang,
						 Document doc) {
		super(type, name, displayNames, descByLang, doc);
		// The name is compared in lower case, so these four built-in definitions become read-only
		// and protected whatever their case. name must not be null.
		String lowerCaseCn = name.toLowerCase();
		if("role approval".equals(lowerCaseCn) ||
				"sod conflict approval".equals(lowerCaseCn) ||
				"resource approval".equals(lowerCaseCn) ||
				"resource provisioning".equals(lowerCaseCn)){
			setReadOnly(true);
			setProtected(true);
		}
	}
	
	/**
	 * Constructor
	 * @param type			Provisioning resourceType (aka Mime Type) e.g. 'PRDEF'
	 * @param name			DN of Provisioning Resource definition (full CN)
	 * @param displayName	display name 
	 * @param descrn		description 
	 * @param doc			XML Document representing the contents of this object 
	 */
	public PRDefSaveable(String type, String name,
						 String displayName,
						 String descrn,
						 Document doc) {
		// Same check as the other constructor; keep the two lists identical.
		super(type, name, displayName, descrn, doc);
		String lowerCaseCn = name.toLowerCase();
		if("role approval".equals(lowerCaseCn) ||
				"sod conflict approval".equals(lowerCaseCn) ||
				"resource approval".equals(lowerCaseCn) ||
				"resource provisioning".equals(lowerCaseCn)){
			setReadOnly(true);
			setProtected(true);
		}
	}
	
	/**
	 * Invoke callbacks (if any) after a save on the object has successfully completed.
	 * Used in this context to record the target resource of this request
	 * in the directory digest of the container folder.
	 */
	public void onSaveComplete(IProvDigest provDigest) throws Exception {
		// The folder is chosen by resource type, and the digest is per folder path, so definitions
		// in one folder share a digest.
		IFolder folder = provDigest.getContainerFolderForType(m_type);
		IDirectoryDigest digest = DirectoryDigest.getInstance(folder.getFullPath());
		// Records that this definition's common name targets the resource set by setResourceRef.
		digest.setTargetForRequest(m_commonName, m_resourceRef);
	}
	
	/**
	 * Set the reference (cn) of the Target Resource (common name) for this
	 * Provisioning Request Definition
	 * @param ref	String ref (CN) or null
	 */
	public void setResourceRef(String ref) {
		m_resourceRef = ref;
	}
	
}
