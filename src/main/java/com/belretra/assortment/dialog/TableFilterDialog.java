/*
 * Builds a modal dialog with five filter rows (column, operator, value) and an AND/OR choice for
 * the currently focused assortment table, pre-filled from the filters already set on that table's
 * columns. On OK, every column's filters are cleared and rebuilt from the rows, the sorter's link
 * mode is set and its indexes are rebuilt, and the whole change is posted to the application's
 * undo history as one grouped edit. The column combo indexes map to listedColumns, and the
 * operator combo indexes map to ColumnFilter.operatorNames shifted by one, so those two lists tie
 * the display to the filters that are applied.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.ColumnFilter;
import com.belretra.assortment.model.TableSorter;
import com.belretra.assortment.renderer.TextureCellRenderer;
import com.belretra.util.Log;

import esign.BaseDialog2;
import esign.UndoHistory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.StateEdit;

/**
 * Dialog for specifying table filtering options.
 */
public class TableFilterDialog extends BaseDialog2 implements ActionListener {
	private JButton okButton, cancelButton, removeAllButton;
	private JComboBox[] columnCombos, operatorCombos;

	/** the columns listed in the column combo boxes, by their index there */
	private Vector listedColumns = new Vector();
	/**
	 * One text field per row, parsed by the chosen column's parser when filters are applied.
	 */
	private JTextField[] valueFields;
	private JRadioButton andButton, orButton;

	/**
	 * Captured once in setup and used by every later step, so the dialog always filters the table
	 * that had focus when it was opened.
	 */
	private AbstractAssortmentTable table;

	/**
	 * setup must run before buildDialog because building the content panel reads table to fill the
	 * column combos.
	 */
	public TableFilterDialog(Frame parent) {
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
		setTitle(MessageFormat.format(getString("TableFilterDialog.title"), messageArgs));

		setHeader(	MessageFormat.format(
							getString("TableFilterDialog.header.text"), messageArgs),
							getString("TableFilterDialog.header.description"), loadIcon(
							getString("TableFilterDialog.header.icon")), 80);
	}

	/**
	 * Lays out five rows on a GridBagLayout, each with a numbered label, column combo, operator
	 * combo and a value field that takes the spare width, plus the AND/OR radio row below them at
	 * gridy 5. The combos are filled only after all rows exist, because both helpers write into
	 * every row.
	 */
	@Override
	public final JComponent createContentPanel() {
		columnCombos = new JComboBox[5];
		operatorCombos = new JComboBox[5];
		valueFields = new JTextField[5];

		JPanel filterDefinitionsPanel = new JPanel(new GridBagLayout());
		for (int i = 0; i < 5; i++) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = i;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets.bottom = 6;
			c.insets.right = 3;

			JLabel filterLabel = new JLabel(MessageFormat.format(
					getString("TableFilterDialog.filter.label"), String.valueOf(i + 1)));
			filterDefinitionsPanel.add(filterLabel, c);

			columnCombos[i] = new JComboBox();
			c.gridx += 1;
			filterDefinitionsPanel.add(columnCombos[i], c);

			operatorCombos[i] = new JComboBox();
			c.gridx += 1;
			filterDefinitionsPanel.add(operatorCombos[i], c);

			valueFields[i] = new JTextField(15);
			c.gridx += 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			filterDefinitionsPanel.add(valueFields[i], c);
		}

		JPanel linkTypePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridwidth = 5;
		c.gridy = 5;
		c.anchor = GridBagConstraints.WEST;
		filterDefinitionsPanel.add(linkTypePanel, c);

		GridBagConstraints linkTypeConstraints = new GridBagConstraints();
		JLabel linkBeforeLabel = new JLabel(
				getString("TableFilterDialog.link.before.text"));
		linkTypeConstraints.gridx = 0;
		linkTypeConstraints.gridy = 0;
		linkTypeConstraints.insets.bottom = 0;
		linkTypePanel.add(linkBeforeLabel, linkTypeConstraints);

		ButtonGroup linkTypeButtonGroup = new ButtonGroup();

		andButton = new JRadioButton(getString("TableFilterDialog.link.and"));
		linkTypeButtonGroup.add(andButton);
		linkTypeConstraints.gridx += 1;
		linkTypePanel.add(andButton, linkTypeConstraints);

		orButton = new JRadioButton(getString("TableFilterDialog.link.or"));
		linkTypeButtonGroup.add(orButton);
		linkTypeConstraints.gridx += 1;
		linkTypePanel.add(orButton, linkTypeConstraints);

		JLabel linkAfterLabel = new JLabel(
				getString("TableFilterDialog.link.after.text"));
		linkTypeConstraints.gridx += 1;
		linkTypePanel.add(linkAfterLabel, linkTypeConstraints);

