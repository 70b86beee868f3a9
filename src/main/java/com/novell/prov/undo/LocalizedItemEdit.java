package com.novell.prov.undo;

import com.novell.prov.common.ui.localization.LocalizedItem;
import com.novell.prov.common.util.DOMHelper;

import java.util.HashMap;

import javax.swing.undo.AbstractUndoableEdit;

import org.w3c.dom.Element;

/**
 * Records the per-language label changes of a LocalizedItem, keyed by lang: elements to insert,
 * and new text for existing elements.
 */
public class LocalizedItemEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 0;
	private LocalizedItem m_localizedItem;
	private HashMap<String, Element> m_addedEles; // The lang/element HashMap of added
														// elements
	private HashMap<String, Element> m_changedEles; // The lang/element HashMap of changed
														// elements
	private HashMap<String, String> m_originalLabels; // The lang/value HashMap of original
														// label values
	private HashMap<String, String> m_changedLabels; // The lang/value HashMap of changed
														// label values
	private Element m_parent;

	/**
	 * Nothing is applied here. The changed elements must already hold their new text, because
	 * extractChangedLabels reads it as the redo values.
	 */
	public LocalizedItemEdit(LocalizedItem localizedItem) {
		m_localizedItem = localizedItem;
		m_changedEles = (HashMap<String, Element>) localizedItem.getChangedLabels();
		m_addedEles = (HashMap<String, Element>) localizedItem.getNewLabels();
		m_originalLabels = (HashMap<String, String>) localizedItem.getOriginalLabels();
		// Must run after m_changedEles and m_originalLabels are set, since it reads both.
		m_changedLabels = extractChangedLabels();
		m_parent = m_localizedItem.getParentElement();
	}

	public void doEdit() {
		// Insert the new added localized element.
		for (Element ele : m_addedEles.values()) {
			DOMHelper.addChild(m_parent, ele);
		}

		// Update the existing localized element.
		for (String lang : m_changedLabels.keySet()) {
			String value = m_changedLabels.get(lang);
			Element ele = m_changedEles.get(lang);
			DOMHelper.setText(ele, value);
		}
	}

	/**
	 * Neither undo nor redo calls super, so the base class's canUndo/canRedo state is never
	 * updated.
	 */
	public void undo() {

		// Remove the newly added localized element.
		for (Element ele : m_addedEles.values()) {
			DOMHelper.remove(ele);
		}

		// Restore the existing localized element label.
		for (String lang : m_originalLabels.keySet()) {
			String value = m_originalLabels.get(lang);
			Element ele = m_changedEles.get(lang);
			DOMHelper.setText(ele, value);
		}
	}

	public void redo() {
		doEdit();
	}

	/*
	 * extractChangedLabels Organize the changed labels into a more usable arrangement--a
	 * HashMap of labels with their associated language identifier (lang) strings as a key.
	 * 
	 * @return The changed labels
	 */
	private HashMap<String, String> extractChangedLabels() {
		HashMap<String, String> changedLabels = new HashMap<String, String>();

		// Keys come from m_originalLabels, so a changed element with no original label gets no
		// redo value.
		for (String lang : m_originalLabels.keySet()) {
			Element ele = m_changedEles.get(lang);
			changedLabels.put(lang, DOMHelper.getText(ele));
		}

		return changedLabels;
	}

}
