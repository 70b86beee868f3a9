package com.novell.prov.common.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Stand-in for the maker's absent DOM utility class: does the real work with the JDK's DOM, XPath
 * and transformer APIs.
 */
public class DOMHelper {

	//
	// parsing and writing
	//

	/**
	 * Parses a stream (namespace-unaware, whitespace kept), resolving entities through the resolver.
	 * A null stream throws.
	 */
	public static Document createDocument(InputStream in, EntityResolver resolver) throws Exception {
		if (in == null) {
			throw new IllegalArgumentException("No input stream to parse");
		}
		return newBuilder(resolver).parse(in);
	}

	/**
	 * Parses a stream with the default entity resolution.
	 */
	public static Document createDocument(InputStream in) throws Exception {
		return createDocument(in, null);
	}

	/**
	 * Parses an XML string, resolving entities through the resolver.
	 */
	public static Document createDocument(String xml, EntityResolver resolver) throws Exception {
		if (xml == null) {
			throw new IllegalArgumentException("No XML text to parse");
		}
		return newBuilder(resolver).parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Parses an XML string with the default entity resolution.
	 */
	public static Document createDocument(String xml) throws Exception {
		return createDocument(xml, null);
	}

	/**
	 * Writes the document in UTF-8, with an XML declaration, creating the file or replacing its contents.
	 */
	public static void writeDocument(Document doc, IFile file) throws Exception {
		InputStream in = new ByteArrayInputStream(nodeToString(doc).getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, true, null);
		}
		else {
			file.create(in, true, null);
		}
	}

	/**
	 * Serialises an element (without XML declaration) or a document (with one, UTF-8); null gives null.
	 */
	public static String nodeToString(Node node) {
		if (node == null) {
			return null;
		}
		try {
			StringWriter out = new StringWriter();
			if (node.getNodeType() == Node.DOCUMENT_NODE) {
				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			}
			newTransformer(node).transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot serialise " + node.getNodeName(), e);
		}
	}

	//
	// XPath
	//

