package com.novell.prov.pal.type;

/**
 * Stand-in for the maker's marker of the wizards that create an object of a type.
 */
public interface IProvTypeWizard {
}
