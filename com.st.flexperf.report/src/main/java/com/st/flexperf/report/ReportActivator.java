package com.st.flexperf.report;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plugin life cycle.
 */
public class ReportActivator extends AbstractUIPlugin {
	
	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.st.flexperf.report";

	/** The shared instance */
	private static ReportActivator plugin;

	/**
	 * The constructor.
	 */
	public ReportActivator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The shared instance is set only after the superclass has started, so getDefault()
		// returns null until start() completes.
		super.start(context);
		
		// Save the instance
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		
		// Clean the instance
		plugin = null;
		// The instance is cleared before the superclass stops, so callers see null rather than a
		// half-stopped plugin.
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * @return the shared instance
	 */
	public static ReportActivator getDefault() {
		return plugin;
	}

	/**
	 * Logs the specified exception.
	 * @param e the caught exception
	 */
	public void logCaughtException(Exception e) {
		// Get exception details
		String message = e.getMessage();
		// Some exceptions carry no message; a fixed text keeps the logged status readable.
		if (message == null) {
			message = "(No message, see the log for more information)";
		}
		
		// Create and log status
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, "Caught exception: " + message, e);
		getLog().log(status);
	}
}
