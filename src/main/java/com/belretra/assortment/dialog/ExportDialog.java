package com.belretra.assortment.dialog;

import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.csv.CsvConstants;
import com.belretra.assortment.csv.CsvExportWriter;
import com.belretra.assortment.datanorm.DatanormConstants;
import com.belretra.assortment.datanorm.DatanormFileFilter;
import com.belretra.assortment.datanorm.DatanormParquetExportWriter;
import com.belretra.assortment.eda.AbstractEdaExportWriter;
import com.belretra.assortment.eda.EdaExportWriter;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.FileExtensionFilter;

import esign.SaveFileChooser;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * A dialog for selecting export options for the assortment.
 */
public class ExportDialog extends JDialog
		implements ActionListener, AssortmentConstants, DatanormConstants, CsvConstants
{
	/** Radio button for the source to export: the whole assortment. */
	private JRadioButton sourceAssortmentButton;

	/** Radio button for the source to export: an assortment table. */
	private JRadioButton sourceTableButton;

	/** Combo box for selecting the table to export. */
	private JComboBox tableComboBox;

	/** Radio button to choose the extent "complete" for the export. */
	private JRadioButton completeExtentButton;

	/** Radio button to choose the extent "price data" for the export. */
	private JRadioButton priceDataButton;

	/** Radio button to export all data. */
	private JRadioButton unfilteredButton;

	/** Radio button to export only changed data. */
	private JRadioButton changedButton;

	/** A button to cancel the operation. */
	private JButton cancelButton;

	/** A button to start the export. */
	private JButton exportButton;

	/** A button opening the export properties dialog. */
	private JButton exportPropertiesButton;

	/**
	 * Creates a new dialog for selecting an export file and format.
	 *
	 * @param owner		the owning frame of this dialog
	 * @exception HeadlessException thrown if the operating system
	 * 		doesn't support a graphics display
	 */
	public ExportDialog(Frame owner)
			throws HeadlessException
	{
		super(owner, true);

		setup();
		initLayout();
		pack();

		setResizable(false);
		setLocationRelativeTo(owner);
	}

	/**
	 * Setup the properties of this dialog.
	 */
	public final void setup()
	{
		setTitle(getString("ExportDialog.title"));
	}

	/**
	 * Initialize the layout of this dialog window.
	 */
	public final void initLayout()
	{
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// build the options panel
		JComponent options = createOptionsPanel();
		setupDefaults(options);

		// assemble all panel components to the content pane
		JComponent buttons = createButtonPanel();
		getContentPane().add(options, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Creates the panel for managing the export options, i.e. the source,
	 * the extent and the filter for the export.
	 *
	 * @return	panel with the options for the export
	 */
	public final JComponent createOptionsPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// create data source components
		{
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = 1;
			gbc.insets.bottom = 0;
			gbc.insets.right = 3;
			JLabel sourceLabel =	// @res
					new JLabel(getString("ExportDialog.source.label"));
			panel.add(sourceLabel, gbc);

			ButtonGroup sourceGroup = new ButtonGroup();
			sourceAssortmentButton = new JRadioButton();
			sourceAssortmentButton.addActionListener(this);
			configureButton(sourceAssortmentButton, ".source.assortment");
			sourceGroup.add(sourceAssortmentButton);
			gbc.gridx++;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(sourceAssortmentButton, gbc);

			sourceTableButton = new JRadioButton();
			sourceTableButton.addActionListener(this);
			configureButton(sourceTableButton, ".source.table");
			sourceGroup.add(sourceTableButton);
			gbc.gridy++;
			gbc.gridwidth = 1;
			panel.add(sourceTableButton, gbc);

			tableComboBox = new JComboBox();
			gbc.gridx++;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(tableComboBox, gbc);
		}

		// create extent components
		{
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 1;
			JLabel extentLabel =	// @res
					new JLabel(getString("ExportDialog.extent.label"));
			panel.add(extentLabel, gbc);

			ButtonGroup extentGroup = new ButtonGroup();
			completeExtentButton = new JRadioButton();
			configureButton(completeExtentButton, ".extent.complete");
			extentGroup.add(completeExtentButton);
			gbc.gridx = 1;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(completeExtentButton, gbc);

			priceDataButton = new JRadioButton();
			configureButton(priceDataButton, ".extent.pricedata");
			extentGroup.add(priceDataButton);
			gbc.gridy++;
			panel.add(priceDataButton, gbc);
		}

		// create filter components
		{
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 1;
			JLabel filterLabel =	// @res
					new JLabel(getString("ExportDialog.filter.label"));
			panel.add(filterLabel, gbc);

			ButtonGroup filterGroup = new ButtonGroup();
			unfilteredButton = new JRadioButton();
			configureButton(unfilteredButton, ".filter.unfiltered");
			filterGroup.add(unfilteredButton);
			gbc.gridx = 1;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(unfilteredButton, gbc);

			changedButton = new JRadioButton();
			configureButton(changedButton, ".filter.changed");
			filterGroup.add(changedButton);
			gbc.gridy++;
			panel.add(changedButton, gbc);
		}

		return panel;
	}

	/**
	 * Sets the default selections of the options of this dialog and
	 * fills the table combo box.
	 *
	 * @param	mainPanel	the panel containing all the options components
	 */
	public final void setupDefaults(JComponent mainPanel)
	{
		// set a border for the panel
		mainPanel.setBorder(new EmptyBorder(10, 30, 10, 30));

		// setup default selections for the source
		sourceAssortmentButton.setSelected(true);

		// setup default selections for the extent
		completeExtentButton.setSelected(true);

		// setup default selections for the filter
		unfilteredButton.setSelected(true);

		// fill the table combo box with the tables that are not hidden
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		AbstractAssortmentTable tables[] = app.getTables();
		for (int t = 0; t < tables.length; t++)
		{
			if (!app.isTabHidden(tables[t].getTableId()))
				tableComboBox.addItem(tables[t].getName());
		}
		tableComboBox.setEnabled(false);
	}

	/**
	 * Creates the lower panel containing the buttons.
	 *
	 * @return	panel with the buttons for this dialog
	 */
	public final JComponent createButtonPanel()
	{
		// create button panel
		JPanel buttonContainer = new JPanel(new BorderLayout());
		buttonContainer.setBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10));

		exportPropertiesButton = new JButton();
		configureButton(exportPropertiesButton, ".exportProperties");
		exportPropertiesButton.addActionListener(this);
		buttonContainer.add(exportPropertiesButton, BorderLayout.WEST);

		JPanel buttons = new JPanel(new GridBagLayout());
		buttonContainer.add(buttons, BorderLayout.EAST);
		GridBagConstraints gbc = new GridBagConstraints();

		// create a export button
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.right = 0;
		gbc.insets.left = 20;

		exportButton = new JButton();
		configureButton(exportButton, ".export");
		exportButton.addActionListener(this);
		buttons.add(exportButton, gbc);

		// create a cancel button
		cancelButton = new JButton(getString("CANCEL"));
		cancelButton.addActionListener(this);
		gbc.gridx++;
		gbc.insets.left = 5;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		buttons.add(cancelButton, gbc);

		return buttonContainer;
	}

	/**
	 * Invoked when an action occurs, i.e. when the button is clicked.
	 *
	 * @param event 	the action occurred
	 */
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (source == exportButton)
		{
			Vector messages = new Vector(100, 100);
			if (exportToFile(messages))
				setVisible(false);
			dispose();
			
            if (messages.size() > 0) {
    	        new ErrorPanel(
    	        		DefaultAssortmentApp.instance.frame,
    	        		messages,
    	        		getString("ExportDialog.warningsOccurs")); // @res
            }
		}
		else if (source == cancelButton)
		{
			setVisible(false);
			dispose();
		}
		else if (source == exportPropertiesButton)
		{
			ExportPropertiesDialog dialog = new ExportPropertiesDialog(this);
			dialog.show();
		}
		else if (source == sourceAssortmentButton)
		{
			tableComboBox.setEnabled(false);
		}
		else if (source == sourceTableButton)
		{
			tableComboBox.setEnabled(true);
		}
	}

	/**
	 * Exports the current assortment to the file specified in the "save as"
	 * dialog shown by calling this method.
	 *
	 * @return      <code>true</code> if the assortment was saved,
	 *              <code>false</code> if it wasn't (if the user canceled
	 *              the dialog, an error occurred or the EDA export
	 *              produced warnings)
	 */
	private boolean exportToFile(Vector messages)
	{
		boolean saved = true;

		// determine the initial directory for the "save as" dialog:
		// either the last visited import/export file's directory or,
		// if there is none and the application folders aren't
		// initialized, the application directory
		String initialDirectory =
				ApplicationConfig.getProperty("LastVisitedMRU.ImportExport");
		if (initialDirectory != null)
		{
			File f = new File(initialDirectory);
			if (!f.exists())
				initialDirectory = null;
		}

		if (initialDirectory == null
				&& !AppFolders.isInitialized())
		{
			// use the code base (i.e. application directory)
			initialDirectory = ApplicationConfig.instance.getCodeBase().getFile();
		}

		// display a navigation dialog for saving the file
		SaveFileChooser chooser = new SaveFileChooser(initialDirectory);
		
		chooser.setDialogTitle(getString("ExportDialog.title"));
		chooser.setAcceptAllFileFilterUsed(false);

		FileExtensionFilter edaFilter = null;
		if (sourceAssortmentButton.isSelected()) {
			edaFilter = new FileExtensionFilter(
					"eda", getString("ExportDialog.edaFiles")); //$NON-NLS-1$	// @res
			chooser.addChoosableFileFilter(edaFilter);
		}
		
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		FileExtensionFilter csvFilter = null;
		AbstractAssortmentTable csvTable = null;
		if (sourceTableButton.isSelected()) {
			String tableName = tableComboBox.getSelectedItem().toString();
			AbstractAssortmentTable tables[] = app.getTables();
			for (int t = 0; t < tables.length; t++) {
				if (tableName.equals(tables[t].getName())) {
					csvTable = tables[t];
					break;
				}
			}
			csvFilter = new FileExtensionFilter(
					"csv", getString("ExportDialog.csvFiles")); //$NON-NLS-1$	// @res
			chooser.addChoosableFileFilter(csvFilter);
		}

		DatanormFileFilter datanormFilter = null;
		DatanormFileFilter datpreisFilter = null;
		if (priceDataButton.isSelected()) {
			datpreisFilter = new DatanormFileFilter("Datpreis");
			chooser.addChoosableFileFilter(datpreisFilter);
		} else {
			datanormFilter = new DatanormFileFilter("Datanorm");
			chooser.addChoosableFileFilter(datanormFilter);
		}

		FileExtensionFilter fileFilter = edaFilter != null ? edaFilter : csvFilter;
		chooser.setFileFilter(fileFilter);

		File file = null;

		int returnVal = chooser.showSaveDialog(DefaultAssortmentApp.instance.frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedSaveFile();
		}

		if (file != null)
		{
			// store the new import/export directory
			ApplicationConfig.setProperty(
					"LastVisitedMRU.ImportExport", file.getParent()); //$NON-NLS-1$

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				if (chooser.getFileFilter().equals(edaFilter))
				{
					EdaExportWriter writer = new EdaExportWriter();
					writer.export(unfilteredButton.isSelected(),
							completeExtentButton.isSelected(), out);
					messages.addAll(((AbstractEdaExportWriter) writer).messages);
					out.close();
					saved = messages.size() == 0;
					if (!saved) {
						file.delete();
					}
				} else if (chooser.getFileFilter().equals(datanormFilter)) {
					DatanormParquetExportWriter writer = new DatanormParquetExportWriter();
					if (csvTable == null) {
						writer.writeAllNewItems(changedButton.isSelected(), out);
					} else {
						writer.writeNewItems(csvTable, changedButton.isSelected(), out);
					}
					messages.addAll(writer.messages);
					out.close();
				} else if (chooser.getFileFilter().equals(datpreisFilter)) {
					DatanormParquetExportWriter writer = new DatanormParquetExportWriter();
					if (csvTable == null) {
						writer.writeAllPriceChanges(changedButton.isSelected(), out);
					} else {
						writer.writePriceChanges(csvTable, changedButton.isSelected(), out);
					}
					messages.addAll(writer.messages);
					out.close();
				} else if (chooser.getFileFilter().equals(csvFilter)) {
					CsvExportWriter writer = new CsvExportWriter();
					writer.writeTable(csvTable,
							unfilteredButton.isSelected(), completeExtentButton.isSelected(), out);
					out.close();
				}
			} catch (IOException eIO) {
				saved = false;
				try {
					if (out != null)
						out.close();
				} catch (IOException eIOClose) {
				}
				JOptionPane.showMessageDialog(this,
						eIO.getLocalizedMessage(),
						Utilities.getString("ERROR"),
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			saved = false;
		}

		return saved;
	}

	/**
	 * Configures the text and mnemonic of an <code>AbstractButton</code>.
	 */
	private void configureButton(AbstractButton button, String key)
	{
		String prefix = "ExportDialog";	// @res
		String text = getString(prefix + key + ".text");	// @res
		button.setText(text);

		// set mnemonic
		String mnemonic = getString(prefix + key + ".mnemonic");	// @res
		if (mnemonic != null && mnemonic.length() > 0)
			button.setMnemonic(mnemonic.charAt(0));
	}

	/**
	 * Returns the string resource for the given key.
	 *
	 * @param	resId	the key to the value of the string resource to look up
	 * @return	the string resource looked up from the bundle
	 */
	private static String getString(String resId)
	{
		return Utilities.getString(resId);
	}
}
