/*
 * Shows one MessageListModel through a second table model and relays its changes. This model
 * listens to the list model, and every event from it reaches this model's own listeners as a full
 * data change. Before setModel is called, the table has no rows or columns.
 */
package esign;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * The table model of a MessageTable: shows a MessageListModel and follows its changes.
 */
public final class MessageTableModel extends AbstractTableModel implements TableModelListener
{
    public void setModel(MessageListModel model)
    {
        // Detaching from the previous list model keeps its events from reaching this table after
        // the switch.
        if (this.model != null)
          this.model.removeTableModelListener(this);

        this.model = model;
        model.addTableModelListener(this);
        // Reports a structure change, because the new list model may have other columns.
        fireTableStructureChanged();
    }

    /** Lets the user sort the table by clicking a column header. */
    public void attachTo(JTable table)
    {
        table.setRowSorter(new TableRowSorter(this));
    }

    public void tableChanged(TableModelEvent e)
    {
        // Even a single inserted row is passed on as a full data change, so the table and any row
        // sorter refresh all rows.
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return (model == null) ? 0 : model.getRowCount();
    }

    public int getColumnCount()
    {
        return (model == null) ? 0 : model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    public Object getValueAt(int row, int column)
    {
        return model.getValueAt(row, column);
    }

    private MessageListModel model;
}
