/*
 * Builds an Eclipse runtime directory from a folder of dependency jars plus the bundle jars named
 * after the first two arguments, wiping that runtime directory first. main sorts the jars, copies
 * each one that has a Bundle-SymbolicName into plugins, and lists all but the framework and
 * launcher in config.ini's osgi.bundles. The jxpath bundle and the merged batik bundle are written
 * by repack, which takes a new manifest. batikManifest derives the merged bundle's exports from
 * the class entries of the batik jars.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Assembles the Eclipse runtime from the Maven Central jars that the build copied:
 * <pre>java tools/AssembleRuntime.java &lt;deps dir&gt; &lt;runtime dir&gt; &lt;bundle jar&gt;...</pre>
 * Writes &lt;runtime dir&gt;/plugins and &lt;runtime dir&gt;/configuration/config.ini. Jars without a
 * Bundle-SymbolicName are left out, but for batik-css and the jars it needs, which become the one bundle
 * org.apache.batik.css; commons-jxpath gets its servlet, beanutils and jdom imports marked optional.
 */
public class AssembleRuntime {

	static final Pattern BATIK = Pattern.compile("(batik-.*|xmlgraphics-commons-.*|xml-apis-ext-.*|commons-logging-.*)\\.jar");
	/**
	 * Compared with the package name alone, the text before the first ';' of each import clause.
	 */
	static final Pattern OPTIONAL = Pattern.compile("javax\\.servlet.*|org\\.apache\\.commons\\.beanutils|org\\.jdom.*");
	/**
	 * Stripped when repacking: the original manifest would duplicate the one repack writes, and
	 * signatures would no longer match the changed contents.
	 */
	static final Pattern SIGNATURE = Pattern.compile("META-INF/[^/]*\\.(SF|RSA|DSA|EC)|META-INF/MANIFEST\\.MF");

	public static void main(String[] args) throws IOException {
		Path deps = Path.of(args[0]);
		// Absolute because config.ini names each bundle as reference:file: plus this path.
		Path plugins = Path.of(args[1], "plugins").toAbsolutePath();
		Path config = Path.of(args[1], "configuration");
		deleteTree(Path.of(args[1]));
		Files.createDirectories(plugins);
		Files.createDirectories(config);

		List<Path> jars = new ArrayList<>();
		List<Path> batik = new ArrayList<>();
		try (Stream<Path> s = Files.list(deps)) {
			// Sorting fixes the order of osgi.bundles and decides which batik jar wins when two
			// hold an entry of the same name.
			s.sorted().forEach(p -> (BATIK.matcher(p.getFileName().toString()).matches() ? batik : jars).add(p));
		}
		for (int i = 2; i < args.length; i++) {
			jars.add(Path.of(args[i]));
		}

		StringBuilder bundles = new StringBuilder();
		for (Path jar : jars) {
			Manifest mf;
			try (JarFile jf = new JarFile(jar.toFile())) {
				mf = jf.getManifest();
			}
			String name = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
			if (name == null) {
				continue;
			}
			// Drops directives, e.g. "org.foo;singleton:=true" becomes "org.foo".
			name = name.split(";")[0].trim();
			// the launcher looks for the framework under its bundle name
			Path target = plugins.resolve(name.equals("org.eclipse.osgi")
					? name + "_" + mf.getMainAttributes().getValue("Bundle-Version") + ".jar" : jar.getFileName().toString());
			if (name.equals("org.apache.commons.jxpath")) {
				Attributes main = mf.getMainAttributes();
				StringBuilder imports = new StringBuilder();
				// Splits only on commas followed by an even number of quotes, so
				// `a;version="[1,2)",b` gives `a;version="[1,2)"` and `b`.
				for (String pkg : main.getValue("Import-Package").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
					imports.append(imports.length() > 0 ? "," : "").append(pkg);
					if (OPTIONAL.matcher(pkg.split(";")[0]).matches()) {
						imports.append(";resolution:=optional");
					}
				}
				main.putValue("Import-Package", imports.toString());
				// Repacked rather than copied, because a copy would keep the old Import-Package.
				repack(List.of(jar), target, mf);
			} else {
				Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
			}
			// These stay in plugins but are left out of osgi.bundles.
			if (name.equals("org.eclipse.osgi") || name.equals("org.eclipse.equinox.launcher")) {
				continue; // the framework and its launcher, started with java -jar
			}
			boolean fragment = mf.getMainAttributes().getValue("Fragment-Host") != null;
			// Comma, backslash and newline form a properties line continuation, so each bundle
			// sits on its own line.
			bundles.append(bundles.length() > 0 ? ",\\\n  " : "").append("reference:file:").append(target);
			if (name.equals("org.eclipse.core.runtime")) {
				bundles.append("@start");
			} else if (!fragment && Set.of("org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.equinox.event").contains(name)) {
				// Fragments are excluded because they cannot be started on their own.
				bundles.append("@2:start");
			}
		}
		Path batikJar = plugins.resolve("org.apache.batik.css_1.17.0.jar");
		repack(batik, batikJar, batikManifest(batik));
		// Added last, with no start marker, so it resolves at the default start level without
		// being started.
		bundles.append(",\\\n  reference:file:").append(batikJar);

		Files.writeString(config.resolve("config.ini"),
				"osgi.bundles=" + bundles + "\nosgi.bundles.defaultStartLevel=4\n");
	}

