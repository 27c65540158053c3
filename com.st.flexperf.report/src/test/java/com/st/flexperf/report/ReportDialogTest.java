/*
 * Opens the report dialog on the UI thread, types four paths and reads its message and OK button
 * state for each. It then reopens the dialog to check that the last path typed is offered again,
 * even though the first dialog was cancelled.
 */
package com.st.flexperf.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checks of the output zip path in the report dialog, and the path it remembers.
 */
class ReportDialogTest {

	@TempDir
	Path temp;

	@Test
	void pathIsCheckedAndTheLastOneOfferedAgain() throws Exception {
		Path existing = Files.writeString(temp.resolve("existing.zip"), "zip");
		Path created = temp.resolve("new.zip");

		Shell dialog = open();
		// Each result is the message, a space, then whether OK is enabled; every message ends in a
		// newline, so a valid new path leaves only the newline.
		assertEquals("ERROR: path cannot be empty.\n false", check(dialog, ""));
		assertEquals("ERROR: output zip path already exists and does not refer to a file.\n false", check(dialog, temp.toString()));
		assertEquals("WARNING: output zip file already exists. File will be overwritten.\n true", check(dialog, existing.toString()));
		assertEquals("\n true", check(dialog, created.toString()));
		Ui.press(dialog, "Cancel");

		Shell next = open();
		assertEquals(created.toString(), Ui.onUi(() -> Ui.control(next, Text.class).getText()));
		Ui.press(next, "Cancel");
	}

	private static Shell open() throws InterruptedException {
		// asyncExec lets the blocking open() run on the UI thread while the test thread goes on to
		// poll for the shell by its title.
		Ui.display().asyncExec(() -> new ReportDialog(null).open());
		return Ui.shell("Generate Error Report...");
	}

	/** Types the path; returns the dialog's message and whether OK is enabled. */
	private static String check(Shell dialog, String path) {
		Ui.setText(dialog, path);
		return Ui.onUi(() -> Ui.control(dialog, StyledText.class).getText() + " " + Ui.button(dialog, "OK").isEnabled());
	}
}
