package com.novell.prov.pal.internal.digest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.pal.digest.IDigestObject;
import com.novell.prov.pal.util.ProvLocaleUtil;

/**
 * Stand-in for the maker's digest entry: what the digest reads from an object's file (display names
 * and descriptions by xml:lang, category keys from the root's prov-category, and for a request the
 * names in prov-resource-ref and workflow-ref, unless the digest's own record in the DependencyStore
 * names them), or a container folder.
 */
public class DigestObject implements IDigestObject {

	/**
	 * The element of a request that names a dependency of each type.
	 */
	static final String[][] REFS = {
		{ "srvprvResource", "prov-resource-ref" },
		{ "srvprvWorkflow", "workflow-ref" },
	};

	private final ProvDigest m_digest;
	private final String m_type;
	private final String m_commonName;
	private final IResource m_resource;
	private final DigestObject m_parent;
	private Map<String, String> m_displayNames = new LinkedHashMap<String, String>();
	private Map<String, String> m_descriptions = new LinkedHashMap<String, String>();
	private List<String> m_keys = new ArrayList<String>();
	/** The common name of the dependency of each type. */
	private final Map<String, String> m_refs = new LinkedHashMap<String, String>();
	private boolean m_readOnly;
	private boolean m_protected;

	DigestObject(ProvDigest digest, String type, String commonName, IResource resource, DigestObject parent) {
		m_digest = digest;
		m_type = type;
		m_commonName = commonName;
		m_resource = resource;
		m_parent = parent;
	}

	/**
	 * Reads names, descriptions, keys and dependencies from the file; a request's dependencies from
	 * the store when it names the request.
	 */
	void read() throws Exception {
		Element root = parse().getDocumentElement();
		for (Element e : DOMHelper.getElementList(root, "display-name")) {
			m_displayNames.put(lang(e), DOMHelper.getText(e));
		}
		for (Element e : DOMHelper.getElementList(root, "description")) {
			m_descriptions.put(lang(e), DOMHelper.getText(e));
		}
		m_keys = split(DOMHelper.getAttributeValue(root, "prov-category"));
		if ("srvprvRequest".equals(m_type)) {
			Map<String, String> stored = DependencyStore.get(m_resource.getFullPath());
			for (String[] ref : REFS) {
				String name = stored != null ? stored.get(ref[0]) : DOMHelper.getChildText(root, ref[1]);
				if (name != null && name.trim().length() > 0) {
					m_refs.put(ref[0], name.trim());
				}
			}
		}
	}

	/**
	 * Records what a save gave, where it gave it; no keys keep those read from the content.
	 */
	void record(Map<String, String> displayNames, Map<String, String> descriptions, List<String> keys) {
		if (displayNames != null && !displayNames.isEmpty()) {
			m_displayNames = new LinkedHashMap<String, String>(displayNames);
		}
		if (descriptions != null && !descriptions.isEmpty()) {
			m_descriptions = new LinkedHashMap<String, String>(descriptions);
		}
		if (keys != null) {
			m_keys = new ArrayList<String>(keys);
		}
	}

	void setFlags(boolean readOnly, boolean isProtected) {
		m_readOnly = readOnly;
		m_protected = isProtected;
	}

	/**
	 * Adds or removes a category key, in the digest and in the root's prov-category of the file.
	 */
	void setKey(String key, boolean add) {
		m_keys.remove(key);
		if (add) {
			m_keys.add(key);
		}
		try {
			Document doc = parse();
			DOMHelper.setAttributeToValueList(doc.getDocumentElement(), "prov-category", m_keys);
			DOMHelper.writeDocument(doc, getFile());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write " + getFile().getFullPath(), e);
		}
	}

	IFile getFile() {
		return (IFile) m_resource;
	}

	private Document parse() throws Exception {
		try (InputStream in = getFile().getContents(true)) {
			return DOMHelper.createDocument(in);
		}
	}

	private static String lang(Element e) {
		String lang = DOMHelper.getAttributeValue(e, "xml:lang");
		return lang == null ? "" : lang;
	}

	private static List<String> split(String keys) {
		List<String> list = new ArrayList<String>();
		if (keys != null) {
			for (String key : keys.trim().split("\\s+")) {
				if (key.length() > 0) {
					list.add(key);
				}
			}
		}
		return list;
	}

	/**
	 * The text in the designer locale, else the first one, else null.
	 */
	private static String localized(Map<String, String> texts) {
		String text = texts.get(ProvLocaleUtil.getDesignerLocale());
		return text != null || texts.isEmpty() ? text : texts.values().iterator().next();
	}

	public String getType() {
		return m_type;
	}

	public String getMapKey() {
		return m_commonName;
	}

	public String getCommonName() {
		return m_commonName;
	}

	public String getDisplayName() {
		String name = localized(m_displayNames);
		return name != null ? name : m_commonName;
	}

	public String getDescription() {
		return localized(m_descriptions);
	}

	public List<String> getKeys() {
		return m_keys;
	}

	public List<IDigestObject> getDependencies() {
		List<IDigestObject> list = new ArrayList<IDigestObject>();
		for (Map.Entry<String, String> ref : m_refs.entrySet()) {
			IDigestObject dependency = m_digest.objectForName(ref.getKey(), ref.getValue());
			if (dependency != null) {
				list.add(dependency);
			}
		}
		return list;
	}

	public List<IDigestObject> getDependents() {
		List<IDigestObject> list = new ArrayList<IDigestObject>();
		for (IDigestObject object : m_digest.objectsOfType("srvprvRequest")) {
			if (m_commonName.equals(((DigestObject) object).m_refs.get(m_type))) {
				list.add(object);
			}
		}
		return list;
	}

	public void addDependency(IDigestObject dependency) {
		if (dependency != null) {
			writeRef(dependency.getType(), dependency.getCommonName());
		}
	}

	public void removeDependency(IDigestObject dependency) {
		if (dependency.getCommonName().equals(m_refs.get(dependency.getType()))) {
			writeRef(dependency.getType(), null);
		}
	}

	/**
	 * Names the dependency of the type (none for null) in the digest's record, which the store
	 * keeps; the request's file is left as it is.
	 */
	private void writeRef(String type, String name) {
		for (String[] ref : REFS) {
			if (ref[0].equals(type)) {
				if (name == null) {
					m_refs.remove(type);
				}
				else {
					m_refs.put(type, name);
				}
				DependencyStore.put(m_resource.getFullPath(), m_refs);
			}
		}
	}

	public boolean isReadOnly() {
		return m_readOnly;
	}

	public boolean isProtected() {
		return m_protected;
	}

	public IPath getResourcePath() {
		return m_resource.getFullPath();
	}

	public String getAppGuid() {
		return m_digest.getMgr().getGuid();
	}

	public IDigestObject getParent() {
		return m_parent;
	}

	public String toString() {
		return m_type + ":" + m_commonName;
	}
}
