package com.st.flexperf.report.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.flexperf.report.ReportActivator;
import com.st.flexperf.report.Ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The archive job: its zip entries, its zip writing and the outcomes of a run.
 */
class GenerateArchiveJobTest {

	@TempDir
	Path temp;

	@Test
	void entriesNameEveryNestedFileRelativeToTheBase() throws IOException {
		write("a/b/c/deep.txt");
		write("a/top.txt");
		write("a/b/middle.txt");
		File log = write("log.txt");

		Map<File, ZipEntry> entries = GenerateArchiveJob.createZipEntries(List.of(temp.resolve("a").toFile(), log), IPath.fromOSString(temp.toString()), ZipOutputStream.DEFLATED);

		// A set is compared because entry order depends on the order listFiles gives, which is not
		// fixed.
		assertEquals(Set.of("a/b/c/deep.txt", "a/top.txt", "a/b/middle.txt", "log.txt"),
				entries.values().stream().map(ZipEntry::getName).collect(Collectors.toSet()));
	}

	@Test
	void zipReportsMissingFilesAndStopsWithoutEntriesOrWhenCancelled() throws IOException {
		File present = write("present.txt");
		File missing = temp.resolve("missing.txt").toFile();
		Map<File, ZipEntry> entries = new LinkedHashMap<>();
		// The missing file comes first, which shows that a failed entry does not stop the entries
		// after it.
		entries.put(missing, new ZipEntry("missing.txt"));
		entries.put(present, new ZipEntry("present.txt"));
		File zip = temp.resolve("out.zip").toFile();

		assertEquals("- Not processed: \"" + missing.getAbsolutePath() + "\".\n", GenerateArchiveJob.zip(zip, entries, new NullProgressMonitor()));
		try (ZipFile file = new ZipFile(zip)) {
			assertEquals("content", new String(file.getInputStream(file.getEntry("present.txt")).readAllBytes()));
		}

		// An empty map throws before the destination is opened.
		IOException empty = assertThrows(IOException.class, () -> GenerateArchiveJob.zip(zip, Map.of(), new NullProgressMonitor()));
		assertEquals("No entries to add to zip file!", empty.getMessage());
		NullProgressMonitor cancelled = new NullProgressMonitor();
		cancelled.setCanceled(true);
		// The first entry is still attempted. The cancel check after it then throws.
		IOException stopped = assertThrows(IOException.class, () -> GenerateArchiveJob.zip(zip, entries, cancelled));
		assertEquals("Operation cancelled by user!", stopped.getMessage());
	}

	@Test
	void failedOrImpossibleRunsReturnCancel() throws Exception {
		List<File> files = List.of(write("log.txt"));
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			// The "missing" parent folder does not exist, so writing fails and run opens "Fail".
			// That dialog must be closed before join can return.
			GenerateArchiveJob failing = new GenerateArchiveJob(temp.resolve("missing/report.zip").toFile(), files, temp.toFile());
			failing.schedule();
			Ui.press(Ui.shell("Fail"), "OK");
			failing.join();
			assertEquals(Status.CANCEL_STATUS, failing.getResult());
		} finally {
			Platform.removeLogListener(listener);
		}
		assertTrue(logged.stream().anyMatch(status -> status.getSeverity() == IStatus.ERROR
				&& ReportActivator.PLUGIN_ID.equals(status.getPlugin()) && status.getMessage().startsWith("Caught exception: ")), logged.toString());

		File zip = temp.resolve("report.zip").toFile();
		// A file given as the base is not a directory, so run returns CANCEL_STATUS without
		// writing a zip or opening any dialog.
		GenerateArchiveJob noBase = new GenerateArchiveJob(zip, files, files.get(0));
		noBase.schedule();
		noBase.join();
		assertEquals(Status.CANCEL_STATUS, noBase.getResult());
		assertFalse(zip.exists());
	}

	private File write(String name) throws IOException {
		Path file = temp.resolve(name);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, "content").toFile();
	}
}
