/*
 * Cuts by copying the focused table's selection and then filling the selected cells. The fill is
 * wrapped in one undo group titled from "<id>.undo.text". With no focused table, it does nothing.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.AbstractAssortmentTable;

import esign.UndoHistory;

import java.awt.event.ActionEvent;

public class CutAction extends AbstractMenuAction {

    public CutAction(String key) {
        super(key);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        AbstractAssortmentTable table = DefaultAssortmentApp.instance.focusedTable;
        if (table != null) {
            table.performCopy(event);
            final UndoHistory undoManager = DefaultAssortmentApp.instance.undoManager;
            // The copy runs before beginEdit, so only the cell changes go into the undo group.
            undoManager.beginEdit();
            table.fillSelectedCells();
            undoManager.setPresentationName(Utilities.getString(getId() + ".undo.text"));
            // the clipboard now enables Paste
            DefaultAssortmentApp.instance.updateMenuState();
        }
    }
}