	/** The manifest of the merged batik bundle, exporting every package of its jars. */
	static Manifest batikManifest(List<Path> jars) throws IOException {
		Set<String> packages = new TreeSet<>();
		for (Path jar : jars) {
			try (JarFile jf = new JarFile(jar.toFile())) {
				// Entries without '/' are skipped, since a class in the default package has no
				// package to export; "org/apache/batik/css/engine/CSSEngine.class" yields
				// "org.apache.batik.css.engine".
				jf.stream().map(JarEntry::getName).filter(n -> n.endsWith(".class") && n.contains("/"))
						.forEach(n -> packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.')));
			}
		}
		StringBuilder exports = new StringBuilder();
		for (String pkg : packages) {
			exports.append(exports.length() > 0 ? "," : "").append(pkg).append(";version=\"")
					.append(pkg.startsWith("org.w3c.css.sac") ? "1.3.0" : "1.17.0").append('"');
		}
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.putValue("Manifest-Version", "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", "org.apache.batik.css");
		a.putValue("Bundle-Version", "1.17.0");
		a.putValue("Export-Package", exports.toString());
		return mf;
	}

	/** Writes the entries of the jars, the first of each name, with the manifest and without signatures. */
	static void repack(List<Path> jars, Path target, Manifest mf) throws IOException {
		Set<String> seen = new TreeSet<>();
		// The manifest given here is written as the jar's first entry.
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(target), mf)) {
			for (Path jar : jars) {
				try (JarFile jf = new JarFile(jar.toFile())) {
					for (JarEntry e : (Iterable<JarEntry>) jf.stream()::iterator) {
						// seen.add is false for a name already written, so the earliest jar in
						// list order wins.
						if (e.isDirectory() || SIGNATURE.matcher(e.getName()).matches() || !seen.add(e.getName())) {
							continue;
						}
						out.putNextEntry(new JarEntry(e.getName()));
						try (InputStream in = jf.getInputStream(e)) {
							in.transferTo(out);
						}
						out.closeEntry();
					}
				}
			}
		}
	}

	static void deleteTree(Path dir) throws IOException {
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				// Reverse order puts "a/b" before "a", so each directory is emptied before it is
				// deleted.
				for (Path p : (Iterable<Path>) s.sorted((x, y) -> y.compareTo(x))::iterator) {
					Files.delete(p);
				}
			}
		}
	}
}
