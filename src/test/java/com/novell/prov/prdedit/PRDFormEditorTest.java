package com.novell.prov.prdedit;

import static com.novell.prov.edit.tests.TestRunner.onUi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.novell.prov.edit.IProvEditConstants;
import com.novell.prov.edit.tests.ExampleProject;

/**
 * The request-definition editor opened on a copy of the example's request, acted on through its widgets.
 */
class PRDFormEditorTest {
	IFolder m_app;
	IFile m_file;
	PRDFormEditor m_editor;

	@BeforeEach
	void open() throws Exception {
		m_app = ExampleProject.create();
		m_file = m_app.getFile("RequestDefs/ExampleRequest.prd");
		m_editor = onUi(() -> (PRDFormEditor) IDE.openEditor(page(), m_file, IProvEditConstants.PRD_EDITOR_ID));
	}

	@AfterEach
	void close() throws Exception {
		onUi(() -> page().closeAllEditors(false));
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// the next superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * The result of a (maybe protected) method without arguments.
	 */
	@SuppressWarnings("unchecked")
	static <T> T call(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name);
				m.setAccessible(true);
				return (T) m.invoke(o);
			} catch (NoSuchMethodException e) {
				// the next superclass
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	void opensWithDetailsControlsAndBindingsPages() throws Exception {
		onUi(() -> {
			assertEquals(3, (int) call(m_editor, "getPageCount"));
			assertEquals("Example request", m_editor.getPartName());
			return null;
		});
	}
}
