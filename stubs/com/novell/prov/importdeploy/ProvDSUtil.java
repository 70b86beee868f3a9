package com.novell.prov.importdeploy;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.novell.admin.ns.StreamValue;
import com.novell.core.datatools.access.nds.DSAccess;
import com.novell.idm.model.Application;
import com.novell.prov.common.util.DOMHelper;

/**
 * Stand-in for the maker's directory utilities of import and deploy.
 */
public class ProvDSUtil {

	/**
	 * Parses an XML stream attribute; null when the attribute is absent.
	 */
	public static Document getXMLAttributeAsDocument(IProvDirObject object, String name) throws Exception {
		Object value = object.getAttributeValue(name);
		if (value == null) {
			return null;
		}
		return DOMHelper.createDocument(value instanceof StreamValue ? ((StreamValue) value).getValue()
				: new java.io.ByteArrayInputStream(value.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The element serialised as an XML stream attribute value.
	 */
	public static Object getXMLDataFromElement(Element element) {
		return new StreamValue(DOMHelper.nodeToString(element).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * UTF-8 XML bytes as an XML stream attribute value.
	 */
	public static Object getXMLDataFromBytes(byte[] bytes) {
		return new StreamValue(bytes);
	}

	/**
	 * Access to the directory the application deploys to, or null when it is offline.
	 */
	public static DSAccess getItemDSAccess(Application app, boolean connect) {
		DSAccess directory = DSAccess.getDirectory();
		return directory != null && directory.isOnline() ? directory : null;
	}
}
