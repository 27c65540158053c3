package com.st.flexperf.report.example;

import java.io.FilenameFilter;

import com.st.flexperf.report.AbstractReportHandler;

/**
 * Example caller of the report: the Tools menu's handler, reporting the state of the Eclipse UI plug-ins.
 */
public class ExampleReportHandler extends AbstractReportHandler {

	/**
	 * Selects the folders of "[WORKSPACE]/.metadata/.plugins" whose name starts with "org.eclipse.ui".
	 * @see com.st.flexperf.report.AbstractReportHandler#getPluginsFilter()
	 */
	@Override
	protected FilenameFilter getPluginsFilter() {
		// The match is on the name's prefix and is case-sensitive, so any folder whose name begins
		// "org.eclipse.ui" is selected, including deeper names such as "org.eclipse.ui.ide".
		return (dir, name) -> name.startsWith("org.eclipse.ui");
	}
}
