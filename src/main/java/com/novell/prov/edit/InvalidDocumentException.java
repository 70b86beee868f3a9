package com.novell.prov.edit;

/**
 * Thrown when a document lacks a node that an editor page binds to.
 */
public class InvalidDocumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidDocumentException(String message) {
		super(message);
	}
}
