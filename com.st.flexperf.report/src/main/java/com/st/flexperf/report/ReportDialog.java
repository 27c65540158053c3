package com.st.flexperf.report;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Pop-up dialog to configure the report.
 * <p/>
 * This dialog has 2 purposes:
 * <ol>
 * <li>Ask users the path of the zip file containing the report archive.</li>
 * <li>Check for valid input settings and tell users if the dialog is ok.</li>
 * </ol>
 * Upon successful input settings, the "OK" button is enabled.<br/>
 * Otherwise it is disabled.
 */
public class ReportDialog extends Dialog {
	
	/** The shell minimum size */
	private static final Point SHELL_MIN_SIZE = new Point(450, 150);
	
	// Prefixes for the lines to be displayed in the output screen
	private static final String PREFIX_INFO = "INFO: ";
	private static final String PREFIX_WARNING = "WARNING: ";
	private static final String PREFIX_ERROR = "ERROR: ";
	private static final String VALID_DIALOG_MESSAGE = "\n";
	
	// Colors associated to the prefixes
	private static final Color INFO_COLOR = null;
	private static final Color VALID_COLOR = new Color(null, 0, 200, 40);
	private static final Color WARNING_COLOR = new Color(null, 240, 180, 40);
	private static final Color ERROR_COLOR = new Color(null, 240, 100, 100);
	
	// Keys use to restore/store the dialog configuration
	private static final String K_ZIP_FILE = "ReportZipFile";
	
	// Members from the dialog
	private String aZipFile = "";
	
	// Widgets
	private Text wZipFileText;
	private Button wZipFileBrowseButton;
	private StyledText wMessageText;

	/**
	 * Constructs the dialogue.
	 * @param inParentShell The parent shell, or null to create a top-level shell.
	 */
	public ReportDialog(Shell inParentShell) {
		super(inParentShell);
		setShellStyle(getShellStyle() | SWT.SHELL_TRIM);
		
		// Restore dialog settings
		restoreSettings();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Generate Error Report...");
		
		// Set the size
		newShell.setMinimumSize(SHELL_MIN_SIZE);
	}
	
