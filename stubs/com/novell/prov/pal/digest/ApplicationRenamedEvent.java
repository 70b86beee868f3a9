package com.novell.prov.pal.digest;

/**
 * Stand-in for the maker's event of an application renamed under its digest.
 */
public class ApplicationRenamedEvent extends BasicDigestEvent {

	private static final long serialVersionUID = 1L;

	public ApplicationRenamedEvent(IProvDigest digest) {
		super(digest);
	}
}
