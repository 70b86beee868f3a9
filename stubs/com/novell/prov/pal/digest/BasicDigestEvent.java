package com.novell.prov.pal.digest;

import java.util.EventObject;

/**
 * Stand-in for the maker's digest event: its source is the digest.
 */
public class BasicDigestEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public BasicDigestEvent(IProvDigest digest) {
		super(digest);
	}
}
