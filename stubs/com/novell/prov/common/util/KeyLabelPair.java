package com.novell.prov.common.util;

/**
 * Stand-in for the maker's key/label pair: a key with the label that viewers show through toString.
 * Pairs are equal when key and label are; they sort by label, then by key.
 */
public class KeyLabelPair implements Comparable<KeyLabelPair> {

	private final String m_key;
	private final String m_label;

	public KeyLabelPair(String key, String label) {
		m_key = key;
		m_label = label;
	}

	public String getKey() {
		return m_key;
	}

	/**
	 * Returns the label.
	 */
	public String toString() {
		return m_label;
	}

	public boolean equals(Object o) {
		if (!(o instanceof KeyLabelPair)) {
			return false;
		}
		KeyLabelPair other = (KeyLabelPair) o;
		return java.util.Objects.equals(m_key, other.m_key) && java.util.Objects.equals(m_label, other.m_label);
	}

	public int hashCode() {
		return java.util.Objects.hash(m_key, m_label);
	}

	public int compareTo(KeyLabelPair other) {
		int c = String.valueOf(m_label).compareToIgnoreCase(String.valueOf(other.m_label));
		return c != 0 ? c : String.valueOf(m_key).compareTo(String.valueOf(other.m_key));
	}
}
