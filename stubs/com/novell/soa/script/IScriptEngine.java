package com.novell.soa.script;

/**
 * Stand-in for the maker's ECMAScript engine.
 */
public interface IScriptEngine {

	/**
	 * Evaluates the expression and gives its value as a string.
	 */
	String evalToString(String expression) throws ScriptException;
}
