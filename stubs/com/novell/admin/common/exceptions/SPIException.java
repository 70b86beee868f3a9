package com.novell.admin.common.exceptions;

/**
 * Stand-in for the maker's directory access failure.
 */
public class SPIException extends Exception {

	private static final long serialVersionUID = 1L;

	public SPIException(String message) {
		super(message);
	}
}
