package com.novell.prov.common.ui.inspector;

/**
 * Stand-in for the maker's absent inspector hook that adjusts a built property description; no member
 * is called.
 */
public interface IPropertyDescCustomizer {
}
