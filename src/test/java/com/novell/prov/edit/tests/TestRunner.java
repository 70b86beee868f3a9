package com.novell.prov.edit.tests;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The test application: starts the IDE workbench, runs every *Test class of this fragment once the
 * workbench window is up, closes the workbench, prints "N passed, N failed" and exits non-zero on a failure.
 */
public class TestRunner implements IApplication {

	private volatile long m_failed = -1;

	public Object start(IApplicationContext context) throws Exception {
		IApplication ide = null;
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")) {
			ide = (IApplication) e.createExecutableExtension("class");
		}
		Thread tests = new Thread(this::runTests, "tests");
		tests.start();
		// a test left waiting on a dialog would hold the run forever: after 20 minutes it ends failed
		Thread watchdog = new Thread(() -> {
			try {
				tests.join(20 * 60 * 1000);
			} catch (InterruptedException e) {
				return;
			}
			if (tests.isAlive()) {
				System.out.println("The tests did not end within 20 minutes.\n0 passed, 1 failed");
				Runtime.getRuntime().halt(1);
			}
		}, "tests watchdog");
		watchdog.setDaemon(true);
		watchdog.start();
		ide.start(context);
		tests.join();
		return m_failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}

	private void runTests() {
		try {
			while (!PlatformUI.isWorkbenchRunning()
					|| !onUi(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)) {
				Thread.sleep(200);
			}
			Bundle host = FrameworkUtil.getBundle(TestRunner.class);
			List<org.junit.platform.engine.DiscoverySelector> selectors = new ArrayList<>();
			for (Enumeration<URL> e = host.findEntries("/", "*Test.class", true); e != null && e.hasMoreElements();) {
				String path = e.nextElement().getPath();
				String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
				selectors.add(DiscoverySelectors.selectClass(host.loadClass(name)));
			}
			// the launcher finds its engines through the context class loader
			Thread.currentThread().setContextClassLoader(JupiterTestEngine.class.getClassLoader());
			LauncherDiscoveryRequest request = LauncherDiscoveryRequestBuilder.request().selectors(selectors).build();
			Launcher launcher = LauncherFactory.create();
			SummaryGeneratingListener listener = new SummaryGeneratingListener();
			launcher.execute(request, listener);
			TestExecutionSummary summary = listener.getSummary();
			summary.printFailuresTo(new PrintWriter(System.out, true), 30);
			m_failed = summary.getTestsFailedCount() + summary.getContainersFailedCount();
			System.out.println(summary.getTestsSucceededCount() + " passed, " + m_failed + " failed");
		} catch (Throwable t) {
			t.printStackTrace();
			System.out.println("0 passed, 1 failed");
		} finally {
			Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	/**
	 * Runs the call on the UI thread and gives back its result or throws its exception: widgets are
	 * touched there only.
	 */
	public static <T> T onUi(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(call.call());
			} catch (Throwable t) {
				error.set(t);
			}
		});
		if (error.get() instanceof Error) {
			throw (Error) error.get();
		} else if (error.get() != null) {
			throw (Exception) error.get();
		}
		return result.get();
	}

	/**
	 * Runs the action on the shell with that title once it shows, from the event loop of whatever
	 * dialog is open then. Call it on the UI thread before the step that opens the shell. A failing
	 * action closes the shell.
	 */
	public static void whenShown(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell s : display.getShells()) {
				if (title.equals(s.getText()) && s.isVisible()) {
					try {
						action.accept(s);
					} catch (RuntimeException | Error e) {
						// the dialog goes, so that the test fails instead of waiting
						s.close();
						throw e;
					}
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
	}
}
