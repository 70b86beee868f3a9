package com.novell.core.checker.model;

/**
 * Stand-in for the maker's marker interface of editors that the project checker knows.
 */
public interface IProjectCheckerEditor {
}
