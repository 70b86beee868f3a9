package com.novell.prov.pal.digest;

/**
 * Stand-in for the maker's listener to the life of a digest.
 */
public interface IDigestStateListener {

	void digestCreated(BasicDigestEvent event);

	void digestRefreshed(BasicDigestEvent event);

	void digestDisposed(BasicDigestEvent event);

	void digestDeleted(BasicDigestEvent event);

	void applicationRenamed(ApplicationRenamedEvent event);
}
