/*
 * A sorting view over another TableModel. setModel registers this object as a listener and builds
 * two index arrays: viewToModel lists model rows in display order, and modelToView is its inverse.
 * Every model change, and every sortByColumn, rebuilds both arrays and fires an event to the
 * table. Cell access in this view goes through viewToModel, and the row count comes from that
 * array's length.
 */
package esign;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another table model sorted by one column.
 * viewToModel maps the rows shown to the rows of the model.
 */
public class TableModelBase extends AbstractTableModel implements TableModelListener
{
    public TableModelBase()
    {
    }

    public TableModelBase(TableModel model)
    {
        setModel(model);
    }

    public void setModel(TableModel model)
    {
        // Detaches from the previous model so that its events no longer trigger rebuilds.
        if (this.model != null)
          this.model.removeTableModelListener(this);

        this.model = model;
        model.addTableModelListener(this);
        // The index is built before the event, so listeners already see the new row count.
        rebuildRowIndex();
        fireTableStructureChanged();
    }

    // Sorting

    /** Compares two rows of the model by the column (the values' natural order, else their texts). */
    public int compareRows(int row1, int row2, int column)
    {
        Object o1 = model.getValueAt(row1, column);
        Object o2 = model.getValueAt(row2, column);

        // Nulls sort before any value, and two nulls are equal.
        if (o1 == null || o2 == null)
          return (o1 == null) ? ((o2 == null) ? 0 : -1) : 1;
        // Values are compared naturally only when both have the same class. Otherwise their texts
        // are compared, so Integer 10 against String "9" compares "10" with "9" and comes first.
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
          return ((Comparable)o1).compareTo(o2);
        return o1.toString().compareTo(o2.toString());
    }

    public void sortByColumn(int column, boolean ascending)
    {
        sortColumn = column;
        sortAscending = ascending;
        rebuildRowIndex();
        fireTableDataChanged();
    }

    /** Drops the row order; rebuildRowIndex() makes it again. */
    public void invalidateSortOrder()
    {
        // Until rebuildRowIndex runs again, getRowCount() is 0 and every row lookup fails.
        viewToModel = modelToView = new int[0];
    }

    public void rebuildRowIndex()
    {
        int count = model.getRowCount();
        Integer[] rows = new Integer[count];

        for (int i = 0; i < count; i++)
          rows[i] = Integer.valueOf(i);

        // sortColumn -1 keeps model order.
        if (sortColumn >= 0)
        {
            // Arrays.sort on objects is stable, so rows whose values compare equal keep their
            // model order.
            Arrays.sort(rows, (a, b) -> {
                int result = compareRows(a.intValue(), b.intValue(), sortColumn);
                return sortAscending ? result : -result;
            });
        }

        viewToModel = new int[count];
        modelToView = new int[count];

        for (int i = 0; i < count; i++)
        {
            viewToModel[i] = rows[i].intValue();
            // Fills the inverse map. For example, viewToModel [2, 0, 1] gives modelToView [1, 2,
            // 0].
            modelToView[rows[i].intValue()] = i;
        }
    }

    public int toModelRow(int viewRow)
    {
        return viewToModel[viewRow];
    }

    public int toViewRow(int modelRow)
    {
        return modelToView[modelRow];
    }

    /** A listener for the table header: a click sorts by the column, shift-click descending. */
    public MouseListener createHeaderListener(final JTable table, final TableModelBase sorter)
    {
        return new MouseAdapter()
          {
              public final void mouseClicked(MouseEvent e)
              {
                  int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
                  // getColumnIndexAtX returns -1 for a click beyond the last column.
                  if (column != -1)
                    sorter.sortByColumn(column, !e.isShiftDown());
              }
          };
    }

    public void tableChanged(TableModelEvent e)
    {
        // Any change, even an update to one cell, re-sorts all rows.
        rebuildRowIndex();
        fireTableDataChanged();
    }

    // TableModel

    public int getRowCount()
    {
        return viewToModel.length;
    }

    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return model.isCellEditable(viewToModel[row], column);
    }

    public Object getValueAt(int row, int column)
    {
        return model.getValueAt(viewToModel[row], column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        model.setValueAt(value, viewToModel[row], column);
    }

    // Instance data

    public TableModel model;
    public int[] viewToModel = new int[0];
    public int[] modelToView = new int[0];
    public int sortColumn = -1;
    public boolean sortAscending = true;
}
