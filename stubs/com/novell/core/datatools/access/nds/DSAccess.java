package com.novell.core.datatools.access.nds;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.novell.admin.ns.StreamValue;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.prov.common.util.DOMHelper;
import com.novell.prov.importdeploy.IProvDirObject;
import com.novell.prov.importdeploy.ProvDirObject;

/**
 * Stand-in for the maker's directory session, and for the directory server itself: a folder store
 * with one file per entry, named by the entry's dot DN, holding its object class, GUID, attributes
 * (string, boolean and XML stream values, one value element each) and trustees. The folder is the
 * setting prov.directory (a system property); the directory is online while that folder exists.
 */
public class DSAccess {

	public static final String SETTING = "prov.directory";

	private final Path m_folder;

	public DSAccess(Path folder) {
		m_folder = folder;
	}

	/**
	 * The directory the setting names, or null when it names none.
	 */
	public static DSAccess getDirectory() {
		String folder = System.getProperty(SETTING);
		return folder == null || folder.isEmpty() ? null : new DSAccess(Path.of(folder));
	}

	public boolean isOnline() {
		return Files.isDirectory(m_folder);
	}

	private Path file(String dn) {
		return m_folder.resolve(dn + ".xml");
	}

	/**
	 * The entry with that dot DN, or null.
	 */
	public ObjectEntry read(String dn) throws Exception {
		Path file = file(dn);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		Element root;
		try (InputStream in = Files.newInputStream(file)) {
			root = DOMHelper.createDocument(in).getDocumentElement();
		}
		ProvDirObject object = new ProvDirObject(DOMHelper.getAttributeValue(root, "class"));
		object.setDirGUID(DOMHelper.getAttributeValue(root, "guid"));
		for (Element attribute : DOMHelper.getElementList(root, "attribute")) {
			String type = DOMHelper.getAttributeValue(attribute, "type");
			List<Object> values = new ArrayList<Object>();
			for (Element value : DOMHelper.getElementList(attribute, "value")) {
				String text = DOMHelper.getText(value);
				values.add("boolean".equals(type) ? Boolean.valueOf(text)
						: "stream".equals(type) ? new StreamValue(text.getBytes(StandardCharsets.UTF_8)) : text);
			}
			object.setAttributeValue(DOMHelper.getAttributeValue(attribute, "name"), values);
		}
		List<String> trustees = new ArrayList<String>();
		for (Element trustee : DOMHelper.getElementList(root, "trustee")) {
			trustees.add(DOMHelper.getText(trustee));
		}
		object.setTrustees(trustees.isEmpty() ? null : trustees.toArray(new String[0]));
		return new ObjectEntry(dn, object);
	}

	/**
	 * Creates or replaces the entry with that dot DN; a replaced entry keeps its GUID.
	 */
	public void write(String dn, IProvDirObject object) throws Exception {
		ObjectEntry old = read(dn);
		Document doc = DOMHelper.createDocument("<entry/>");
		Element root = doc.getDocumentElement();
		DOMHelper.setAttributeValue(root, "class", object.getObjectClass());
		DOMHelper.setAttributeValue(root, "guid", old != null ? String.valueOf(old.getObject().getDirGUID()) : UUID.randomUUID().toString());
		for (Map.Entry<String, List<Object>> attribute : ((ProvDirObject) object).getAttributes().entrySet()) {
			Element element = DOMHelper.addChild(root, "attribute");
			DOMHelper.setAttributeValue(element, "name", attribute.getKey());
			Object first = attribute.getValue().get(0);
			DOMHelper.setAttributeValue(element, "type", first instanceof Boolean ? "boolean" : first instanceof StreamValue ? "stream" : "string");
			for (Object value : attribute.getValue()) {
				DOMHelper.addChild(element, "value", value.toString());
			}
		}
		if (object.getTrustees() != null) {
			for (String trustee : object.getTrustees()) {
				DOMHelper.addChild(root, "trustee", trustee);
			}
		}
		DOMHelper.applyIndentation(root, "", "  ");
		Files.createDirectories(m_folder);
		Files.writeString(file(dn), DOMHelper.nodeToString(doc));
	}

	/**
	 * Removes the entry with that dot DN; false when there was none.
	 */
	public boolean delete(String dn) throws Exception {
		return Files.deleteIfExists(file(dn));
	}

	/**
	 * The dot DNs of the entries right under the container, in name order.
	 */
	public List<String> list(String containerDn) throws Exception {
		List<String> dns = new ArrayList<String>();
		if (isOnline()) {
			try (Stream<Path> files = Files.list(m_folder)) {
				files.map(f -> f.getFileName().toString()).sorted().forEach(name -> {
					String dn = name.substring(0, name.length() - ".xml".length());
					if (name.endsWith(".xml") && dn.endsWith("." + containerDn) && dn.indexOf('.') == dn.length() - containerDn.length() - 1) {
						dns.add(dn);
					}
				});
			}
		}
		return dns;
	}
}