	@Override
	protected Control createContents(Composite inParent) {
		Control control = super.createContents(inParent);
		
		// Now perform the validation
		validate();
		
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite wTopComposite = (Composite) super.createDialogArea(parent);
		
		// Create the layout
		GridLayout layout = new GridLayout(3, false);
		wTopComposite.setLayout(layout);
		
		// Add zip file widgets
		Label zipFileLabel = new Label(wTopComposite, SWT.NONE);
		zipFileLabel.setText("Output zip :");
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		zipFileLabel.setLayoutData(layoutData);
		
		wZipFileText = new Text(wTopComposite, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		wZipFileText.setLayoutData(layoutData);
		
		wZipFileBrowseButton = new Button(wTopComposite, SWT.PUSH);
		wZipFileBrowseButton.setText("Browse...");
		layoutData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		wZipFileBrowseButton.setLayoutData(layoutData);
		
		// Add the message label (used to store error messages)
		wMessageText = new StyledText(wTopComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		wMessageText.setBackground(getShell().getBackground());
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		wMessageText.setLayoutData(layoutData);
		
		// initialize the widgets
		initWidgetsValues();
		initWidgetListeners();
		
		return wTopComposite;
	}

	/**
	 * Method initialize the Widgets with the appropriate values.
	 */
	private void initWidgetsValues() {
		wZipFileText.setText(aZipFile);
	}

	/**
	 * Method add all listeners to all widgets.
	 */
	private void initWidgetListeners() {
		// Add the listeners
		wZipFileText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		
		wZipFileBrowseButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent sev) {
				handleZipFileBrowse();
			}
		});
	}
	
	/**
	 * Will check all fields in the GUI and if they are valid, enable the "OK" button.
	 * Otherwise, the button will be disabled.
	 * Uses checkTextFields() to validate the GUI fields.
	 */
	private void validate() {
		
		// Get the message and its "styled ranges"
		String messages = checkTextFields();
		// Each message line ends with "\n", so the style ranges below are laid out back to back,
		// each covering its line plus the line break.
		wMessageText.setText(messages);
		
		// The split drops trailing empty strings, so the valid message "\n" yields no lines and no
		// ranges, leaving no error and the OK button enabled.
		String[] lines = messages.split(VALID_DIALOG_MESSAGE);
		StyleRange[] ranges = new StyleRange[lines.length];
		
		// Initialize the style ranges
		int current = 0; // The current offset
		boolean error = false; // Remember if an error is found
		for (int i = 0; i < lines.length; i++) {
			
			// Get the line size
			int size = lines[i].length() + 1;
			
			// Choose the foreground
			Color color = VALID_COLOR;
			if (lines[i].startsWith(PREFIX_ERROR)) {
				color = ERROR_COLOR;
				// Any single ERROR line is enough to disable the OK button.
				error = true;
			} else if (lines[i].startsWith(PREFIX_WARNING)) {
				color = WARNING_COLOR;
			} else if (lines[i].startsWith(PREFIX_INFO)) {
				color = INFO_COLOR;
			}
			
			// Create the range
			ranges[i] = new StyleRange(current, size, null, color);
			
			// Prepare the next loop
			current += size;
		}

		wMessageText.setStyleRanges(ranges);
		
		// Activate the "OK" button if no error has been found
		getButton(OK).setEnabled(!error);
	}
	
	/**
	 * Checks whether all GUI fields are valid are not, and
	 * returns a meaningful description why the values are illegal.
	 * If the values are legal, a single line break is returned.
	 * @return String description why dialog entries are illegal.
	 */
	private String checkTextFields() {
		
		// Define the string that stores either the errors
		// or the "OK" message
		String messages = "";
		
		// Get the zip file and check it
		String tzip = wZipFileText.getText();
		// An empty path returns straight away with one ERROR line and leaves aZipFile at its last
		// value.
		if ((tzip != null) && (tzip.length() > 0)) {
			
			// Create a file object
			File tzipfile = new File(tzip);
			if (tzipfile.exists()) {
				// Make sure it is a file and is not a folder
				if (!tzipfile.isFile()) {
					// An existing folder at the path is an error, returned alone so the warning
					// below is not added.
					return PREFIX_ERROR + "output zip path already exists and does not refer to a file." + VALID_DIALOG_MESSAGE;
				}
				messages += PREFIX_WARNING + "output zip file already exists. File will be overwritten." + VALID_DIALOG_MESSAGE;
			}
			
			// Store the value
			aZipFile = tzip;
		} else {
			return PREFIX_ERROR + "path cannot be empty." + VALID_DIALOG_MESSAGE;
		}
		
		// Add what message to return depending whether it is valid or not
		if (!messages.isEmpty()) {
			// Return the messages
			return messages;
		}
		
		// Return valid
		return VALID_DIALOG_MESSAGE;
	}
	
	/**
	 * Method handles zip file browse.
	 */
	private void handleZipFileBrowse() {
		
		// Open a file dialog
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE | SWT.SINGLE);
		dialog.setText("Select output zip file...");
		dialog.setFilterExtensions(new String[] { "*.zip", "*" });
		dialog.setFilterNames(new String[] { "Zip files (*.zip)", "All files" });
		File f = new File(wZipFileText.getText());
		// For an existing file the browser opens in its folder; otherwise the text is used as the
		// folder path itself.
		if (f.isFile()) {
			dialog.setFilterPath(f.getParent());
		} else {
			dialog.setFilterPath(f.getPath());
		}
		
		// Get the new file and set it to the text field
		String s = dialog.open();
		if (s != null) {
			wZipFileText.setText(s);
		}
	}
	
	@Override
	public boolean close() {
		
		// Save the settings
		saveSettings();
		
		return super.close();
	}
	
	/**
	 * Returns the dialog settings to use to restore last bounds for this dialog.
	 * @return A Dialog Settings, never null.
	 */
	protected IDialogSettings getDialogBoundsSettings() {

		// Get the dialog settings
		IDialogSettings parentSettings = ReportActivator.getDefault().getDialogSettings();

		// Section name that will contain the dialog bounds
		String boundsSectionName = getClass().getName();
		IDialogSettings ret = parentSettings.getSection(boundsSectionName);
		if (ret == null) {
			ret = parentSettings.addNewSection(boundsSectionName);
		}
		
		return ret;
	}
	
	/**
	 * Method to store the dialog configuration.
	 */
	private void saveSettings() {
		IDialogSettings settings = getDialogBoundsSettings();
		
		// Save all components
		settings.put(K_ZIP_FILE, aZipFile);
	}
	
	/**
	 * Method to restore the dialog configuration.
	 */
	private void restoreSettings() {
		IDialogSettings settings = getDialogBoundsSettings();
		
		// Restore all components
		String zipFile = settings.get(K_ZIP_FILE);
		if (zipFile != null) {
			aZipFile = zipFile;
		}
	}

	/**
	 * Returns the selected output zip file.<br/>
	 * This method can return an empty string if the cancel button is pressed or the dialog is not validated.
	 * @return the aZipFile The path to the zip file or an empty string if the dialog was not validated.
	 */
	public String getZipFile() {
		return aZipFile;
	}
}
