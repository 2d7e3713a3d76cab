/*
 * Records a price scale model's contents before and after an edit so the change can be undone and
 * redone as one step. beginEdit must run before changed, revertChanges or undo, and endEdit before
 * redo, since each reads the snapshots those calls fill. Every snapshot is taken twice with
 * copyInto, once with flag false and once with true. Restoring empties the model's combo list,
 * then rebuilds it from the plain snapshot's scales after writing the paired alternate snapshot's
 * values into each one.
 */
package com.belretra.assortment.action;

import com.belretra.assortment.PriceScaleModel;

import esign.PriceScale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class EditPriceScalesAction$PriceScalesUndoAction extends AbstractUndoableEdit
{

    /**
     * Live model being edited; undo and redo rewrite its items in place.
     */
    public PriceScaleModel model;
    /**
     * Taken by beginEdit; undo rebuilds the model from these two start snapshots.
     */
    public PriceScaleModel startSnapshot;
    public PriceScaleModel startAltSnapshot;
    /**
     * Taken by endEdit; redo rebuilds the model from these two end snapshots.
     */
    public PriceScaleModel endSnapshot;
    public PriceScaleModel endAltSnapshot;

    public EditPriceScalesAction$PriceScalesUndoAction(EditPriceScalesAction action, PriceScaleModel newModel)
    {
        model = newModel;
    }

    public final void beginEdit()
    {
        startSnapshot = new PriceScaleModel(false);
        model.copyInto(startSnapshot, false);
        startAltSnapshot = new PriceScaleModel(false);
        model.copyInto(startAltSnapshot, true);
    }

    public final void endEdit()
    {
        endSnapshot = new PriceScaleModel(false);
        model.copyInto(endSnapshot, false);
        endAltSnapshot = new PriceScaleModel(false);
        model.copyInto(endAltSnapshot, true);
    }

    public final boolean changed()
    {
        // True when the live model's items differ from either start snapshot, so a change caught
        // by only one of the two copies still counts.
        return !startSnapshot.sameItems(model) || !startAltSnapshot.sameItems(model);
    }

    public final void revertChanges()
    {
        DefaultComboBoxModel modelModel = model.items;
        DefaultComboBoxModel startComboModel = startSnapshot.items;
        DefaultComboBoxModel startAltComboModel = startAltSnapshot.items;
        // The list is cleared first so the rebuilt list holds exactly the snapshot's scales, with
        // nothing left over from the edit.
        modelModel.removeAllElements();
        // Indexes the alternate snapshot by the plain snapshot's size, so both must hold the same
        // number of scales in the same order.
        for(int i = 0; i < startComboModel.getSize(); i++)
        {
            PriceScale scale = (PriceScale)startComboModel.getElementAt(i);
            PriceScale altScale = (PriceScale)startAltComboModel.getElementAt(i);
            // Writes the alternate copy's values over the scale object that goes into the model.
            // If that object was changed after an earlier undo, it gets its snapshot values back.
            altScale.copyTo(scale);
            modelModel.addElement(scale);
        }

    }

    public void undo()
        throws CannotUndoException
    {
        super.undo();
        revertChanges();
    }

    public void redo()
        throws CannotRedoException
    {
        super.redo();
        // Same rebuild as revertChanges, but it draws from the end snapshots.
        DefaultComboBoxModel modelClone = model.items;
        DefaultComboBoxModel endComboModel = endSnapshot.items;
        DefaultComboBoxModel endAltComboModel = endAltSnapshot.items;
        modelClone.removeAllElements();
        for(int i = 0; i < endComboModel.getSize(); i++)
        {
            PriceScale scale = (PriceScale)endComboModel.getElementAt(i);
            PriceScale altScale = (PriceScale)endAltComboModel.getElementAt(i);
            altScale.copyTo(scale);
            modelClone.addElement(scale);
        }

    }

    public void die()
    {
        // Drops every reference so a discarded edit no longer holds the model or its snapshots.
        model = null;
        startSnapshot = null;
        startAltSnapshot = null;
        endSnapshot = null;
        endAltSnapshot = null;
    }
}
