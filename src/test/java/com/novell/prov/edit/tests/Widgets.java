package com.novell.prov.edit.tests;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Finding and acting on widgets as a user's events do; call them on the UI thread (TestRunner.onUi).
 */
public class Widgets {

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * The value of a field of the object, found in its class or a superclass (the widgets of a page).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return (T) f.get(o);
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * The controls of that type under the composite, depth first.
	 */
	public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(all((Composite) c, type));
			}
		}
		return found;
	}

	/**
	 * The button with that label (mnemonics left out) under the composite.
	 */
	public static Button button(Composite parent, String text) {
		for (Button b : all(parent, Button.class)) {
			if (b.getText().replace("&", "").equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * A click on a push button, or on a check box, which toggles it first.
	 */
	public static void click(Button b) {
		if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			b.setSelection(!b.getSelection());
		}
		send(b, SWT.Selection);
	}

	public static void select(Combo c, String item) {
		int i = Arrays.asList(c.getItems()).indexOf(item);
		if (i < 0) {
			throw new AssertionError(item + " not in " + Arrays.asList(c.getItems()));
		}
		c.select(i);
		send(c, SWT.Selection);
	}

	public static void send(Widget w, int type) {
		w.notifyListeners(type, new Event());
	}
}
