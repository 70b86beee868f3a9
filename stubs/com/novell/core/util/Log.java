package com.novell.core.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the maker's logging helper: hands on to the Eclipse log.
 */
public class Log {

	/**
	 * Logs an error in the plug-in's log (the platform log when no plug-in is given).
	 */
	public static void error(Plugin plugin, String message, Throwable t) {
		ILog log = plugin != null ? plugin.getLog() : ILog.of(Log.class);
		log.log(new Status(IStatus.ERROR, log.getBundle().getSymbolicName(), message, t));
	}

	public static void error(Throwable t) {
		ILog.of(Log.class).error(String.valueOf(t.getMessage()), t);
	}

	public static void warning(String message, Throwable t) {
		ILog.of(Log.class).warn(message, t);
	}
}
