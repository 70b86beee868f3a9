package com.novell.admin.ns;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's stream value of a directory attribute: UTF-8 XML bytes.
 */
public class StreamValue extends ValueComponent {

	private final byte[] m_bytes;

	public StreamValue(byte[] bytes) {
		super(null);
		m_bytes = bytes;
	}

	public InputStream getValue() {
		return new ByteArrayInputStream(m_bytes);
	}

	public byte[] getBytes() {
		return m_bytes;
	}

	public String toString() {
		return new String(m_bytes, StandardCharsets.UTF_8);
	}
}
