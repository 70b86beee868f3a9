package com.novell.prov.pal.digest;

import java.util.EventObject;

/**
 * Stand-in for the maker's event of one changed object: its source is the object.
 */
public class DigestObjectChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public DigestObjectChangedEvent(IDigestObject object) {
		super(object);
	}

	public IDigestObject getSource() {
		return (IDigestObject) super.getSource();
	}
}
