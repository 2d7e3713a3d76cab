/*
 * Copies each row's Artikelnummer value into its ArtikelnummerIntern cell when that cell is null
 * or empty, reacting to table model events. An event covering all columns re-checks every row,
 * while an event for one column re-checks its rows only when that column's key is Artikelnummer.
 */
package com.belretra.assortment;

import com.belretra.assortment.model.AssortmentTableModel;

import javax.swing.event.TableModelEvent;

/**
 * Transfers the value of "Artikelnummer" into "ArtikelnummerIntern"
 * if "ArtikelnummerIntern" is empty.
 */
public class ItemNumberFormula extends DefaultColumnFormula {
    @Override
    public void tableChanged(TableModelEvent e) {
        AssortmentTableModel model = table.getAssortmentModel();

        int c = e.getColumn();
        if (e.getColumn() == TableModelEvent.ALL_COLUMNS) {
            for (int row = 0; row < model.getRowCount(); row++) {
                fillInternalItemNumber(row);
            }
        } else {
            String itemColumnName = "Artikelnummer";
            if (model.getColumnKey(c).equals(itemColumnName)) {
                int firstRow = e.getFirstRow();
                int lastRow = e.getLastRow();

                // The range is inclusive, so an update of rows 2 to 4 checks three rows.
                for (int row = firstRow; row <= lastRow; row++) {
                    fillInternalItemNumber(row);
                }
            }
        }
    }

    private void fillInternalItemNumber(int r) {
        AssortmentTableModel model = table.getAssortmentModel();

        int c4 = model.getColumnIndex("ArtikelnummerIntern");

        String itemN4 = (String) model.getValueAt(r, c4);
        // An existing internal number is never overwritten; only null or "" is replaced.
        if (itemN4 == null || itemN4.length() == 0) {
            Object itemNN = model.getValueAt(
                                    r, model.getColumnIndex("Artikelnummer"));
            model.setValueAt(itemNN, r, c4);
        }
    }
}
