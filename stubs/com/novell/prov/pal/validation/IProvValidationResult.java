package com.novell.prov.pal.validation;

/**
 * Stand-in for the maker's result of validating an object.
 */
public interface IProvValidationResult {
}
