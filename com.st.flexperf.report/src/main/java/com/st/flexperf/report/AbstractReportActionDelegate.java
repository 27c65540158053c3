package com.st.flexperf.report;

import java.io.FilenameFilter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Abstract class of the report generation from the tools menu.<br/>
 * A sub class needs to create the related FilenameFilter to identify the list of plugins/files to add in the archive.
 */
public abstract class AbstractReportActionDelegate implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Called on the action start.
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action) {
		
		// Call the report helper with the sub class plugins filter
		ReportHelper.createReport(getPluginsFilter());
	}

	/**
	 * Called when the action associated selection changes.
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Nothing to do here
	}

	/**
	 * Called when the delegate is initialized with the workbench window.
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	@Override
	public void init(IWorkbenchWindow window) {
		// Nothing to do here
	}

	/**
	 * Called when the delegate is disposed.
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	@Override
	public void dispose() {
		// Nothing to do here
	}
	
	/**
	 * Returns the FilenameFilter that helps to identify the files in "[WORKSPACE]/.metadata/.plugins".
	 * The files to include are the plugins related to the sub class that extends this abstract class.
	 * @return The FilenameFilter to use to find the plugins to include in the report. Must not be null.
	 */
	protected abstract FilenameFilter getPluginsFilter();
}
