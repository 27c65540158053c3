package com.st.flexperf.report;

import com.st.flexperf.report.tools.GenerateArchiveJob;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Helper class to process report generation.<br/>
 * This helper class contains two static methods used to ask for the report configuration and then generate the report file.
 */
public class ReportHelper {
	
	/**
	 * Method called by the sub classes to open the dialog to get the archive configuration.<br/>
	 * If the dialog is validated the job {@link GenerateArchiveJob} is launched to perform the file generation.
	 * @param filesToExport The list of files to put in the archive.
	 * @param baseDir The path to the related workspace for files paths relativization.
	 */
	public static void generateReport(List<File> filesToExport, File baseDir) {
		
		// Create a dialog
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		ReportDialog dialog = new ReportDialog(shell);
		
		// Open the dialog
		if (dialog.open() == Window.OK) {

			// Create the zip job with the expected configuration
			Job zipJob = new GenerateArchiveJob(new File(dialog.getZipFile()), filesToExport, baseDir);
			// As a user job it shows progress to the user and can be cancelled from the progress
			// monitor.
			zipJob.setUser(true);  // The job is launched by the user
			zipJob.schedule();
		}
	}
	
	/**
	 * Method called by the sub classes to start the report generation process.<br/>
	 * From the given plugins FilenameFilter, this method constructs the list of files to be passed to the report generation method
	 * and creates an empty workspace ".log" file if none exists.
	 * @param pluginsFilter The FilenameFilter to use to get the plugins files related to the sub classes.
	 */
	public static void createReport(FilenameFilter pluginsFilter) {
		
		// List of files to export to the report
		List<File> filesToExport = new ArrayList<>();
		
		// Get the workspace folder path
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IPath location = root.getLocation();
		File wsFolder = location.toFile();
		File metadataFolder = new File(wsFolder, ".metadata");
		
		// Start the log
		ReportActivator.getDefault().getLog().log(new Status(IStatus.INFO, ReportActivator.PLUGIN_ID, "Report generation started"));
		
		// ---- List the plugins associated files from "[WORKSPACE]/.metadata/.plugins"
		File pluginsFolder = new File(metadataFolder, ".plugins");
		// Starts as an empty array so a failed listing simply adds no plugin files.
		File[] targetPlugins = new File[] {};
		try {
			targetPlugins = pluginsFolder.listFiles(pluginsFilter);
		} catch (Exception e) {
			// The plugins folder cannot be listed: no plugins will be added to the report archive
		}
		// listFiles returns null when the folder is missing or cannot be read.
		if (targetPlugins != null) {
			filesToExport.addAll(Arrays.asList(targetPlugins));
		}
		
		// ---- Use the eclipse log file "[WORKSPACE]/.metadata/.log"
		File logFile = new File(metadataFolder, ".log");
		// An empty log is created so the archive always holds a ".log" entry; if creation fails
		// the file is still listed and the job reports it as not processed.
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				ReportActivator.getDefault().logCaughtException(e);
			}
		}
		filesToExport.add(logFile);
		
		// Call the method generating the report
		// This method will ask the user the needed information for the archive creation
		// and then will launch GenerateArchiveJob if the user does not cancel the dialog.
		generateReport(filesToExport, wsFolder);
	}
}
