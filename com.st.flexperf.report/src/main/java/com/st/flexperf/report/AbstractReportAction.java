package com.st.flexperf.report;

import java.io.FilenameFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Abstract class of the report generation from the tools menu.<br/>
 * A sub class needs to create the related FilenameFilter to identify the list of plugins/files to add in the archive.
 */
public abstract class AbstractReportAction extends Action {
	
	/**
	 * Creates a new report action with the given text.
	 * @param text the string used as the text for the action, or <code>null</code> if there is no text
	 */
	public AbstractReportAction(String text) {
		// AS_PUSH_BUTTON makes this a plain action with no checked or radio state.
		super(text, IAction.AS_PUSH_BUTTON);
	}
	
	/**
	 * Each run builds a fresh file list from the subclass filter and opens the report dialog.
	 */
	@Override
	public void run() {
		
		// Call the report helper with the sub class plugins filter
		ReportHelper.createReport(getPluginsFilter());
	}
	
	/**
	 * Returns the FilenameFilter that helps to identify the files in "[WORKSPACE]/.metadata/.plugins".
	 * The files to include are the plugins related to the sub class that extends this abstract class.
	 * @return The FilenameFilter to use to find the plugins to include in the report. Must not be null.
	 */
	protected abstract FilenameFilter getPluginsFilter();
}
