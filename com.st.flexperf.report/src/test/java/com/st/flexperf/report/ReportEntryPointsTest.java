package com.st.flexperf.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.flexperf.report.tools.GenerateArchiveJob;

import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report through the entry points that other plug-ins subclass, in the running workbench.
 */
class ReportEntryPointsTest {

	/**
	 * This name is used as a plugin state folder. The filter selects it and excludes the "other"
	 * folder.
	 */
	private static final String SELECTED = "com.st.flexperf.report.test.selected";

	/** Selects the one plugin state folder of the test. */
	private static final FilenameFilter FILTER = (dir, name) -> name.equals(SELECTED);

	@TempDir
	Path temp;

	private final AbstractReportAction action = new AbstractReportAction("Generate Error Report...") {
		@Override
		protected FilenameFilter getPluginsFilter() {
			return FILTER;
		}
	};

	/** Released when an entry point started by {@link #open} has returned. */
	private final Semaphore returned = new Semaphore(0);

	@BeforeAll
	static void createPluginFolders() throws IOException {
		// These folders are created under the running workspace's ".metadata/.plugins", which
		// createReport lists.
		Path plugins = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve(".metadata/.plugins");
		// The file is one level down, which shows that selected folders are walked in full.
		Files.createDirectories(plugins.resolve(SELECTED + "/sub"));
		Files.writeString(plugins.resolve(SELECTED + "/sub/state.txt"), "state");
		Files.createDirectories(plugins.resolve("com.st.flexperf.report.test.other"));
		Files.writeString(plugins.resolve("com.st.flexperf.report.test.other/other.txt"), "other");
	}

	@Test
	void handlerReportsSelectedPluginsAndLog() throws Exception {
		AbstractReportHandler handler = new AbstractReportHandler() {
			@Override
			protected FilenameFilter getPluginsFilter() {
				return FILTER;
			}
		};
		assertReport(report(() -> {
			try {
				handler.execute(new ExecutionEvent());
			} catch (ExecutionException e) {
				throw new IllegalStateException(e);
			}
		}, "handler.zip"));
	}

	@Test
	void actionAndActionDelegateReportSelectedPluginsAndLog() throws Exception {
		assertReport(report(action::run, "action.zip"));
		AbstractReportActionDelegate delegate = new AbstractReportActionDelegate() {
			@Override
			protected FilenameFilter getPluginsFilter() {
				return FILTER;
			}
		};
		assertReport(report(() -> delegate.run(action), "delegate.zip"));
	}

	@Test
	void cancelLeavesNoZip() throws Exception {
		Path zip = temp.resolve("cancelled.zip");
		Ui.press(open(action::run, zip), "Cancel");
		// Waits until the entry point has returned, so no job can still be about to be scheduled.
		returned.acquire();
		// find(null) returns every job the manager knows, whether waiting or running.
		assertFalse(Stream.of(Job.getJobManager().find(null)).anyMatch(GenerateArchiveJob.class::isInstance));
		assertFalse(Files.exists(zip));
	}

	/** Starts the entry point on the UI thread and types the zip path in its dialog; returns the dialog. */
	private Shell open(Runnable entryPoint, Path zip) throws InterruptedException {
		// Posted with asyncExec, so the test thread stays free to find and drive the dialog.
		Ui.display().asyncExec(() -> {
			entryPoint.run();
			returned.release();
		});
		Shell dialog = Ui.shell("Generate Error Report...");
		Ui.setText(dialog, zip.toString());
		return dialog;
	}

	/** Reports through the entry point to a new zip: presses the dialog's OK and closes the job's message. */
	private Path report(Runnable entryPoint, String zipName) throws InterruptedException {
		Path zip = temp.resolve(zipName);
		Ui.press(open(entryPoint, zip), "OK");
		// Only a run with no skipped file opens "Success". A "Success (Warning)" dialog would make
		// this wait fail after a minute.
		Ui.press(Ui.shell("Success"), "OK");
		return zip;
	}

	/** The zip holds the workspace log and the selected plugin folder's files, named relative to the workspace. */
	private static void assertReport(Path zip) throws IOException {
		try (ZipFile file = new ZipFile(zip.toFile())) {
			List<String> names = file.stream().map(ZipEntry::getName).sorted().toList();
			// Only file entries appear, so "sub" has no entry of its own, and nothing from the
			// other plugin folder is included.
			assertEquals(List.of(".metadata/.log", ".metadata/.plugins/" + SELECTED + "/sub/state.txt"), names);
			String log = new String(file.getInputStream(file.getEntry(".metadata/.log")).readAllBytes(), StandardCharsets.UTF_8);
			// createReport logs the start message before the job zips the log, so the archived
			// copy must contain it.
			assertTrue(log.contains("Report generation started"), log);
		}
	}
}
