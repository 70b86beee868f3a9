package com.novell.prov.importdeploy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's directory entry in memory.
 */
public class ProvDirObject implements IProvDirObject {

	private final String m_objectClass;
	private final Map<String, List<Object>> m_attributes = new LinkedHashMap<String, List<Object>>();
	private Object m_guid;
	private String[] m_trustees;

	public ProvDirObject(String objectClass) {
		m_objectClass = objectClass;
	}

	public String getObjectClass() {
		return m_objectClass;
	}

	public Object getAttributeValue(String name) {
		List<Object> values = m_attributes.get(name);
		return values == null ? null : values.get(0);
	}

	public Object[] getAttributeValues(String name) {
		List<Object> values = m_attributes.get(name);
		return values == null ? null : values.toArray();
	}

	public void setAttributeValue(String name, Object value) {
		List<Object> values = new ArrayList<Object>();
		if (value instanceof List) {
			values.addAll((List<?>) value);
		}
		else if (value != null) {
			values.add(value);
		}
		if (values.isEmpty()) {
			m_attributes.remove(name);
		}
		else {
			m_attributes.put(name, values);
		}
	}

	/**
	 * The attributes with their values, in the order they were set.
	 */
	public Map<String, List<Object>> getAttributes() {
		return m_attributes;
	}

	public Object getDirGUID() {
		return m_guid;
	}

	public void setDirGUID(Object guid) {
		m_guid = guid;
	}

	public String[] getTrustees() {
		return m_trustees;
	}

	public void setTrustees(String[] trustees) {
		m_trustees = trustees;
	}
}