	/**
	 * Returns the first node the XPath 1.0 expression selects from ctx (absolute paths from its document),
	 * or null: also for a null ctx or an expression that does not select nodes.
	 */
	public static Node xpathSearch(Node ctx, String xpath) {
		if (ctx == null || xpath == null) {
			return null;
		}
		Node start = ctx;
		if (xpath.trim().startsWith("/") && ctx.getNodeType() != Node.DOCUMENT_NODE) {
			start = ctx.getOwnerDocument();
		}
		try {
			NodeList nodes = (NodeList)XPathFactory.newDefaultInstance().newXPath()
					.evaluate(xpath, start, XPathConstants.NODESET);
			return nodes.getLength() > 0 ? nodes.item(0) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the text of the first node the expression selects from ctx, or null when none.
	 */
	public static String xpathSearchValue(Node ctx, String xpath) {
		return getText(xpathSearch(ctx, xpath));
	}

	//
	// text and attributes
	//

	/**
	 * Returns an attribute's value, an element's text content or another node's value; null for null.
	 */
	public static String getText(Node node) {
		if (node == null) {
			return null;
		}
		switch (node.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			return ((Attr)node).getValue();
		case Node.ELEMENT_NODE:
			return node.getTextContent();
		default:
			return node.getNodeValue();
		}
	}

	/**
	 * Sets an attribute's value, or replaces an element's children by one text node; a null node is ignored.
	 */
	public static void setText(Node node, String text) {
		if (node == null) {
			return;
		}
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			removeAllChildren(node);
			if (text != null && text.length() > 0) {
				node.appendChild(node.getOwnerDocument().createTextNode(text));
			}
		}
		else {
			node.setNodeValue(text == null ? "" : text);
		}
	}

	/**
	 * Same as {@link #getText(Node)}.
	 */
	public static String getElementValue(Node node) {
		return getText(node);
	}

	/**
	 * Same as {@link #setText(Node, String)}.
	 */
	public static void setElementValue(Element element, String text) {
		setText(element, text);
	}

	/**
	 * Returns the value of the attribute with that (qualified) name, or null when it or the element is absent.
	 */
	public static String getAttributeValue(Element element, String name) {
		if (element == null || !element.hasAttribute(name)) {
			return null;
		}
		return element.getAttribute(name);
	}

	/**
	 * Creates or replaces the attribute with that (qualified) name; a null value is written as "".
	 * A null element is ignored.
	 */
	public static void setAttributeValue(Element element, String name, String value) {
		if (element == null) {
			return;
		}
		element.setAttribute(name, value == null ? "" : value);
	}

	/**
	 * Removes the attribute if present; a null element is ignored.
	 */
	public static void removeAttribute(Element element, String name) {
		if (element != null) {
			element.removeAttribute(name);
		}
	}

	/**
	 * Sets the attribute to the values joined by single spaces ("" for an empty list).
	 */
	public static void setAttributeToValueList(Element element, String name, List<String> values) {
		setAttributeValue(element, name, values == null ? "" : String.join(" ", values));
	}

	//
	// finding children
	//

	/**
	 * Returns the first child element with that tag, or null (also for a null parent).
	 */
	public static Element findChild(Element parent, String tag) {
		return findChild(parent, tag, null, null);
	}

	/**
	 * Returns the first child element with that tag whose attribute attr has that value, or null.
	 */
	public static Element findChild(Element parent, String tag, String attr, String value) {
		for (Element child : childElements(parent, tag)) {
			if (attr == null || (value != null && value.equals(getAttributeValue(child, attr)))) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Same as {@link #findChild(Element, String)}.
	 */
	public static Element getElement(Element parent, String tag) {
		return findChild(parent, tag);
	}

	/**
	 * Returns the text of the first child element with that tag, or null when there is none.
	 */
	public static String getChildText(Element parent, String tag) {
		return getText(findChild(parent, tag));
	}

	/**
	 * Same as {@link #getChildText(Element, String)}.
	 */
	public static String getChildElementValue(Element parent, String tag) {
		return getChildText(parent, tag);
	}

	/**
	 * Returns the element's tag name, or null for null.
	 */
	public static String getName(Element element) {
		return element == null ? null : element.getTagName();
	}

	/**
	 * Returns a copy of the list of child elements, or null for a null element.
	 */
	public static List<Element> getChildren(Element parent) {
		return parent == null ? null : childElements(parent, null);
	}

	/**
	 * Returns a copy of the list of all child nodes (empty for a null element).
	 */
	public static List<Node> getAllChildren(Element parent) {
		List<Node> list = new ArrayList<Node>();
		if (parent != null) {
			NodeList nodes = parent.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add(nodes.item(i));
			}
		}
		return list;
	}

	/**
	 * Iterates over a snapshot of the child elements, so the current one may be removed; null gives none.
	 */
	public static Iterator<Node> getChildElements(Node parent) {
		List<Node> list = new ArrayList<Node>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					list.add(n);
				}
			}
		}
		return list.iterator();
	}

	/**
	 * Returns a live list of all child elements: changes to the list change the DOM.
	 */
	public static List<Element> getElementList(Element parent) {
		return getElementList(parent, null);
	}

	/**
	 * Returns a live list of the child elements with that tag (all if tag is null); empty for a null parent.
	 */
	public static List<Element> getElementList(Element parent, String tag) {
		if (parent == null) {
			return Collections.emptyList();
		}
		return new ElementList(parent, tag);
	}

	/**
	 * Returns a live list of all child nodes: changes to the list change the DOM. Null for a null parent.
	 */
	public static List<Node> getChildList(Node parent) {
		return parent == null ? null : new ChildList(parent);
	}

	//
	// adding and removing
	//

	/**
	 * Creates an element with that tag, appends it to the parent and returns it (null for a null parent).
	 */
	public static Element addChild(Element parent, String tag) {
		return addChild(parent, tag, null);
	}

