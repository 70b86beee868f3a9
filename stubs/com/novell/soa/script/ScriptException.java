package com.novell.soa.script;

/**
 * Stand-in for the maker's script failure.
 */
public class ScriptException extends Exception {

	private static final long serialVersionUID = 1L;

	public ScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
