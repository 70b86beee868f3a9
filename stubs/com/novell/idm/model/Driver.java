package com.novell.idm.model;

/**
 * Stand-in for the maker's model item of a driver.
 */
public interface Driver {
}
