package com.novell.prov.pal.digest;

/**
 * Stand-in for the maker's listener to objects added to or deleted from a digest.
 */
public interface IDigestContentListener {

	void digestContentChanged(DigestContentChangedEvent event);
}
