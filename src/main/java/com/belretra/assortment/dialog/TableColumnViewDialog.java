/*
 * Shows a modal dialog that lists every column of the application's focused table, each with a
 * visibility checkbox, and applies the changes when OK is pressed. createColumnModel records the
 * focused table and whether any of its columns has been moved. The restore button and the OK
 * handler then both work on that recorded table. All visibility changes from one OK press are
 * grouped into a single undoable edit.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.component.DefaultAssortmentTable;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.AssortmentTableModel;

import esign.BaseDialog2;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.undo.StateEdit;

/**
 * Dialog for swithching visibility of table columns.
 */
public class TableColumnViewDialog extends BaseDialog2 implements ActionListener, AssortmentConstants {
	private JButton okButton;

	private JButton cancelButton;

	private JButton restoreDefaultsButton;

	private JTable columnTable;

	/**
	 * True when at least one model column sits at a different view position; it decides whether
	 * the restore button starts enabled.
	 */
	private boolean columnsReordered;

	/**
	 * Taken from the focused table when the model is built, so later actions use that table even
	 * if focus moves elsewhere.
	 */
	private AbstractAssortmentTable table;

	public TableColumnViewDialog(Frame frame) {
		super(frame, true);
		setup();
		createContents();
		// table is assigned in createColumnModel, so that must already have run at this point.
		Object[] argument = new Object[]{table.getName()};
		setTitle(MessageFormat.format(getString("TableColumnViewDialog.title"), argument));
		pack();
		setLocationRelativeTo(frame);
	}

	/** @see esign.BaseDialog2#setup() */
	@Override
	public final void setup() {
		setHeader(getString("TableColumnViewDialog.header.text"),
			getString("TableColumnViewDialog.header.description"), getIcon(
				getString("TableColumnViewDialog.header.icon")), 80);
	}

	/** @see esign.BaseDialog2#createContentPanel() */
	@Override
	public final JComponent createContentPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets.bottom = 6;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		TableModel model = createColumnModel();
		columnTable = new JTable(model);
		columnTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		columnTable.getColumnModel().getColumn(1).setPreferredWidth(80);
		JScrollPane pane = new JScrollPane(columnTable);
		pane.setPreferredSize(new Dimension(250, 250));
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panel.add(pane, c);
		restoreDefaultsButton =
			new JButton(getString("TableColumnViewDialog.restoreTableDefaults"));
		// createColumnModel ran a few lines above, so columnsReordered already holds the current
		// table's state.
		restoreDefaultsButton.setEnabled(columnsReordered);
		restoreDefaultsButton.addActionListener(this);
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		// The button is added only for DefaultAssortmentTable because its handler casts table to
		// that type.
		if (table instanceof DefaultAssortmentTable) {
			panel.add(restoreDefaultsButton, c);
		}
		return panel;
	}

	/**
	 * @return a model listing each column of the focused table with its visibility
	 */
	private TableModel createColumnModel() {
		String[] columns = {
			getString("TableColumnViewDialog.tableheader.column"),
			getString("TableColumnViewDialog.tableheader.visible"), };
		table = DefaultAssortmentApp.instance.focusedTable;
		AssortmentTableModel focusedModel = table.getAssortmentModel();
		int colCount = focusedModel.getColumnCount();
		TableModel model = new DefaultTableModel(columns, colCount) {
			@Override
			public final Class getColumnClass(int col) {
				// The class is taken from row 0, giving String for names and Boolean for
				// visibility, so JTable shows the second column as checkboxes.
				return getValueAt(0, col).getClass();
			}
		};
		columnsReordered = false;
		for (int i = 0; i < colCount; i++) {
			int row = i;
			AssortmentTableColumn column = focusedModel.getTableColumn(i);
			model.setValueAt(column.name, row, 0);
			// A column is shown as visible when its width is above zero; a width of 0 gives an
			// unchecked box.
			model.setValueAt(new Boolean(column.getWidth() > 0), row, 1);
			// check restore defaults button status
			int convertedIndex = table.convertColumnIndexToView(i);
			if (convertedIndex != i) {
				columnsReordered = true;
			}
		}
		return model;
	}

	/** @see esign.BaseDialog2#createButtonPanel() */
	@Override
	public final JComponent createButtonPanel() {
		JPanel pane = new JPanel(new GridLayout(1, 2, 5, 5));
		okButton = new JButton(getString("OK"));
		okButton.addActionListener(this);
		pane.add(okButton);
		cancelButton = new JButton(getString("CANCEL"));
		cancelButton.addActionListener(this);
		pane.add(cancelButton);
		return pane;
	}

	/** @see esign.BaseDialog2#close() */
	@Override
	public void close() {
		okButton.removeActionListener(this);
		cancelButton.removeActionListener(this);
		super.close();
	}

	/**
	 * only called once on ok button
	 * 
	 * @return whether the dialog may be closed
	 */
	private boolean applyColumnVisibility() {
		DefaultAssortmentApp app = DefaultAssortmentApp.instance;
		TableModel model = columnTable.getModel();
		AssortmentTableModel focusedModel = table.getAssortmentModel();
		boolean edited = false;
		// Row i was built from model column i, so rows and columns match by index.
		for (int i = 0; i < model.getRowCount(); i++) {
			boolean newValue = ((Boolean) model.getValueAt(i, 1)).booleanValue();
			AssortmentTableColumn column = focusedModel.getTableColumn(i);
			// set value if changed
			if (newValue != column.visible) {
				// beginEdit runs only on the first change, so every toggle becomes one undo step;
				// with no changes no edit is opened.
				if (!edited) {
					app.undoManager.beginEdit();
					// start edit
				}
				// StateEdit stores the column's state now, and end() stores it again after the
				// change, so undo can switch between the two.
				StateEdit edit = new StateEdit(column);
				column.visible = newValue;
				edit.end();
				app.undoManager.postEdit(edit);
				edited = true;
			}
		}
		// undo/redo support
		if (edited) {
			// Closes the compound edit under a readable label, then refreshes the table so the new
			// visibility is shown.
			app.undoManager.endEdit(Utilities
				.getString("TableColumnViewDialog.undo.text"));
			focusedModel.fireTableDataChanged();
		}
		// Always returns true, so OK always closes the dialog.
		return true;
	}

	/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == okButton) {
			if (applyColumnVisibility()) {
				close();
			}
		} else if (source == cancelButton) {
			close();
		} else if (source == restoreDefaultsButton) {
			((DefaultAssortmentTable) table).resetColumnOrder();
			// After the reset the columns are back in default order, so the button has nothing
			// more to do until the dialog is opened again.
			restoreDefaultsButton.setEnabled(false);
		}
	}
}
