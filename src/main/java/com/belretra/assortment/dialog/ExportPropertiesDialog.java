package com.belretra.assortment.dialog;

import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.csv.CsvPropertiesControl;
import com.belretra.assortment.datanorm.DatanormPropertiesControl;
import com.belretra.assortment.model.Assortment;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.AssortmentTableModel;

import esign.BaseDialog2;
import esign.UndoHistory;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;

/**
 * Dialog to choose export options for an assortment data export.
 */
public class ExportPropertiesDialog extends BaseDialog2
		implements ActionListener, AssortmentConstants, StateEditable
{
	/** The tabbed pane containing the export format tabs. */
	private JTabbedPane tabbedPane;

	/** A button for accepting the dialog. */
	private JButton okButton;

	/** A button for cancelling the dialog. */
	private JButton cancelButton;

	/** Check box that enables or disables the dependent check box. */
	private JCheckBox optionCheckBox;

	/** Check box depending on the option check box. */
	private JCheckBox dependentCheckBox;
	
	/** The layout control for the CSV properties. */
	private CsvPropertiesControl csvControl;

	/** The layout control for the Datanorm properties. */
	private DatanormPropertiesControl datanormControl;

	/**
	 * Creates a new dialog for changing the export properties.
	 *
	 * @param parent	<code>Frame</code> from which the dialog is displayed 
	 */
	public ExportPropertiesDialog(JFrame parent)
	{
		super(parent, true);

		Dimension size = new Dimension(380, 340);

		// setup dialog with header, buttons and general properties
		initWindow(parent);
	}

	/**
	 * Creates a new dialog for changing the export properties.
	 *
	 * @param parent	<code>Dialog</code> from which the dialog is displayed 
	 */
	public ExportPropertiesDialog(JDialog parent)
	{
		super(parent, true);

		Dimension size = new Dimension(380, 340);

		// setup dialog with header, buttons and general properties
		initWindow(parent);
	}

	/**
	 * Setup the dialog with header and buttons. The dialog is
	 * centered on the parent component.
	 *
	 * @param parent	parent component for determining the center position
	 */
	public final void initWindow(Window parent)
	{
		// set the title of the dialog
		setTitle(getString("ExportPropertiesDialog.title"));

		// setup dialog with specific values
		setup();

		// setup the dialog (header and buttons)
		buildDialog();

		pack();
		setLocationRelativeTo(parent);
	}

	/** 
	 * Initializes the header with data specified from properties,
	 * used for this dialog.
	 */
	@Override
	public final void setup()
	{
		String headerText =	// @res
				getString("ExportPropertiesDialog.header.text");
		String headerDescription =	// @res
				getString("ExportPropertiesDialog.header.description");

		setHeader(
				headerText,
				headerDescription,
				loadIcon(getString("ExportPropertiesDialog.header.icon")),
				80);
	}

	/**
	 * Returns the component to be used as the content of this
	 * dialog. This component consists of a tabbed pane with the
	 * CSV and the Datanorm export properties.
	 *
	 * @return	the component for display as the content
	 */
	@Override
	public final JComponent createContent()
	{
		// setup the tabbed pane with the export format sub dialog panels
		tabbedPane = new JTabbedPane();

		// build the CSV format panel
		csvControl = new CsvPropertiesControl();
		JPanel csvPanel = csvControl.createPanel();
		String tabTitle = Utilities.getString(
				"ExportPropertiesDialog.tabCsv.label"); //$NON-NLS-1$	// @res
		tabbedPane.addTab(tabTitle, csvPanel);

		// build the Datanorm format panel (Datanorm and Datpreis)
		datanormControl = new DatanormPropertiesControl();
		JPanel datanormPanel = datanormControl.buildPanel();
		tabTitle = Utilities.getString(
				"ExportPropertiesDialog.tabDatanorm.label"); //$NON-NLS-1$	// @res
		tabbedPane.addTab(tabTitle, datanormPanel);
		
		return tabbedPane;
	}

	/**
	 * Returns the component that contains the buttons.
	 *
	 * @return	the component to be used an the button panel
	 */
	@Override
	public final JComponent createButtonPanel()
	{
		// setup panel for the buttons ("Ok" and "Cancel")
		JPanel buttons = new JPanel(new GridLayout(1, 2, 5, 5));

		// insert a button to accept the properties
		okButton = new JButton(getString("OK"));
		okButton.addActionListener(this);
		buttons.add(okButton);

		// insert a button to cancel the properties dialog
		cancelButton = new JButton(getString("CANCEL"));
		cancelButton.addActionListener(this);
		buttons.add(cancelButton);

		return buttons;
	}

	/**
	 * Cleans up this dialog and removes the added action listeners
	 * for the okButton and cancelButton, than the superclass'
	 * super.close() method is called for closing this window.
	 */
	@Override
	public void close()
	{
		okButton.removeActionListener(this);
		cancelButton.removeActionListener(this);

		super.close();
	}

	/**
	 * Invoked when an action occurs, i.e. on clicking the buttons.
	 *
	 * @param evt 	the action performed.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		if (source == okButton)
		{
			if (applySettings())
				close();
		}
		else if (source == cancelButton)
		{
			close();
		}
		else if (source == optionCheckBox)
		{
			dependentCheckBox.setEnabled(optionCheckBox.isSelected());
		}
	}

	private boolean applySettings()
	{
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		UndoHistory undoManager = app.undoManager;

		String message = csvControl.validateInput();
		if (message != null)
		{
			tabbedPane.setSelectedIndex(0);
			JOptionPane.showMessageDialog(app.frame,
					message,
					Utilities.getString("WARNING"),	//$NON-NLS-1$
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		undoManager.beginEdit();
		StateEdit edit = new StateEdit(this);

		// apply edits to the CSV properties
		csvControl.applySettings();

		// apply edits from the Datanorm properties
		datanormControl.applyEdits();

		edit.end();
		undoManager.postEdit(edit);
		undoManager.endEdit(Utilities.getString(
				"ExportPropertiesDialog.undo.text")); //$NON-NLS-1$

		return true;
	}

	// -------------------------------------------------------------------
	// StateEditable interface
	// -------------------------------------------------------------------

	/**
	 * Restores the export properties from the given State object by
	 * setting them to the values from the State object.
	 *
	 * @param	state	the State to match the state of this dialog
	 */
	public void restoreState(Hashtable state)
	{
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		Assortment assortment = app.assortment;
		AbstractAssortmentTable tables[] = app.getTables();

		// first, restore the properties inherently assigned to the data model
		
		// restore export textures property
		if (state.containsKey("bindTextures")) //$NON-NLS-1$
			assortment.bindTextures = ((Boolean) state.get("bindTextures")).booleanValue(); //$NON-NLS-1$
		if (state.containsKey("withTextures")) //$NON-NLS-1$
			assortment.withTextures = ((Boolean) state.get("withTextures")).booleanValue(); //$NON-NLS-1$

		// restore columnwise attribute property
		for (int t = 0; t < tables.length; t++)
		{
			TableColumnModel tcm = tables[t].getColumnModel();
			AssortmentTableModel tableModel = tables[t].getAssortmentModel();
			for (int c = 0; c < tcm.getColumnCount(); c++)
			{
				String column_id = (String) tcm.getColumn(c).getIdentifier();
				String key = tables[t].getName()
						+ '.' + column_id + ".releasedForTrader"; //$NON-NLS-1$
				if (state.containsKey(key))
				{
					int    mc = tableModel.getColumnIndex(column_id);
					boolean value = ((Boolean) state.get(key)).booleanValue();
					tableModel.setReleasedForTrader(value, mc);
				}
			}
		}

		// then, restore the properties maintained in the sub panels
		CsvPropertiesControl.restoreState(state);
		DatanormPropertiesControl.restoreState(state);
	}

	/**
	 * Stores the export properties for a State object, used for
	 * undo/redo operations on the state of this dialog.
	 *
	 * @param	state	the State to match the state of this dialog
	 */
	public void storeState(Hashtable state)
	{
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		Assortment assortment = app.assortment;
		AbstractAssortmentTable tables[] = app.getTables();

		// first, save the properties inherently assigned to the data model

		// save export textures property
		state.put("bindTextures",	//$NON-NLS-1$
				Boolean.valueOf(assortment.bindTextures));
		state.put("withTextures",	//$NON-NLS-1$
				Boolean.valueOf(assortment.withTextures));

		// save columnwise attribute property of the exportable columns
		for (int t = 0; t < tables.length; t++)
		{
			TableColumnModel tcm = tables[t].getColumnModel();
			AssortmentTableModel tableModel = tables[t].getAssortmentModel();
			for (int c = 0; c < tcm.getColumnCount(); c++)
			{
				AssortmentTableColumn column =
						(AssortmentTableColumn) tcm.getColumn(c);
				boolean optionally =  column.hasAttribute("export", "optionally");
				boolean required =  column.hasAttribute("export", "required");

				if (optionally || required)
				{
					String column_id = (String) column.getIdentifier();
					String key = tables[t].getName()
							+ '.' + column_id + ".releasedForTrader"; //$NON-NLS-1$
					int    mc = tableModel.getColumnIndex(column_id);
					state.put(key, Boolean.valueOf(tableModel.isReleasedForTrader(mc)));
				}
			}
		}

		// then, save the properties maintained in the sub panels
		CsvPropertiesControl.storeState(state);
		DatanormPropertiesControl.storeState(state);
	}
}
