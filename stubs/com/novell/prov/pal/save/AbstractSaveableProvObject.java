package com.novell.prov.pal.save;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

import com.novell.prov.pal.digest.IProvDigest;

/**
 * Stand-in for the maker's base of saveable objects: what the save manager records, and the
 * content the subclass writes.
 */
public abstract class AbstractSaveableProvObject implements ISaveableProvObject {

	protected String m_type;
	protected String m_commonName;
	private Map<String, String> m_displayNames;
	private Map<String, String> m_descriptions;
	private List<String> m_keys;
	private IFolder m_folder;
	private boolean m_readOnly;
	private boolean m_protected;

	public AbstractSaveableProvObject(String type, String commonName) {
		m_type = type;
		m_commonName = commonName;
	}

	/**
	 * Writes the object's content into the file, creating it or replacing its contents.
	 */
	public abstract void saveContent(IFile file) throws Exception;

	/**
	 * Called by the save manager once the object is saved and recorded.
	 */
	public void onSaveComplete(IProvDigest digest) throws Exception {
	}

	public String getType() {
		return m_type;
	}

	public String getCommonName() {
		return m_commonName;
	}

	/**
	 * The display names by locale.
	 */
	public void setDisplayNames(Map<String, String> displayNames) {
		m_displayNames = displayNames;
	}

	public Map<String, String> getDisplayNames() {
		return m_displayNames;
	}

	/**
	 * The descriptions by locale.
	 */
	public void setDescriptions(Map<String, String> descriptions) {
		m_descriptions = descriptions;
	}

	public Map<String, String> getDescriptions() {
		return m_descriptions;
	}

	public void setKeys(List<String> keys) {
		m_keys = keys;
	}

	public List<String> getKeys() {
		return m_keys;
	}

	public void setFolder(IFolder folder) {
		m_folder = folder;
	}

	public IFolder getFolder() {
		return m_folder;
	}

	public void setReadOnly(boolean readOnly) {
		m_readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return m_readOnly;
	}

	public void setProtected(boolean isProtected) {
		m_protected = isProtected;
	}

	public boolean isProtected() {
		return m_protected;
	}
}
