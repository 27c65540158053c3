package com.st.flexperf.report.tools;

import com.st.flexperf.report.ReportActivator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Background job used to create the generate report archive.
 * The job takes the relative paths to the configuration folders && files and put them in a zip file.
 */
public class GenerateArchiveJob extends Job {
	
	/** Generated file with zip extension */
	private final File outZipFile;
	
	/** List of files to treat (can be also folder paths) */
	private final List<File> inFilesList;
	
	/** Workspace path to use for files paths relativization */
	private final File inBaseDirFile;
	
	/**
	 * Default constructor.
	 * @param outZipFile The zip file to create.
	 * @param inFilesList The list of files to take.
	 * @param inBaseDirFile The base folder the archive entry names are made relative to.
	 */
	public GenerateArchiveJob(File outZipFile, List<File> inFilesList, File inBaseDirFile) {
		super("Generating Archive");
		this.outZipFile = outZipFile;
		this.inFilesList = inFilesList;
		this.inBaseDirFile = inBaseDirFile;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		// Create the zip
		try {
			
			// If the workspace folder is not a directory, no archive is written and CANCEL_STATUS
			// is returned without any message.
			if (inBaseDirFile.isDirectory()) {
				
				// Get the starting path to zip
				IPath inBaseDirPath = new Path(inBaseDirFile.getAbsolutePath());
				
				// Prepare the zip structure
				LinkedHashMap<File, ZipEntry> entries = createZipEntries(inFilesList, inBaseDirPath, ZipOutputStream.DEFLATED);
				
				// Generate the zip file using the entries
				String warnings = zip(outZipFile, entries, monitor);
				
				// Show successful message
				success(outZipFile.getPath(), warnings);
				
				return Status.OK_STATUS;
			}
		} catch (Exception e) {
			// Log the exception and show a message
			ReportActivator.getDefault().logCaughtException(e);
			// Cancellation also arrives here as an IOException, so it is shown as a failure.
			fail(outZipFile.getPath(), e);
		}
		
		// Base folder missing or archive generation failed
		return Status.CANCEL_STATUS;
	}

	private void fail(String path, Exception e) {
		// Show a message
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(null, "Fail", "Failed to generate archive \"" + path + "\".\n\n" + e.getMessage());
			}
		});
	}
	
	private void success(String path, String warnings) {
		// Show a message
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if ((warnings != null) && (!warnings.isEmpty())) {
					MessageDialog.openWarning(null, "Success (Warning)", "Successfully generated archive \"" + path + "\".\n\nHowever some files could not be processed:\n" + warnings);
				} else {
					MessageDialog.openInformation(null, "Success", "Successfully generated archive \"" + path + "\".");
				}
			}
		});
	}
	
	/**
	 * Generate a complete list of files from a list of folders containing folders itself.
	 * <p/>
	 * @param inputsList A list of input folders.
	 * @param basePath The base path for file removal, i.e. file names will be relative to this base path.
	 * @param method The compression method set on each entry.
	 * @return A list of zip entries created from the provided input list of files and folder.
	 */
	public static LinkedHashMap<File, ZipEntry> createZipEntries(List<File> inputsList, IPath basePath, int method) {

		LinkedHashMap<File, ZipEntry> entries = new LinkedHashMap<>();
		
		// List of folders
		List<File> temp = new ArrayList<>(inputsList);
		// Breadth-first walk: each pass expands one folder level and the loop ends when no items
		// remain.
		while (!temp.isEmpty()) {
			List<File> nextTemp = new ArrayList<>();
			boolean expandedFolder = false;

			for(File file : temp) {
				if (file.isDirectory()) {
					// listFiles returns null for an unreadable folder: it gets an entry of its own,
					// which zip cannot read and so reports as not processed.
					File[] children = file.listFiles();
					if (children != null) {
						nextTemp.addAll(Arrays.asList(children));
					} else {
						entries.put(file, new ZipEntry(new Path(file.getAbsolutePath()).makeRelativeTo(basePath).toOSString()));
					}
					expandedFolder = true;
				} else if (file.isFile()) {
					// Once a folder has been expanded in this pass, later files are deferred to
					// the next pass, so entry order follows depth rather than input order.
					if (expandedFolder) {
						nextTemp.add(file);
					} else {
						// This file belongs to base folder.
						// ---- This is the first File uncovered from the new deep.
						// ---- Relativize and create the ZipEntry.
						IPath fPath = new Path(file.getAbsolutePath());
						IPath rfPath = fPath.makeRelativeTo(basePath);
						String entryName = rfPath.toOSString();
						ZipEntry entry = new ZipEntry(entryName);
						entry.setMethod(method);
						// The LinkedHashMap keeps insertion order, which is the order written to
						// the zip; a file met twice keeps its first place with the entry replaced.
						entries.put(file, entry);
					}
				}
			}
			temp = nextTemp;
		}
		
		return entries;
	}

	/**
	 * Method to create a zip from a file based on the provided list of {@link ZipEntry}.
	 * <p/>
	 * @param destination The final zip file.
	 * @param entries The list of {@link ZipEntry} used to create the final zip file with a predefined structure.
	 * @param monitor The progress monitor, also checked for cancellation.
	 * @return A list containing warning messages of non-processed files.
	 * @throws IOException Exception thrown on I/O error.
	 * @throws FileNotFoundException Exception thrown when the files is not found/does not exist.
	 */
	public static String zip(File destination, Map<File, ZipEntry> entries, IProgressMonitor monitor) throws IOException, FileNotFoundException {
		
		// Define the message as an empty string for now
		StringBuilder warnings = new StringBuilder();
		
		// Initialize the monitor
		monitor.beginTask("Generating Archive...", entries.size());
		
		// Check we have entries
		if (!entries.isEmpty()) {
			// Buffer is used to read from input stream
			byte[] buffer = new byte[1024];
	
			FileOutputStream fos = null;
			ZipOutputStream zos = null;
			try {
				// Prepare the stream
				fos = new FileOutputStream(destination);
				zos = new ZipOutputStream(fos);
	
				// Generate the archive
				for (File file : entries.keySet()) {
	
					ZipEntry entry = entries.get(file);
					monitor.subTask(entry.getName() + "...");
					
					BufferedInputStream bis = null;
					try {
						// Open the file before its entry, so a file that cannot be opened gets none
						bis = new BufferedInputStream(new FileInputStream(file));
	
						// Create next zip entry
						zos.putNextEntry(entry);
	
						// Read from the file and write it in the zip stream
						int bytesRead;
						// Cancellation is checked between 1024-byte chunks, so a large file stops
						// partway through.
						while ((bytesRead = bis.read(buffer)) != -1) {
							if (monitor.isCanceled()) {
								break;
							}
							zos.write(buffer, 0, bytesRead);
						}
					} catch (Exception e) {
						ReportActivator.getDefault().logCaughtException(e);
						warnings.append("- Not processed: \"" + file.getAbsolutePath()+ "\".\n");
					} finally {
						if (bis != null) {
							bis.close();
						}
						monitor.worked(1);
					}
	
					if (monitor.isCanceled()) {
						// Throwing here leaves a partial zip at the destination; the finally block
						// still closes the stream.
						throw new IOException("Operation cancelled by user!");
					}
				}
			} finally {
				if (zos != null) {
					zos.close();
				}
			}
			return warnings.toString();
		} else {
			// An empty map is rejected as an error before the destination file is created.
			throw new IOException("No entries to add to zip file!");
		}
	}
}
