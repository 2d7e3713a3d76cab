/*
 * Builds a form for a WebDAV URL, credentials, proxy and a texture option, checks the local
 * catalog for missing items, and uploads local catalog files to the server. When the dialog opens,
 * initialize builds the form, fills the fields from ApplicationConfig and runs checkInvalidItems
 * into the shared reportModel, disabling start if any item is missing. The start button runs
 * StartUpdateAction, which connects and writes the web configuration. It then clears server
 * folders and uploads each updateFiles entry to the target at the same index in updateTargetPaths,
 * reporting per-file progress and putting failures into the same report table. close writes the
 * form values back to ApplicationConfig and keeps the texture choice in a static field for the
 * next dialog.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.AssortmentManager;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.DefaultMessageResources;
import com.belretra.util.LocaleProperties;
import com.belretra.util.MessageResources;

import esign.CatalogManager;
import esign.BaseDialog2;
import esign.InteriorManager;
import esign.ProgressDialog;
import esign.ProgressEstimator;
import esign.ProgressMonitor;
import esign.ProgressVisitor;
import esign.Report;
import esign.ReportModel;
import esign.MessageTable;
import esign.WebDavClient;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.httpclient.HttpException;

/**
 * Dialog for synchronizing the local catalog data with a WebDAV server.
 * Checks the catalog for invalid items and reports them before the update.
 */
public class SynchronizeServerDialog extends BaseDialog2 {
	private JButton closeButton;

	private JTextField urlField;

	private JTextField usernameField;

	private JPasswordField passwordField;

	/**
	 * Preselected when a stored password was loaded; close stores the password only while this is
	 * selected.
	 */
	private JCheckBox storePasswordCheckBox;

	private JTextField proxyAddressField;

	private JTextField proxyPortField;

	/**
	 * When unchecked, index 0 of both updateFiles and foldersToClear, the x3d folder, is skipped
	 * for counting, clearing and upload.
	 */
	private JCheckBox updateTexturesCheckBox;

	/**
	 * Static, so the texture choice passes from the close of one dialog to the creation of the
	 * next in the same run; true before any dialog was closed.
	 */
	private static boolean lastUpdateTextures = true;

	private MessageTable reportController;

	private JButton startUpdateButton;

	/**
	 * A single instance, so close can remove the very listener that createContentPanel added.
	 */
	private StartUpdateAction startUpdateAction = new StartUpdateAction();

