package com.st.flexperf.report;

import java.io.FilenameFilter;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Abstract class of the report generation from the tools menu.<br/>
 * A sub class needs to create the related FilenameFilter to identify the list of plugins/files to add in the archive.
 */
public abstract class AbstractReportHandler extends AbstractHandler {
	
	/**
	 * Called on the action start.
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Call the report helper with the sub class plugins filter
		ReportHelper.createReport(getPluginsFilter());
		
		// The handler result is not used, so null is returned.
		return null;
	}
	
	/**
	 * Returns the FilenameFilter that helps to identify the files in "[WORKSPACE]/.metadata/.plugins".
	 * The files to include are the plugins related to the sub class that extends this abstract class.
	 * @return The FilenameFilter to use to find the plugins to include in the report. Must not be null.
	 */
	protected abstract FilenameFilter getPluginsFilter();
}
