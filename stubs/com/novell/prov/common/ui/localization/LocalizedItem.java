package com.novell.prov.common.ui.localization;

import com.novell.prov.common.util.DOMHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in for the maker's absent localized item: one element of a document whose child elements of
 * one tag are its labels, one per language (attribute xml:lang; a label without it counts as language
 * ""). Labels are edited through {@link #setLabel}, which changes the document at once and remembers
 * the original texts, the changed labels and the added ones, so an undoable edit can be built from it.
 */
public class LocalizedItem implements ILocalizedItem {

	private static final String XML_LANG = "xml:lang";

	/**
	 * The element holding the labels.
	 */
	private Element m_parent;

	/**
	 * The tag of the labels.
	 */
	private String m_tag;

	/**
	 * What the item is, as shown to the user.
	 */
	private String m_text;

	/**
	 * The current labels, by language.
	 */
	private Map<String, Element> m_labels = new HashMap<String, Element>();

	/**
	 * The texts of the labels the item started with, by language.
	 */
	private HashMap<String, String> m_originalLabels = new HashMap<String, String>();

	/**
	 * The labels it started with whose text now differs, by language.
	 */
	private HashMap<String, Element> m_changedLabels = new HashMap<String, Element>();

	/**
	 * The labels added to the document, by language.
	 */
	private HashMap<String, Element> m_newLabels = new HashMap<String, Element>();

	private LocalizedItem(Element parent, String tag, String text) {
		m_parent = parent;
		m_tag = tag;
		m_text = text;
		for (Element label : DOMHelper.getElementList(parent, tag)) {
			String lang = getLanguage(label);
			m_labels.put(lang, label);
			m_originalLabels.put(lang, DOMHelper.getText(label));
		}
	}

	/**
	 * Lists the items of a document. Each row is {label, parent path, tag path, text pattern}:
	 * <ul>
	 * <li>the parent path (relative to root) names the part of the document the row is about; a row
	 * whose parent path selects nothing gives no item;</li>
	 * <li>the tag path is a path of child steps from root, its last step the tag of the labels: each
	 * element the steps before it reach (root itself for a one-step path) gives one item, also when it
	 * has no label yet;</li>
	 * <li>the text pattern has one "/"-separated part per step of the tag path: "@name" takes that
	 * attribute of the element reached at the step, a name takes the text of that child of it, a blank
	 * part takes nothing. The item's text is the row's label followed by the values taken, e.g.
	 * "Field: title".</li>
	 * </ul>
	 */
	public static List<ILocalizedItem> createLocalizedList(Element root, String[][] rows) {
		List<ILocalizedItem> items = new ArrayList<ILocalizedItem>();
		for (String[] row : rows) {
			if (DOMHelper.xpathSearch(root, row[1]) != null) {
				collect(root, row[2].split("/"), row[3].split("/"), 0, row[0], new ArrayList<String>(), items);
			}
		}
		return items;
	}

	/**
	 * Adds the items under element, which the first depth steps have reached taking the values.
	 */
	private static void collect(Element element, String[] steps, String[] parts, int depth, String label,
			List<String> values, List<ILocalizedItem> items) {
		if (depth == steps.length - 1) {
			String text = values.isEmpty() ? label : label + ": " + String.join(" / ", values);
			items.add(new LocalizedItem(element, steps[depth], text));
			return;
		}
		String part = parts[depth].trim();
		for (Element child : DOMHelper.getElementList(element, steps[depth])) {
			List<String> childValues = new ArrayList<String>(values);
			if (part.startsWith("@")) {
				childValues.add(DOMHelper.getAttributeValue(child, part.substring(1)));
			}
			else if (part.length() > 0) {
				childValues.add(DOMHelper.getChildText(child, part));
			}
			collect(child, steps, parts, depth + 1, label, childValues, items);
		}
	}

	public boolean hasChanged() {
		return !m_changedLabels.isEmpty() || !m_newLabels.isEmpty();
	}

	/**
	 * Returns what the item is, as shown to the user.
	 */
	public String getText() {
		return m_text;
	}

	/**
	 * Returns the text of the label of a language, or "" when there is none.
	 */
	public String getLabel(String lang) {
		Element label = m_labels.get(lang);
		return label == null ? "" : DOMHelper.getText(label);
	}

	/**
	 * Sets the text of the label of a language in the document. A missing label is added with the text
	 * (not for an empty text): after the last label, or when there is none, before the first child
	 * whose tag comes later in ordering. An added label given an empty text is removed again; a label
	 * the item started with is kept, with an empty text.
	 */
	public void setLabel(String lang, String text, String[] ordering) {
		Element label = m_labels.get(lang);
		if (label == null) {
			if (text.length() == 0) {
				return;
			}
			List<Element> labels = DOMHelper.getElementList(m_parent, m_tag);
			if (labels.isEmpty()) {
				label = DOMHelper.addOrderedChild(m_parent, m_tag, ordering);
			}
			else {
				label = m_parent.getOwnerDocument().createElement(m_tag);
				m_parent.insertBefore(label, labels.get(labels.size() - 1).getNextSibling());
			}
			DOMHelper.setAttributeValue(label, XML_LANG, lang);
			m_labels.put(lang, label);
			m_newLabels.put(lang, label);
		}
		DOMHelper.setText(label, text);
		if (m_newLabels.containsKey(lang)) {
			if (text.length() == 0) {
				DOMHelper.remove(label);
				m_labels.remove(lang);
				m_newLabels.remove(lang);
			}
		}
		else if (text.equals(m_originalLabels.get(lang))) {
			m_changedLabels.remove(lang);
		}
		else {
			m_changedLabels.put(lang, label);
		}
	}

	/**
	 * Returns the labels the item started with whose text has changed, by language.
	 */
	public Map<String, Element> getChangedLabels() {
		return m_changedLabels;
	}

	/**
	 * Returns the labels added to the document, by language.
	 */
	public Map<String, Element> getNewLabels() {
		return m_newLabels;
	}

	/**
	 * Returns the texts of the labels the item started with, by language.
	 */
	public Map<String, String> getOriginalLabels() {
		return m_originalLabels;
	}

	/**
	 * Returns the element holding the labels.
	 */
	public Element getParentElement() {
		return m_parent;
	}

	private static String getLanguage(Element label) {
		String lang = DOMHelper.getAttributeValue(label, XML_LANG);
		return lang == null ? "" : lang;
	}
}
