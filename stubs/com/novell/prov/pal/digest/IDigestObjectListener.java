package com.novell.prov.pal.digest;

/**
 * Stand-in for the maker's listener to changes of an object already in a digest.
 */
public interface IDigestObjectListener {

	void digestObjectChanged(DigestObjectChangedEvent event);
}
