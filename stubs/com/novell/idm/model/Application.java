package com.novell.idm.model;

/**
 * Stand-in for the maker's model item of an application.
 */
public interface Application {

	String getGuid();
}