	/**
	 * Like {@link #addChild(Element, String)}, with the text as content when not null.
	 */
	public static Element addChild(Element parent, String tag, String text) {
		if (parent == null) {
			return null;
		}
		Element child = parent.getOwnerDocument().createElement(tag);
		if (text != null) {
			child.appendChild(parent.getOwnerDocument().createTextNode(text));
		}
		parent.appendChild(child);
		return child;
	}

	/**
	 * Appends an existing node, moved into the parent's document if needed, and returns it; a null child
	 * or parent does nothing.
	 */
	public static Node addChild(Element parent, Node child) {
		if (parent == null || child == null) {
			return child;
		}
		child = toDocument(parent.getOwnerDocument(), child);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Creates an element with that tag and inserts it by the ordering: after the last child element
	 * whose tag comes no later in it, else before the first whose tag comes later; appends it if there
	 * is neither, or if the tag is not in the ordering.
	 */
	public static Element addOrderedChild(Element parent, String tag, String[] ordering) {
		if (parent == null) {
			return null;
		}
		Element child = parent.getOwnerDocument().createElement(tag);
		Node before = null;
		List<String> order = ordering == null ? Collections.<String>emptyList() : Arrays.asList(ordering);
		int position = order.indexOf(tag);
		if (position >= 0) {
			for (Element sibling : childElements(parent, null)) {
				int siblingPosition = order.indexOf(sibling.getTagName());
				if (siblingPosition >= 0 && siblingPosition <= position) {
					before = sibling.getNextSibling();
				}
				else if (siblingPosition > position && before == null) {
					before = sibling;
					break;
				}
			}
		}
		parent.insertBefore(child, before);
		return child;
	}

	/**
	 * Detaches the node from its parent; a null or parentless node is ignored.
	 */
	public static void remove(Node node) {
		if (node != null && node.getParentNode() != null) {
			node.getParentNode().removeChild(node);
		}
	}

	/**
	 * Removes all child nodes; a null node is ignored.
	 */
	public static void removeAllChildren(Node node) {
		if (node == null) {
			return;
		}
		while (node.getFirstChild() != null) {
			node.removeChild(node.getFirstChild());
		}
	}

	/**
	 * Re-indents an element that has child elements: drops its whitespace-only text and puts a new line and
	 * indentation before each child element and before the end tag, recursively.
	 */
	public static void applyIndentation(Element element, String startIndent, String step) {
		List<Element> children = childElements(element, null);
		if (children.isEmpty()) {
			return;
		}
		Document doc = element.getOwnerDocument();
		for (Node n : getAllChildren(element)) {
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0) {
				element.removeChild(n);
			}
		}
		String childIndent = startIndent + step;
		for (Element child : children) {
			element.insertBefore(doc.createTextNode("\n" + childIndent), child);
			applyIndentation(child, childIndent, step);
		}
		element.appendChild(doc.createTextNode("\n" + startIndent));
	}

	//
	// private helpers
	//

