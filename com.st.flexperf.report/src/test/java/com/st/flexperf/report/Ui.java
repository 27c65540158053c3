package com.st.flexperf.report;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench's shells from the test thread: finds a shell by its title, sets its text
 * and presses its buttons on the UI thread.
 */
public final class Ui {

	private Ui() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs the supplier on the UI thread and returns what it gives. */
	public static <T> T onUi(Supplier<T> supplier) {
		AtomicReference<T> result = new AtomicReference<>();
		// syncExec blocks until the supplier has run. The AtomicReference carries its result back
		// to the calling thread.
		display().syncExec(() -> result.set(supplier.get()));
		return result.get();
	}

	/** Waits (a minute at most) for the visible shell with the given title. */
	public static Shell shell(String title) throws InterruptedException {
		// 1200 tries, 50 ms apart, give the one-minute limit.
		for (int i = 0; i < 1200; i++) {
			Shell shell = onUi(() -> {
				for (Shell candidate : display().getShells()) {
					// Only visible shells count, so a shell that has been created but not yet
					// opened is skipped.
					if (candidate.isVisible() && title.equals(candidate.getText())) {
						return candidate;
					}
				}
				return null;
			});
			if (shell != null) {
				return shell;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No shell \"" + title + "\" opened");
	}

	/** Returns the first control of the given type in the shell; call it on the UI thread. */
	public static <T extends Control> T control(Composite parent, Class<T> type) {
		// Throws IndexOutOfBoundsException when the shell holds no control of that type.
		return all(parent, type).get(0);
	}

	/** Returns the button with the given label in the shell; call it on the UI thread. */
	public static Button button(Shell shell, String label) {
		return all(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow();
	}

	/** Sets the text of the shell's text field, as typing it would. */
	public static void setText(Shell shell, String text) {
		onUi(() -> {
			// Text.setText sends a Modify event, so the dialog's listeners react as they would to
			// typing.
			control(shell, Text.class).setText(text);
			return null;
		});
	}

	/** Presses the button with the given label in the shell. */
	public static void press(Shell shell, String label) {
		onUi(() -> {
			button(shell, label).notifyListeners(SWT.Selection, null);
			return null;
		});
	}

	/**
	 * Depth-first: each control comes before its own descendants, so "first" means first in this
	 * order.
	 */
	private static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(all(composite, type));
			}
		}
		return found;
	}
}
