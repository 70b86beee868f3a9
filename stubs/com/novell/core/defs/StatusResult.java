package com.novell.core.defs;

/**
 * Stand-in for the maker's status record: the element type of the result lists the type handlers are given.
 */
public class StatusResult {
}
