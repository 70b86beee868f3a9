package com.novell.idm.model;

/**
 * Stand-in for the maker's model item of an entitlement.
 */
public interface Entitlement {
}
