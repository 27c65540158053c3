/*
 * Checks that logging an exception that has no message puts an error status for the plug-in on the
 * platform log, with a fixed fallback text and the exception itself attached.
 */
package com.st.flexperf.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/**
 * The activator's logging of caught exceptions to the platform log.
 */
class ReportActivatorTest {

	@Test
	void exceptionWithoutMessageIsLoggedAsPluginError() {
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		Exception exception = new IllegalStateException();
		try {
			ReportActivator.getDefault().logCaughtException(exception);
		} finally {
			// Removed in finally so the listener does not stay registered if logging throws.
			Platform.removeLogListener(listener);
		}
		// The last status is taken because other entries may reach the log while the listener is
		// registered.
		IStatus status = logged.get(logged.size() - 1);
		assertEquals(List.of(IStatus.ERROR, ReportActivator.PLUGIN_ID, "Caught exception: (No message, see the log for more information)", exception),
				List.of(status.getSeverity(), status.getPlugin(), status.getMessage(), status.getException()));
	}
}
