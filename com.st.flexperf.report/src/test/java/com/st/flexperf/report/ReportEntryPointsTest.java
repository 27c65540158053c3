package com.st.flexperf.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report through the entry points that other plug-ins subclass, in the running workbench.
 */
class ReportEntryPointsTest {

	private static final String SELECTED = "com.st.flexperf.report.test.selected";

	/** Selects the one plugin state folder of the test. */
	private static final FilenameFilter FILTER = (dir, name) -> name.equals(SELECTED);

	@TempDir
	Path temp;

	@BeforeAll
	static void createPluginFolders() throws IOException {
		Path plugins = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve(".metadata/.plugins");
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
		}));
	}

	/** Starts the report on the UI thread, gives the dialog a new zip path, presses OK and closes the job's message. */
	private Path report(Runnable entryPoint) throws InterruptedException {
		Path zip = temp.resolve("report.zip");
		Ui.display().asyncExec(entryPoint);
		var dialog = Ui.shell("Generate Error Report...");
		Ui.setText(dialog, zip.toString());
		Ui.press(dialog, "OK");
		Ui.press(Ui.shell("Success"), "OK");
		return zip;
	}

	/** The zip holds the workspace log and the selected plugin folder's files, named relative to the workspace. */
	private static void assertReport(Path zip) throws IOException {
		try (ZipFile file = new ZipFile(zip.toFile())) {
			List<String> names = file.stream().map(ZipEntry::getName).sorted().toList();
			assertEquals(List.of(".metadata/.log", ".metadata/.plugins/" + SELECTED + "/sub/state.txt"), names);
			String log = new String(file.getInputStream(file.getEntry(".metadata/.log")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(log.contains("Report generation started"), log);
		}
	}
}
