/*
 * Table model and scroll pane that show the child properties of a MultiValueProperty, one row per
 * child with its display name and value. setModel moves this listener from the old model to the
 * new one. Each item notification reloads the whole table. Only the value column can be edited, as
 * the child's isEditable allows, and each edit goes straight to that child.
 */
package esign;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Property sheet: a table of the child properties of a {@link MultiValueProperty} (name, value) over the selected objects.
 */
public class View2 extends AbstractTableModel implements ItemListener
{
	public final JScrollPane component = new JScrollPane(new JTable(this));
	private MultiValueProperty model;

	public final void setModel(MultiValueProperty model)
	{
		if (this.model != null)
			this.model.removeListener(this);
		this.model = model;
		model.addListener(this);
		fireTableDataChanged();
	}

	/**
	 * setModel must be called first, because the model is null until then.
	 */
	public final void setInput(Object[] input)
	{
		model.setValues(input);
	}

	public final void onItemsAdded()
	{
		fireTableDataChanged();
	}

	public final void onItemsUpdated()
	{
		fireTableDataChanged();
	}

	public final int getRowCount()
	{
		return model == null ? 0 : model.getChildren().length;
	}

	public final int getColumnCount()
	{
		return 2;
	}

	public final Object getValueAt(int row, int column)
	{
		MultiValueProperty p = model.getChildren()[row];
		return column == 0 ? p.getDisplayName() : p.getValue();
	}

	@Override
	public final boolean isCellEditable(int row, int column)
	{
		return column == 1 && model.getChildren()[row].isEditable();
	}

	@Override
	public final void setValueAt(Object value, int row, int column)
	{
		model.getChildren()[row].setValue(value);
	}
}
