/*
 * Swing dialog that lets the user choose up to three sort columns for the application's focused
 * table, each ascending or descending, and applies them to that table's TableSorter model. setup
 * must run before the content panel is built, because the combo boxes are filled from the column
 * model of the table it stores. The content panel makes three rows of a combo plus a radio pair,
 * fills the combos and then preselects the sorter's current keys. OK collects the non-blank rows
 * and passes them to the sorter, while Cancel closes without changing the model.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.TableSorter;

import esign.BaseDialog2;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.table.TableColumnModel;

/**
 * Dialog for specifying table sorting options.
 */
public class TableSortDialog extends BaseDialog2 implements ActionListener {
	private JButton okButton, cancelButton;
	private JComboBox[] columnCombos;
	private JRadioButton[] ascendingButtons, descendingButtons;

	/**
	 * Captured once in setup, so the dialog keeps sorting the table that was focused when it
	 * opened.
	 */
	private AbstractAssortmentTable table;

	public TableSortDialog(Frame parent) {
		super(parent);
		setup();
		buildDialog();
		setSize(528, 540);
		pack();
		setLocationRelativeTo(parent);
	}

	@Override
	public final void setup() {
		this.table = DefaultAssortmentApp.instance.focusedTable;

		Object[] messageArgs = new Object[] { table.getName() };
		setTitle(MessageFormat.format(getString("TableSortDialog.title"), messageArgs));

		setHeader(	MessageFormat.format(
							getString("TableSortDialog.header.text"), messageArgs),
							getString("TableSortDialog.header.description"), loadIcon(
							getString("TableSortDialog.header.icon")), 80);
	}

	@Override
	public final JComponent createContentPanel() {
		columnCombos = new JComboBox[3];
		ascendingButtons = new JRadioButton[3];
		descendingButtons = new JRadioButton[3];

		JPanel sortDefinitionsPanel = new JPanel(new GridBagLayout());
		for (int i = 0; i < 3; i++) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			// Each sort row spans three grid rows: the label, then the combo stretched over two
			// rows beside the ascending and descending buttons.
			c.gridy = i * 3;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The same constraints object is reused for every component in the row, so insets set
			// here carry over until they are reset below.
			c.insets.bottom = 6;
			c.insets.right = 3;

			JLabel filterLabel = new JLabel(getString("TableSortDialog.sorter"
					+ (i + 1) + ".label"));
			sortDefinitionsPanel.add(filterLabel, c);

			columnCombos[i] = new JComboBox();
			c.gridy += 1;
			c.gridheight = 2;
			c.anchor = GridBagConstraints.NORTH;
			sortDefinitionsPanel.add(columnCombos[i], c);

			// One group per row, so ascending and descending exclude each other only within that
			// row.
			ButtonGroup sortOrderButtonGroup = new ButtonGroup();

			ascendingButtons[i] = new JRadioButton(
					getString("TableSortDialog.ascending"));
			sortOrderButtonGroup.add(ascendingButtons[i]);
			c.gridx += 1;
			c.gridheight = 1;
			c.anchor = GridBagConstraints.CENTER;
			// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the button ends its grid
			// row.
			c.gridwidth = 0;
			c.insets.top = 0;
			c.insets.bottom = 0;
			sortDefinitionsPanel.add(ascendingButtons[i], c);

			descendingButtons[i] = new JRadioButton(
					getString("TableSortDialog.descending"));
			sortOrderButtonGroup.add(descendingButtons[i]);
			c.gridy += 1;
			// The larger bottom inset after the descending button separates one sort row from the
			// next.
			c.insets.bottom = 10;
			sortDefinitionsPanel.add(descendingButtons[i], c);

			// select ascending button
			ascendingButtons[i].setSelected(true);
		}

		// populate combo boxes
		populateComboBoxes();
		loadExistingSorters();

		return sortDefinitionsPanel;
	}

	private void populateComboBoxes() {
		// add the 'none' option to all combo boxes
		for (int i = 0; i < columnCombos.length; i++) {
			// The blank entry sits at index 0 and means "no sort" for that row, so each column's
			// combo index is its column-model index plus one.
			columnCombos[i].addItem("");
		}

		// populate them with table's columns
		Enumeration tableColumns = getTableColumnModel().getColumns();
		while (tableColumns.hasMoreElements()) {
			AssortmentTableColumn column = (AssortmentTableColumn) tableColumns
					.nextElement();

			for (int i = 0; i < columnCombos.length; i++) {
				columnCombos[i].addItem(column.name);
			}
		}
	}

	private void loadExistingSorters() {
		// populate sort fields from the current sorters
		TableSorter tableModel = (TableSorter) table.getModel();
		// Existing sort key i fills dialog row i; the +1 below skips the blank entry, so the
		// column at model index 1 selects combo index 2.
		for (int i = 0; i < tableModel.getSortingColumnCount(); i++) {
			if (tableModel.isAscending(i)) {
				ascendingButtons[i].setSelected(true);
			} else {
				descendingButtons[i].setSelected(true);
			}

			String columnName = tableModel.getSortingColumnName(i);
			columnCombos[i]
					.setSelectedIndex(getTableColumnModel().getColumnIndex(columnName)
							+ 1);
		}
	}

	@Override
	public final JComponent createButtonPanel() {
		JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));
		okButton = new JButton(getString("OK"));
		okButton.addActionListener(this);
		panel.add(okButton);

		cancelButton = new JButton(getString("CANCEL"));
		cancelButton.addActionListener(this);
		panel.add(cancelButton);

		// Making OK the root pane's default button lets Enter confirm the dialog.
		setOKButton(okButton);
		getRootPane().setDefaultButton(okButton);
		return panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();

		if (source == okButton) {
			// count number of active column selectors
			int columnSelectionCount = 0;
			// The first pass sizes the arrays exactly, and the second pass fills them, skipping
			// blank rows.
			for (int i = 0; i < 3; i++) {
				if (columnCombos[i].getSelectedIndex() > 0) {
					columnSelectionCount++;
				}
			}

			String[] sortKeys = new String[columnSelectionCount];
			boolean[] sortOrders = new boolean[columnSelectionCount];
			int index = 0;
			// Chosen rows are packed in order, so if only rows 1 and 3 are set the arrays have
			// length 2 and row 3 lands at index 1. The combo index minus one gives the column's
			// identifier, and true in sortOrders means ascending.
			for (int i = 0; i < 3; i++) {
				if (columnCombos[i].getSelectedIndex() > 0) {
					sortKeys[index] = (String) getTableColumnModel().getColumn(
							columnCombos[i].getSelectedIndex() - 1).getIdentifier();
					sortOrders[index] = ascendingButtons[i].isSelected();
					index++;
				}
			}

			TableSorter tableModel = (TableSorter) table.getModel();
			tableModel.setSortingColumns(sortKeys, sortOrders);

			setVisible(false);
			dispose();
		} else if (source == cancelButton) {
			// Cancel closes without calling setSortingColumns, so the table keeps its previous
			// sorting.
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Reads the table's current column model on each call, so combo indices map to column
	 * positions as they stand at that moment.
	 */
	private TableColumnModel getTableColumnModel() {
		return table.getColumnModel();
	}

}
