package com.novell.soa.script;

import java.util.Locale;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for the maker's script engine factory: engines evaluate ECMAScript with Mozilla Rhino.
 */
public class ScriptFactory {

	public static IScriptEngine createScriptEngine(Locale locale) {
		return expression -> {
			if (expression == null) {
				throw new ScriptException("No expression to evaluate", null);
			}
			Context context = Context.enter();
			try {
				context.setLocale(locale);
				Scriptable scope = context.initSafeStandardObjects();
				return Context.toString(context.evaluateString(scope, expression, "expression", 1, null));
			} catch (RhinoException e) {
				throw new ScriptException(e.getMessage(), e);
			} finally {
				Context.exit();
			}
		};
	}
}