	/**
	 * Returns a new namespace-unaware, non-validating builder using the resolver when not null.
	 */
	private static DocumentBuilder newBuilder(EntityResolver resolver) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		if (resolver != null) {
			builder.setEntityResolver(resolver);
		}
		return builder;
	}

	/**
	 * Returns an identity transformer writing UTF-8 XML without declaration, with the DOCTYPE of a document.
	 */
	private static Transformer newTransformer(Node node) throws Exception {
		Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		if (node.getNodeType() == Node.DOCUMENT_NODE) {
			DocumentType doctype = ((Document)node).getDoctype();
			if (doctype != null && doctype.getSystemId() != null) {
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
				if (doctype.getPublicId() != null) {
					transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
				}
			}
		}
		return transformer;
	}

	/**
	 * Returns the child elements with that tag (all if tag is null) in document order; empty for a null parent.
	 */
	private static List<Element> childElements(Node parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && (tag == null || tag.equals(n.getNodeName()))) {
					list.add((Element)n);
				}
			}
		}
		return list;
	}

	/**
	 * Returns the node itself if it belongs to doc, else the node adopted into doc (or a deep copy of it).
	 */
	private static Node toDocument(Document doc, Node node) {
		if (node.getOwnerDocument() == doc) {
			return node;
		}
		Node adopted = doc.adoptNode(node);
		return adopted != null ? adopted : doc.importNode(node, true);
	}

	/**
	 * Inserts the node as a child of parent before ref (at the end when ref is null), moving it if needed.
	 */
	private static void insert(Node parent, Node node, Node ref) {
		if (node == ref) {
			return;
		}
		Document doc = parent.getNodeType() == Node.DOCUMENT_NODE ? (Document)parent : parent.getOwnerDocument();
		parent.insertBefore(toDocument(doc, node), ref);
	}

	/**
	 * Live list of a parent's child elements, all or those with one tag, backed by the DOM.
	 */
	private static class ElementList extends AbstractList<Element> {

		private final Element m_parent;
		private final String m_tag;

		/**
		 * Creates the list over parent's child elements with tag (all if null).
		 */
		ElementList(Element parent, String tag) {
			m_parent = parent;
			m_tag = tag;
		}

		/**
		 * Returns the i-th listed element as the DOM is now.
		 */
		public Element get(int index) {
			return childElements(m_parent, m_tag).get(index);
		}

		/**
		 * Returns the number of listed elements as the DOM is now.
		 */
		public int size() {
			return childElements(m_parent, m_tag).size();
		}

		/**
		 * Inserts the element before the one now at index; at index == size, right after the last listed
		 * element (or at the parent's end when none is listed).
		 */
		public void add(int index, Element element) {
			List<Element> items = childElements(m_parent, m_tag);
			if (index < 0 || index > items.size()) {
				throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + items.size());
			}
			Node ref = null;
			if (index < items.size()) {
				ref = items.get(index);
			}
			else if (!items.isEmpty()) {
				ref = items.get(items.size() - 1).getNextSibling();
			}
			insert(m_parent, element, ref);
			modCount++;
		}

		/**
		 * Detaches the element at index from the DOM and returns it.
		 */
		public Element remove(int index) {
			Element old = get(index);
			m_parent.removeChild(old);
			modCount++;
			return old;
		}

		/**
		 * Detaches the element from the DOM if it is listed.
		 */
		public boolean remove(Object o) {
			if (!childElements(m_parent, m_tag).contains(o)) {
				return false;
			}
			m_parent.removeChild((Node)o);
			modCount++;
			return true;
		}

		/**
		 * Detaches all listed elements from the DOM.
		 */
		public void clear() {
			for (Element element : childElements(m_parent, m_tag)) {
				m_parent.removeChild(element);
			}
			modCount++;
		}
	}

	/**
	 * Live list of all child nodes of a parent, backed by the DOM.
	 */
	private static class ChildList extends AbstractList<Node> {

		private final Node m_parent;

		/**
		 * Creates the list over parent's child nodes.
		 */
		ChildList(Node parent) {
			m_parent = parent;
		}

		/**
		 * Returns the i-th child node as the DOM is now.
		 */
		public Node get(int index) {
			if (index < 0 || index >= size()) {
				throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
			}
			return m_parent.getChildNodes().item(index);
		}

		/**
		 * Returns the number of child nodes as the DOM is now.
		 */
		public int size() {
			return m_parent.getChildNodes().getLength();
		}

		/**
		 * Inserts the node at that child position (appends at index == size), moving it if needed.
		 */
		public void add(int index, Node node) {
			int size = size();
			if (index < 0 || index > size) {
				throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
			}
			insert(m_parent, node, index < size ? get(index) : null);
			modCount++;
		}

		/**
		 * Detaches the child node at index from the DOM and returns it.
		 */
		public Node remove(int index) {
			Node old = get(index);
			m_parent.removeChild(old);
			modCount++;
			return old;
		}

		/**
		 * Detaches the node from the DOM if it is a child of the parent.
		 */
		public boolean remove(Object o) {
			if (!(o instanceof Node) || ((Node)o).getParentNode() != m_parent) {
				return false;
			}
			m_parent.removeChild((Node)o);
			modCount++;
			return true;
		}
	}
}