	/**
	 * Runs the update inside a progress dialog.
	 */
	private final class StartUpdateAction implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent ev) {
			// Construct the progress dialog to display update progress.
			// Pass it into the InteractiveWebDAVHandler and
			// run the update by the progress dialog.
			ProgressDialog progressDialog = new ProgressDialog(SynchronizeServerDialog.this);
			progressDialog.setShowProgress(true);
			// Wraps the progress dialog and formats remaining time with the two MessageFormat
			// fields; the visitor below reports all progress through it.
			final ProgressEstimator progressEstimator = 
					new ProgressEstimator(progressDialog, remainingSecondsFormat, remainingMinutesFormat);
			final InteractiveWebDAVHandler davHandler = 
					new InteractiveWebDAVHandler(SynchronizeServerDialog.this);
			// The handler receives the estimator and the shared reportModel.
			davHandler.dialogWrapper = progressEstimator;
			davHandler.davClient = reportModel;
			final WebDavClient webDavClient = new WebDavClient(davHandler);
			ProgressVisitor webDavProcess = new ProgressVisitor() {
				@Override
				public final void visit(final ProgressMonitor taskMonitor) {
					// progress is reported through the estimator, not the passed monitor
					ProgressMonitor progressMonitor = progressEstimator;
					// begin
					String url = urlField.getText();
					// Normalizes to a trailing slash; an empty field becomes just "/".
					if (!url.endsWith("/")) {
						url += "/";
					}
					String proxy = proxyAddressField.getText();
					String portString = proxyPortField.getText();
					// A port of -1 means no proxy. It stays -1 when the proxy address is empty,
					// the port is empty or fails to parse (e.g. "80a"), and the check below then
					// drops the proxy address too.
					int port = -1;
					if (proxy != null && proxy.length() > 0) {
						if (portString != null && portString.length() > 0) {
							try {
								port = Integer.parseInt(portString);
							} catch (NumberFormatException e) {
								port = -1;
							}
						}
					}
					if (port == -1)
						proxy = null;
					// check connection
					int connectionParameters = webDavClient.connect(url,
							usernameField.getText(), new String(
									passwordField.getPassword()), proxy,
							port);
					// Any nonzero result from connect ends the visit before anything is cleared or
					// uploaded.
					if (connectionParameters != 0)
						return;
					// transfer and update
					try {
						// empty task name, unknown amount
						progressMonitor.setTask("", -1);
						// one progress step per file
						progressMonitor.setTask("", (int)countUpdateItems());
						// **** Post initialization *****
						saveConfiguration();
						// The configuration was saved just before, so ps_web-config.xml
						// (updateFiles index 2) goes up with fresh values. The marker created here
						// is updateFiles index 5, so it is uploaded last, after the catalog.
						final File updateTextFile =
							new File(AppFolders.resolvePath(35,
								"catalog.xml.gz_updated"));
						updateTextFile.createNewFile();
						// **** Clearing ****
						for (int i = 0; i < foldersToClear.length; i++) {
							// number 0 is assumed to be textures
							if (i != 0 || updateTexturesCheckBox.isSelected()) {
								// foldersToClear has two entries, and index 0 is cleared only when
								// textures are selected.
								webDavClient.clearFolder(foldersToClear[i]);
							}
						}
						// **** Updating ****
						// order: x3d, gallery,
						// model config, interior config, catalog
						for (int i = 0; i < updateFiles.length; i++) {
							// number 0 is assumed to be textures
							if (i != 0 || updateTexturesCheckBox.isSelected()) {
								// Each index pairs updateFiles[i] with updateTargetPaths[i];
								// directories go up as whole trees, other entries as single files.
								if (updateFiles[i].isDirectory()) {
									webDavClient.uploadTree(updateFiles[i],
										updateTargetPaths[i]);
								} else {
									webDavClient.uploadFile(updateFiles[i],
										updateTargetPaths[i]);
								}
							}
						}
						// delayed and on success only
						updateTextFile.delete();
						// Reached only when every upload finished without an exception; on
						// failure, done is not called and the local marker file remains.
						progressMonitor.done();
					} catch (HttpException e) {
						e.printStackTrace();
						// A failure ends the transfer at the failing step and shows up as a row in
						// the report table; the disconnect below still runs.
						reportModel.addException(e);
					} catch (IOException e) {
						e.printStackTrace();
						reportModel.addException(e);
					}
					// cleanup
					webDavClient.disconnect();
				}
			};
			// The elapsed time around progressDialog.run is printed to standard output.
			long timeStart = System.currentTimeMillis();
			progressDialog.run(webDavProcess);
			long timeEnd = System.currentTimeMillis();
			System.out.println("finished [ " + (timeEnd - timeStart) + " ms]");
		}
	}

	/**
	 * Instance initializers run in textual order before the constructor body, so both formats
	 * exist before any update can start.
	 */
	private MessageFormat remainingSecondsFormat =
		new MessageFormat(getString("SynchronizeServerDialog.remaining.seconds"));

	private MessageFormat remainingMinutesFormat =
		new MessageFormat(getString("SynchronizeServerDialog.remaining.minutes"));

	/**
	 * Assigned in createContentPanel and shared by the report table, checkInvalidItems and the
	 * WebDAV handler.
	 */
	private ReportModel reportModel;

	/**
	 * WebDAV folders cleared before the update.
	 */
	public String[] foldersToClear = new String[]{
		"catalog/x3d",
		"catalog/gallery",
	};

	/**
	 * Parallel to updateTargetPaths: six local sources, all resolved by AppFolders.resolvePath
	 * with the same folder number.
	 */
	public File[] updateFiles = new File[]{
		new File(AppFolders.resolvePath(35,
			"x3d/")),
		new File(AppFolders.resolvePath(35,
			"gallery/")),
		new File(AppFolders.resolvePath(35,
			"ps_web-config.xml")),
		new File(AppFolders.resolvePath(35,
			"interiorcatalog.xml.gz")),
		new File(AppFolders.resolvePath(35,
			"catalog.xml.gz")),
		new File(AppFolders.resolvePath(35,
			"catalog.xml.gz_updated")),
	};

	/**
	 * Server targets by index; the local ps_web-config.xml is stored as ps-config.xml on the
	 * server.
	 */
	public String[] updateTargetPaths = new String[]{
		"catalog/x3d",
		"catalog/gallery",
		"catalog/ps-config.xml",
		"catalog/interiorcatalog.xml.gz",
		"catalog/catalog.xml.gz",
		"catalog/catalog.xml.gz_updated",
	};

	public SynchronizeServerDialog(JFrame parent) {
		super(parent, true);
		initialize(parent);
	}

	/**
	 * Initializes title, content, size and position of the dialog and
	 * reports invalid catalog items.
	 * 
	 * @param parent
	 *            the parent window for appropiate visual centering
	 */
	public final void initialize(Window parent) {
		setTitle(getString("SynchronizeServerDialog.title"));
		setup();
		createContents();
		// The invalid-item check runs after this, so a positive count overrides whatever enabling
		// happens here.
		updateStartButtonState();
		pack();
		// The fixed size replaces the packed size.
		setSize(600, 480);
		setLocationRelativeTo(parent);
		// display problems
		int invalidCount = checkInvalidItems(new DefaultMessageResources(
			ApplicationConfig.instance), reportModel);
		// The check writes into reportModel, which createContentPanel assigns, so it must follow
		// content creation; any missing item disables start for this dialog.
		if (invalidCount > 0) {
			startUpdateButton.setEnabled(false);
		}
	}

	@Override
	public final void setup() {
		setHeader(
			getString("SynchronizeServerDialog.header.text"),
			getString("SynchronizeServerDialog.header.description"),
			getIcon(getString("SynchronizeServerDialog.header.icon")),
			80);
	}

	@Override
	public final JComponent createContentPanel() {
		JPanel pane = new JPanel(new GridBagLayout());
		// Rows run top to bottom: URL label 1, URL 2, username 3–4, password 5–6 with the store
		// checkbox beside it, proxy 7–8 with the port panel beside it, options 9–10, report label
		// 11 and the table from 12.
		int row = 0;
		// WebDAV
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets.right = 5;
		c.insets.bottom = 2;
		JLabel fieldLabel = new JLabel(
			getString("SynchronizeServerDialog.url"));
		row++;
		c.gridy = row;
		c.insets.bottom = 2;
		pane.add(fieldLabel, c);
		// url
		urlField = new JTextField(ApplicationConfig.getProperty("WebDAV.LastVisitedMRU"));
		// weightx 1 stays set for all later components, so their columns share extra width; the
		// URL spans two columns.
		c.weightx = 1;
		c.gridwidth = 2;
		row++;
		c.gridy = row;
		c.insets.bottom = 10;
		pane.add(urlField, c);
		// username and password
		fieldLabel = new JLabel(getString("SynchronizeServerDialog.username"));
		row++;
		c.gridy = row;
		// Back to one column, so the store-password checkbox and the port panel fit in column 1.
		c.gridwidth = 1;
		c.insets.bottom = 2;
		pane.add(fieldLabel, c);
		usernameField =
			new JTextField(ApplicationConfig.getProperty("WebDAV.Username"));
		row++;
		c.gridy = row;
		c.insets.bottom = 10;
		pane.add(usernameField, c);
		fieldLabel = new JLabel(getString("SynchronizeServerDialog.password"));
		row++;
		c.gridy = row;
		c.insets.bottom = 2;
		pane.add(fieldLabel, c);
		passwordField =
			new JPasswordField(ApplicationConfig.getProperty("WebDAV.Password"));
		row++;
		c.gridy = row;
		c.insets.bottom = 10;
		pane.add(passwordField, c);
		storePasswordCheckBox =
			new JCheckBox(getString("SynchronizeServerDialog.storePassword"));
		char[] password = passwordField.getPassword();
		// Selected only when a non-empty password was loaded from the configuration.
		storePasswordCheckBox.setSelected(password != null
			&& password.length > 0);
		c.gridx++;
		pane.add(storePasswordCheckBox, c);
		// proxy
		fieldLabel = new JLabel(getString("SynchronizeServerDialog.proxy"));
		c.gridx = 0;
		row++;
		c.gridy = row;
		c.insets.bottom = 2;
		pane.add(fieldLabel, c);
		proxyAddressField =
			new JTextField(ApplicationConfig.getProperty("WebDAV.ProxyAddress"));
		row++;
		c.gridy = row;
		c.insets.bottom = 10;
		pane.add(proxyAddressField, c);
		// proxy port
		JPanel proxyPortPanel = new JPanel(new GridBagLayout());
		c.gridx++;
		pane.add(proxyPortPanel, c);
		{
			GridBagConstraints subConst = new GridBagConstraints();
			subConst.gridx = 0;
			subConst.gridy = 0;
			subConst.fill = GridBagConstraints.HORIZONTAL;
			subConst.insets.right = 5;
			proxyPortPanel.add(
				new JLabel(getString("SynchronizeServerDialog.proxyPort")),
				subConst);
			// Five columns wide; it takes the stored port string as is, and the text is only
			// parsed when an update runs.
			proxyPortField = new JTextField(5);
			proxyPortField.setText(ApplicationConfig.getProperty("WebDAV.ProxyPort"));
			subConst.gridx++;
			proxyPortPanel.add(proxyPortField, subConst);
		}
		// texture
		fieldLabel = new JLabel(getString("SynchronizeServerDialog.options"));
		c.gridx = 0;
		row++;
		c.gridy = row;
		c.insets.bottom = 2;
		pane.add(fieldLabel, c);
		updateTexturesCheckBox =
			new JCheckBox(getString("SynchronizeServerDialog.updateTextures"));
		updateTexturesCheckBox.setSelected(lastUpdateTextures);
		row++;
		c.gridy = row;
		c.insets.bottom = 10;
		pane.add(updateTexturesCheckBox, c);
		// "update status report"
		JLabel reportLabel =
			new JLabel(getString("SynchronizeServerDialog.report"));
		c.insets.bottom = 2;
		c.gridx = 0;
		row++;
		c.gridy = row;
		pane.add(reportLabel, c);
		// report table for displaying warnings
		reportModel = new ReportModel();
		reportController = new MessageTable(reportModel);
		reportController.packColumns();
		// to have more space for warnings
		JTable warningTable = reportController.table;
		warningTable
			.getColumnModel()
			.getColumn(1)
			.setPreferredWidth(400);
		JScrollPane tableScroller = new JScrollPane(warningTable);
		// The viewport takes the table background, so the empty space below the rows matches the
		// table.
		tableScroller.getViewport().setBackground(warningTable.getBackground());
		c.gridx = 0;
		row++;
		c.gridy = row;
		c.gridwidth = 3;
		// The table spans three columns and rows 12 to 21, and fills both ways.
		c.gridheight = 10;
		c.fill = GridBagConstraints.BOTH;
		c.insets.top = 0;
		pane.add(tableScroller, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		// Column 4 puts the start button to the right of the table at row 12, beside its top. The
		// glue at row 13 with weighty 1 takes the spare height and keeps the button up there.
		c.gridx = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		// Resets all four margins at once: 20 pixels to the left of the button, 2 below it.
		c.insets = new Insets(0, 20, 2, 0);
		// start button
		startUpdateButton =
			new JButton(getString("SynchronizeServerDialog.startUpdate.text"));
		startUpdateButton.addActionListener(startUpdateAction);
		c.gridy = 12;
		pane.add(startUpdateButton, c);
		// filler
		c.gridy++;
		c.weighty = 1;
		pane.add(Box.createVerticalGlue(), c);
		return pane;
	}

	@Override
	public final JComponent createButtonPanel() {
		// A single-cell grid holding only the close button.
		JPanel pane = new JPanel(new GridLayout(1, 1, 5, 5));
		closeButton = new JButton(getString("SynchronizeServerDialog.close.text"));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(final ActionEvent e) {
				close();
			}
		});
		pane.add(closeButton);
		// Enter triggers close, which also saves the form values.
		getRootPane().setDefaultButton(closeButton);
		return pane;
	}

	/** @see esign.BaseDialog2#close() */
	@Override
	public void close() {
		// url
		ApplicationConfig.setProperty("WebDAV.LastVisitedMRU", urlField.getText());
		// username and password
		ApplicationConfig.setProperty("WebDAV.Username", usernameField.getText());
		// Stores the password text when the checkbox is selected; otherwise it overwrites any
		// stored password with an empty string.
		ApplicationConfig.setProperty("WebDAV.Password",
			storePasswordCheckBox.isSelected() ? new String(passwordField
				.getPassword()) : "");
		// proxy
		ApplicationConfig.setProperty("WebDAV.ProxyAddress", proxyAddressField.getText());
		ApplicationConfig.setProperty("WebDAV.ProxyPort", proxyPortField.getText());
		// update textures
		lastUpdateTextures = updateTexturesCheckBox.isSelected();
		// done
		startUpdateButton.removeActionListener(startUpdateAction);
		super.close();
	}

	public final void updateStartButtonState() {
		String urlValue = urlField.getText();
		boolean startEnabled = (urlValue != null || !urlValue.equals(""))
			? true : false;
		startUpdateButton.setEnabled(startEnabled);
	}

	/**
	 * Writes currency and tax into the web configuration file.
	 */
	public static void saveConfiguration() {
		// A separate configuration initialized as ps-config; its keys are written with the
		// spelling shown and saved to ps_web-config.xml, which updateFiles index 2 uploads.
		ApplicationConfig postSaver = new ApplicationConfig();
		// implicitly save currency and vat
		postSaver.init("ps-config");
		postSaver.setPropertyM("money-configuaration.currency", ApplicationConfig.instance
			.getCurrency());
		// Only prints a stack trace as a notice; nothing is thrown and the tax value is still
		// written below.
		new RuntimeException(
			"VAT is not used anymore, use the TaxCalculator instead")
			.printStackTrace();
		// Tax comes from the VAT property of the application config, reached by casting
		// DefaultAssortmentApp.instance to AssortmentManager.
		postSaver.setPropertyM("money-configuaration.tax", ((AssortmentManager)DefaultAssortmentApp.instance).config
			.getPropertyM("VAT"));
		postSaver.save("ps_web-config.xml", false);
	}

	/**
	 * Returns the number of errors found, while error messages will be appended
	 * to the given report.
	 * 
	 * @param resources
	 *            the resources for the error message
	 * @param target
	 *            the report receiving the errors
	 */
	public static int checkInvalidItems(MessageResources resources,
			Report target) {
		CatalogManager catalogModel = new CatalogManager();
		InteriorManager modelConfig = new InteriorManager();
		try {
			catalogModel.load(AppFolders.resolvePath(
				35, "catalog.xml.gz"));
			boolean modelsLoaded = modelConfig.load();
			// Names are applied only when the interior models loaded.
			if (modelsLoaded) {
				AssortmentManager app = (AssortmentManager) DefaultAssortmentApp.instance;
				LocaleProperties props = app.config.getResourceBundle();
				modelConfig.applyNames(props);
				modelConfig.applyPatternNames(props, catalogModel.productTree);
			}
		} catch (Exception e) {
			// A load exception is recorded in target, and the missing-item check below still runs
			// on whatever was loaded.
			target.addException(e);
		}
		List invalid =
			modelConfig.listMissingItems(catalogModel.productTree);
		// Adds one summary message with the count, not one per item; three missing items add one
		// message with 3 and return 3.
		if (invalid.size() > 0) {
			target.addMessage(resources.getMessage(
				"SynchronizeServerDialog.error.invalid_items",
				new Integer(invalid.size())));
		}
		return invalid.size();
	}

	/**
	 * For the maximum progress value of the progress monitor.
	 * 
	 * @return the number of files to transfer
	 */
	public final int countUpdateItems() {
		// count each file of each directory individually
		int result = 0;
		// Example: with textures unchecked and three files below gallery, the total is 3 plus four
		// single entries, giving 7; a single entry that does not exist still counts as one.
		for (int i = 0; i < updateFiles.length; i++) {
			// number 0 is assumed to be textures
			if (i != 0 || updateTexturesCheckBox.isSelected()) {
				if (updateFiles[i].isDirectory()) {
					result += countFilesIn(updateFiles[i]);
				} else {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Recursive counting.
	 * 
	 * @param dir
	 *            the directory to count
	 * @return the number of files below the directory
	 */
	public final long countFilesIn(final File dir) {
		long result = 0;
		// listFiles gives null when dir is not a readable directory, and that counts as zero.
		final File[] files = dir.listFiles();
		if (files == null) {
			return result;
		}
		for (int i = 0; i < files.length; i++) {
			final File next = files[i];
			// Only plain entries are counted, and directories are descended into; a.x3d plus
			// sub/b.png gives 2.
			if (next.isDirectory()) {
				result += countFilesIn(next);
			} else {
				result++;
			}
		}
		return result;
	}
}
