/*
 * Inserts a new row at the selected row of the focused table and, when the clipboard holds exactly
 * one tab-separated line with one cell per model column, fills that row from it. It reuses
 * PasteAction's static measureText, parseGrid and applyValues: the values are type-checked first,
 * then the template row is inserted as an undoable edit, and then its cells are written.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.TableRow;
import com.belretra.assortment.model.TableSorter;
import com.belretra.assortment.undo.RowUndoableEdit;

import esign.UndoHistory;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class InsertRowAction extends PasteAction
{

    /**
     * Shared by all instances: the hash of the clipboard text last written into an inserted row,
     * or -1 before any. A matching hash makes the next insert use the bare template.
     */
    private static int lastPastedHash = -1;

    public InsertRowAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        AbstractAssortmentTable table = app.focusedTable;
        String pastedText = PasteAction.getClipboardText();
        Dimension size = measureText(pastedText);
        boolean valuesValid = false;
        int lastY = 0;
        if(table != null)
        {
            AssortmentTableModel tableModel = table.getAssortmentModel();
            // For a 3-column model, "a\tb\tc\n" gives width 3 and height 1 and qualifies unless
            // its hash equals the last filled text.
            valuesValid = size.width == table.getAssortmentModel().getColumnCount() && size.height == 1 && lastPastedHash != pastedText.hashCode();
            // This check pass runs before any row exists, so an unparseable value shows a warning
            // and returns with the table unchanged.
            if(valuesValid && !PasteAction.applyValues(parseGrid(pastedText, size), new Rectangle(0, 0, size.width - 1, 0), table, true))
            {
                JOptionPane.showMessageDialog(app.frame, Utilities.getString(getId() + ".warning.HasWrongType"), Utilities.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            TableRow initialRow = (TableRow)tableModel.rowTemplate.clone();
            TableSorter sorter = (TableSorter)table.getModel();
            // Without a selected row nothing is inserted, and lastY stays -1, so the fill below is
            // skipped too.
            if((lastY = table.getSelectedRow()) != -1)
            {
                UndoHistory undoManager = app.undoManager;
                undoManager.beginEdit();
                RowUndoableEdit undoAction = new RowUndoableEdit(sorter, initialRow, lastY, Utilities.getString(getId() + ".undo.text"));
                sorter.insertRow(initialRow, lastY);
                undoManager.postEdit(undoAction);
                undoManager.endEdit(null);
            }
            // The write pass targets the new row at lastY. Recording the hash afterwards makes
            // repeating the same clipboard text insert a plain template row.
            if(valuesValid && lastY != -1)
            {
                PasteAction.applyValues(parseGrid(pastedText, size), new Rectangle(0, lastY, size.width - 1, 0), table, false);
                lastPastedHash = pastedText.hashCode();
            }
        }
    }

    public void updateEnabled()
    {
        DefaultAssortmentApp app = DefaultAssortmentApp.instance;
        AbstractAssortmentTable table = app.focusedTable;
        String pastedText = PasteAction.getClipboardText();
        Dimension size = measureText(pastedText);
        boolean valuesValid = table != null && size.width == table.getAssortmentModel().getColumnCount() && size.height == 1 && lastPastedHash != pastedText.hashCode();
        // Only the label changes: .text2 when an insert would also fill the row, .text otherwise.
        putValue("Name", Utilities.getString(getId() + (valuesValid ? ".text2" : ".text")));
    }

}