		// populate combo boxes and maybe load existing filters
		populateComboBoxes();
		loadExistingFilters();

		return filterDefinitionsPanel;
	}

	/**
	 * Fills every column combo with the same list, so a selected index in any row is also an index
	 * into listedColumns. Columns drawn with a TextureCellRenderer are left out, so combo indexes
	 * can differ from column-model indexes. Operator item 0 means no filter, and item k+1 is
	 * operatorNames[k]; with three operator names each operator combo gets four items.
	 */
	private void populateComboBoxes() {
		// populate column selection combo boxes
		Enumeration tableColumns = getTableColumnModel().getColumns();
		while (tableColumns.hasMoreElements()) {
			AssortmentTableColumn column = (AssortmentTableColumn) tableColumns
					.nextElement();

			// don't add columns with texture renderer
			if (column.getCellRenderer() instanceof TextureCellRenderer)
				continue;

			// Added in step with the combo items so that listedColumns.get(comboIndex) gives back
			// this column.
			listedColumns.add(column);
			for (int i = 0; i < columnCombos.length; i++) {
				columnCombos[i].addItem(column.name);
			}
		}

		// Counts the extra leading "without filter" entry, which is why the loop runs from -1.
		int calculatedOperatorCount = ColumnFilter.operatorNames.length + 1;
		for (int i = -1; i < calculatedOperatorCount - 1; i++) {
			String operatorLabel = getString("TableFilterDialog.operator."
					+ (i == -1 ? "WithoutFilter" : ColumnFilter.operatorNames[i]));
			for (int j = 0; j < operatorCombos.length; j++) {
				operatorCombos[j].addItem(operatorLabel);
			}
		}
	}

	/**
	 * Spreads every condition of every filter, column by column, over consecutive dialog rows in
	 * the order they are found. A column with two filters of one condition each fills two rows. It
	 * also sets the AND/OR radio button from the sorter's isOrFilter flag.
	 */
	private void loadExistingFilters() {
		int conditionCount = 0;

		Enumeration tableColumns = getTableColumnModel().getColumns();
		while (tableColumns.hasMoreElements()) {
			AssortmentTableColumn column = (AssortmentTableColumn) tableColumns
					.nextElement();

			ColumnFilter[] filters = column.filters;
			for (int i = 0; i < filters.length; i++) {
				for (int j = 0; j < filters[i].size(); j++) {
					// The lookup goes through listedColumns rather than the column model, because
					// skipped texture columns shift the combo indexes.
					columnCombos[conditionCount]
							.setSelectedIndex(listedColumns.indexOf(column));
					// Adds 1 to a stored operator index to skip the leading "without filter" item,
					// so operator 0 is shown as combo item 1.
					operatorCombos[conditionCount].setSelectedIndex(filters[i]
							.getOperator(j) + 1);
					// A null comparison value, such as one that failed to parse, is shown as an
					// empty field.
					valueFields[conditionCount].setText(filters[i].getValue(j) == null ? ""
							: filters[i].getValue(j).toString());

					conditionCount++;
				}
			}
		}

		// set filter link mode
		if (((TableSorter) table.getModel()).isOrFilter) {
			orButton.setSelected(true);
		} else {
			andButton.setSelected(true);
		}
	}

	/**
	 * Puts the remove-all button on the west side of the panel returned by the base class.
	 */
	@Override
	public final JComponent addRemoveAllButton() {
		JComponent removeButtonPanel = super.addRemoveAllButton();

		JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		removeAllButton = new JButton(getString("TableFilterDialog.removeAllFilters"));
		removeAllButton.addActionListener(this);
		panel.add(removeAllButton);
		removeButtonPanel.add(panel, BorderLayout.WEST);

		return removeButtonPanel;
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

		setOKButton(okButton);
		getRootPane().setDefaultButton(okButton);
		return panel;
	}

	/**
	 * OK rebuilds the filters and closes the dialog. Cancel closes it without changing anything.
	 * Remove-all only resets the rows, so the table changes only if OK is pressed afterwards.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();

		if (source == okButton) {
			UndoHistory undoManager = DefaultAssortmentApp.instance.undoManager;
			TableSorter tableModel = (TableSorter) table.getModel();

			// Opens an undo group so that the snapshots of the sorter and of every column are
			// undone together under one label.
			undoManager.beginEdit();

			// A StateEdit records the object's state when it is created, so the sorter and the
			// columns must be captured here, before any filter is touched.
			StateEdit tableModelStateEdit = new StateEdit(tableModel);
			// Also clears every column's filters. If neither radio button is selected, no filter
			// is added afterwards and the table ends up unfiltered.
			StateEdit[] columnModelEdits = createStateEdits();

			if (andButton.isSelected()) {
				applyAndFilters(tableModel);
			} else if (orButton.isSelected()) {
				applyOrFilters(tableModel);
			}

			// post undo edits
			for (int i = 0; i < columnModelEdits.length; i++) {
				columnModelEdits[i].end();
				undoManager.postEdit(columnModelEdits[i]);
			}
			// Rebuilt before the sorter's edit is ended, so the state recorded as "after" includes
			// the new indexes.
			tableModel.rebuildIndexes();
			tableModelStateEdit.end();
			undoManager.postEdit(tableModelStateEdit);
			undoManager.endEdit(Utilities
					.getString("TableFilterDialog.undo.text"));

			tableModel.fireTableDataChanged();

			setVisible(false);
			dispose();
		} else if (source == cancelButton) {
			setVisible(false);
			dispose();
		} else if (source == removeAllButton) {
			// Sets each row back to the first column and to "without filter"; rows with that
			// operator are skipped when filters are applied.
			for (int i = 0; i < 5; i++) {
				columnCombos[i].setSelectedIndex(0);
				operatorCombos[i].setSelectedIndex(0);
				valueFields[i].setText("");
			}
		}
	}

	/**
	 * Each active row becomes its own ColumnFilter on its column, so two rows on one column give
	 * that column two separate filters.
	 */
	private void applyOrFilters(TableSorter tableModel) {
		for (int i = 0; i < operatorCombos.length; i++) {
			int operatorIndex = operatorCombos[i].getSelectedIndex() - 1;
			if (operatorIndex >= 0) {
				AssortmentTableColumn column = (AssortmentTableColumn) listedColumns
						.get(columnCombos[i].getSelectedIndex());
				column.addFilter(new ColumnFilter(
						ColumnFilter.operatorNames[operatorIndex], getComparisonValue(
								valueFields[i], column.getIdentifier())));
			}
		}
		// Both flags are set to true here, because the dialog always has five rows.
		tableModel.isOrFilter = tableModel.model.filter = operatorCombos.length > 0;
	}

	/**
	 * Rows that name the same column are merged into that column's first filter as extra
	 * conditions. Because createStateEdits has already cleared all filters, the first such row
	 * creates the filter and later rows add conditions to it.
	 */
	private void applyAndFilters(TableSorter tableModel) {
		for (int i = 0; i < operatorCombos.length; i++) {
			int operatorIndex = operatorCombos[i].getSelectedIndex() - 1;
			if (operatorIndex >= 0) {
				AssortmentTableColumn column = (AssortmentTableColumn) listedColumns
						.get(columnCombos[i].getSelectedIndex());
				ColumnFilter[] filters = column.filters;
				// Adds to the first filter only; any further filters a column might hold are left
				// as they are.
				if (filters.length > 0) {
					filters[0].addCondition(ColumnFilter.operatorNames[operatorIndex],
							getComparisonValue(valueFields[i], column.getIdentifier()));
				} else {
					column.addFilter(new ColumnFilter(
							ColumnFilter.operatorNames[operatorIndex],
							getComparisonValue(valueFields[i], column.getIdentifier())));
				}
			}
		}
		tableModel.isOrFilter = tableModel.model.filter = false;
	}

	/**
	 * Finds the column by its identifier in the assortment data model rather than in the view's
	 * column model, and then uses that column's parser to turn the typed text into a value.
	 */
	private Object getComparisonValue(JTextField valueField, Object columnIdentifier) {
		AssortmentTableModel columnDataTableModel = table.getAssortmentModel();
		int index = columnDataTableModel.getColumnIndex((String) columnIdentifier);
		AssortmentTableColumn column = columnDataTableModel.getTableColumn(index);
		// Any parse failure is logged and gives null, and the filter is still created with null as
		// its comparison value.
		try {
			return column.parser.parse(valueField.getText());
		} catch (Exception e) {
			Log.warn("TableFilterDialog.getComparisonValue(): Don't no how to handle filter value");
		}

		return null;
	}

	/**
	 * Makes one snapshot per column in the view's column model, including texture columns that the
	 * combos leave out, and clears each column's filters right after its snapshot. Taking the
	 * snapshot first is needed so that undo can restore the old filters.
	 */
	private StateEdit[] createStateEdits() {
		int columnCount = getTableColumnModel().getColumnCount();
		StateEdit[] columnEdits = new StateEdit[columnCount];
		for (int i = 0; i < columnCount; i++) {
			AssortmentTableColumn column = (AssortmentTableColumn) getTableColumnModel()
					.getColumn(i);
			columnEdits[i] = new StateEdit(column);
			column.clearFilters();
		}
		return columnEdits;
	}

	/**
	 * The view's column model, whose order and contents can differ from listedColumns.
	 */
	private TableColumnModel getTableColumnModel() {
		return table.getColumnModel();
	}

}
