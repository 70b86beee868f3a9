package com.novell.prov.common.ui;

/**
 * Stand-in for the maker's absent image interface: a page implements it, but no member of it is
 * used, so it declares none.
 */
public interface Images {
}
