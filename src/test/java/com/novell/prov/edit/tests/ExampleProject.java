package com.novell.prov.edit.tests;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * A fresh copy of the checkout's example/ project (the system property prov.example) in the test
 * workspace, and waiting for what the workspace tells asynchronously.
 */
public class ExampleProject {

	/**
	 * Replaces the workspace project "example" by a fresh copy of example/ and returns its AppConfig folder.
	 */
	public static IFolder create() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("example");
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		Path source = Path.of(System.getProperty("prov.example"));
		Path target = project.getLocation().toFile().toPath();
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = target.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else if (!file.getFileName().toString().equals(".project")) {
					Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project.getFolder("AppConfig");
	}

	/**
	 * Waits up to five seconds for the condition; true when it came.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}
}
