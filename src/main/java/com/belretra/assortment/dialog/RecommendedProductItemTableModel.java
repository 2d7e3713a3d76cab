/*
 * Swing table model that keeps a list of row objects, with the column count fixed when the model
 * is built. Rows can be replaced as a whole, swapped for a longer list, or removed by index, and
 * each change fires matching table events so that attached views refresh. getValueAt returns the
 * whole row object, cast to Product2, for any column.
 */
package com.belretra.assortment.dialog;

import esign.Product2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class RecommendedProductItemTableModel extends AbstractTableModel {
    public List rows;
    public int columnCount;

    public RecommendedProductItemTableModel(int cc) {
        columnCount = cc;
        rows = new ArrayList();
    }
    
    public final void replaceRows(List newRows) {
        rows.clear();
        rows.addAll(newRows);
        fireTableDataChanged();
    }

    /**
     * Only the rows past the old size are reported, as an insertion; when the new list is the same
     * length or shorter, no event is fired.
     */
    public final void updateRows(List newRows) {
        int oldSize = rows.size();
        int newSize = newRows.size();

        rows.clear();
        rows.addAll(newRows);

            // insering at end of model
        if (newSize > oldSize){
            fireTableRowsInserted(oldSize, newSize - 1);
        }
    }

    /**
     * Expects indices in ascending order and skips -1 entries. The offset corrects for the shift
     * caused by each earlier removal, and each contiguous run fires one deletion event, shifted by
     * the rows already reported. For example, {2,3,7} removes list positions 2, 2 and 5, then
     * fires deleted(2,3) and deleted(5,5).
     */
    public final void removeRows(int[] ii) {
        int startI = -1,
            endI = -1,
            offset = 0,
            fired = 0;
        int i;

        for (int element = 0; element < ii.length; element++){ 
            if ((i = ii[element]) == -1)
                continue;
            rows.remove(i - offset++);

            if (startI == -1)
                startI = i;

            if (endI == -1)
                endI = i;
            else if (i == endI + 1)
                endI = i;
            else {
                fireTableRowsDeleted(startI - fired, endI - fired);
                fired += endI - startI + 1;
                startI = i;
                endI = i;
            }
        }
        
        if (startI != -1 && endI != -1)
            fireTableRowsDeleted(startI - fired, endI - fired);
    }
    // TableModel implementation methods:

    @Override
    public int getColumnCount() {
        return columnCount;
    }
    
    @Override
    public int getRowCount() {
        return rows.size();
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return (Product2)rows.get(rowIndex);
    }
}
