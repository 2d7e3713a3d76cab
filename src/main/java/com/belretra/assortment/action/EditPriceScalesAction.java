/*
 * Opens the price scale dialog on the application's shared price scale model and turns the result
 * into one undoable step. Before the dialog opens, it gathers every price scale shown in a
 * price-scale column of any table. The undo group is opened before the dialog. It is then either
 * committed with the edit or cancelled, depending on whether anything changed and whether the
 * dialog was cancelled.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.AssortmentManager;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.PriceScaleColumnFactory$PriceScaleCellParser;
import com.belretra.assortment.component.AbstractAssortmentTable;
import com.belretra.assortment.dialog.PriceScaleDialog;
import com.belretra.assortment.model.AssortmentTableModel;

import esign.PriceScale;
import esign.UndoHistory;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

public class EditPriceScalesAction extends AbstractMenuAction
{

    public EditPriceScalesAction(String id)
    {
        super(id);
    }

    public void actionPerformed(ActionEvent event)
    {
        AssortmentManager app = (AssortmentManager)DefaultAssortmentApp.instance;
        // A set, so a scale shown in many rows or tables is passed to the dialog only once.
        Set priceScales = new HashSet();
        AbstractAssortmentTable tables[] = app.getTables();
        for(int i = 0; i < tables.length; i++)
        {
            AssortmentTableModel model = tables[i].getAssortmentModel();
            for(int j = 0; j < model.getColumnCount(); j++)
                if(model.getTableColumn(j).parser instanceof PriceScaleColumnFactory$PriceScaleCellParser)
                {
                    for(int k = 0; k < model.getRowCount(); k++)
                        priceScales.add((PriceScale)model.getValueAt(k, j));

                }
        }

        UndoHistory undoManager = app.undoManager;
        undoManager.beginEdit();
        EditPriceScalesAction$PriceScalesUndoAction undoAction = new EditPriceScalesAction$PriceScalesUndoAction(this, app.priceScaleModel);
        // The start snapshot must be taken before the dialog can touch the shared model.
        undoAction.beginEdit();
        PriceScaleDialog dialog = new PriceScaleDialog(app.frame, app.priceScaleModel, priceScales);
        dialog.open();
        // The end snapshot is taken after open returns, so redo replays whatever the dialog left
        // in the model.
        undoAction.endEdit();
        boolean postEdit = true;
        if(undoAction.changed())
        {
            // A cancelled dialog that still changed the model is rolled back by hand, because
            // nothing is posted for undo to reverse later.
            if(dialog.hasBeenCanceled())
            {
                undoAction.revertChanges();
                postEdit = false;
            }
        } else
        {
            // Nothing changed, so no step is recorded whether the dialog was accepted or
            // cancelled.
            postEdit = false;
        }
        if(postEdit)
        {
            undoManager.postEdit(undoAction);
            // The undo step's label comes from the resource key built from this action's id plus
            // ".undo.text".
            undoManager.endEdit(getString(getId() + ".undo.text"));
        } else
        {
            undoManager.cancelEdit();
        }
    }

}
