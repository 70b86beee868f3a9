package com.novell.prov.common.ui.inspector;

import java.util.Map;

/**
 * Stand-in for the maker's absent inspector property map: the name-to-value map of a property bag.
 */
public interface IPropertyMap<K, V> extends Map<K, V> {
}
