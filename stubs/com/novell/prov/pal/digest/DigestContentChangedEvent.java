package com.novell.prov.pal.digest;

/**
 * Stand-in for the maker's event of objects added to or deleted from a digest; either array may be null.
 */
public class DigestContentChangedEvent extends BasicDigestEvent {

	private static final long serialVersionUID = 1L;

	private final IDigestObject[] m_additions;
	private final IDigestObject[] m_deletions;

	public DigestContentChangedEvent(IProvDigest digest, IDigestObject[] additions, IDigestObject[] deletions) {
		super(digest);
		m_additions = additions;
		m_deletions = deletions;
	}

	public IDigestObject[] getAdditions() {
		return m_additions;
	}

	public IDigestObject[] getDeletions() {
		return m_deletions;
	}
}
