package com.novell.prov.pal.internal.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

import com.novell.core.util.Log;

/**
 * The stand-in's record of the dependencies the digest was given for its requests (addDependency,
 * removeDependency), kept apart from the requests' files so that it survives a restart: one
 * properties file in the plug-in's state location, keyed by the request's workspace path, whose
 * value names the resource and the workflow ("resource/workflow", empty for none).
 */
class DependencyStore {

	private static Properties g_refs = new Properties();

	private static File file() {
		return Platform.getStateLocation(FrameworkUtil.getBundle(DependencyStore.class)).append("dependencies.properties").toFile();
	}

	/**
	 * Reads the store; called when the digest indexes an application.
	 */
	static synchronized void load() {
		g_refs = new Properties();
		if (file().exists()) {
			try (InputStream in = new FileInputStream(file())) {
				g_refs.load(in);
			} catch (Exception e) {
				Log.error(e);
			}
		}
	}

	private static void save() {
		try (OutputStream out = new FileOutputStream(file())) {
			g_refs.store(out, null);
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * The common names recorded for the request at the path, by dependency type; null when the
	 * store does not name that request.
	 */
	static synchronized Map<String, String> get(IPath path) {
		String value = g_refs.getProperty(path.toString());
		if (value == null) {
			return null;
		}
		Map<String, String> refs = new LinkedHashMap<String, String>();
		String[] names = value.split("/", -1);
		for (int i = 0; i < DigestObject.REFS.length && i < names.length; i++) {
			if (names[i].length() > 0) {
				refs.put(DigestObject.REFS[i][0], names[i]);
			}
		}
		return refs;
	}

	/**
	 * Records the request's dependencies, by type.
	 */
	static synchronized void put(IPath path, Map<String, String> refs) {
		String value = "";
		for (int i = 0; i < DigestObject.REFS.length; i++) {
			String name = refs.get(DigestObject.REFS[i][0]);
			value += (i > 0 ? "/" : "") + (name == null ? "" : name);
		}
		g_refs.setProperty(path.toString(), value);
		save();
	}

	/**
	 * Moves the entries of the path and of the paths below it to the new path, or drops them for null.
	 */
	static synchronized void move(IPath from, IPath to) {
		boolean changed = false;
		for (String key : g_refs.stringPropertyNames()) {
			IPath path = new Path(key);
			if (from.isPrefixOf(path)) {
				String value = (String) g_refs.remove(key);
				if (to != null) {
					g_refs.setProperty(to.append(path.removeFirstSegments(from.segmentCount())).toString(), value);
				}
				changed = true;
			}
		}
		if (changed) {
			save();
		}
	}
}
