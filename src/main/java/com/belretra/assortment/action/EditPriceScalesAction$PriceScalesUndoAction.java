package com.belretra.assortment.action;

import com.belretra.assortment.PriceScaleModel;

import esign.PriceScale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class EditPriceScalesAction$PriceScalesUndoAction extends AbstractUndoableEdit
{

    public PriceScaleModel model;
    public PriceScaleModel startSnapshot;
    public PriceScaleModel startAltSnapshot;
    public PriceScaleModel endSnapshot;
    public PriceScaleModel endAltSnapshot;

    public EditPriceScalesAction$PriceScalesUndoAction(EditPriceScalesAction action, PriceScaleModel newModel)
    {
        model = newModel;
    }

    public final void beginEdit()
    {
        startSnapshot = new PriceScaleModel(false);
        model.copyTo(startSnapshot, false);
        startAltSnapshot = new PriceScaleModel(false);
        model.copyTo(startAltSnapshot, true);
    }

    public final void endEdit()
    {
        endSnapshot = new PriceScaleModel(false);
        model.copyTo(endSnapshot, false);
        endAltSnapshot = new PriceScaleModel(false);
        model.copyTo(endAltSnapshot, true);
    }

    public final boolean changed()
    {
        return !startSnapshot.sameAs(model) || !startAltSnapshot.sameAs(model);
    }

    public final void revertChanges()
    {
        DefaultComboBoxModel modelModel = model.comboModel;
        DefaultComboBoxModel startComboModel = startSnapshot.comboModel;
        DefaultComboBoxModel startAltComboModel = startAltSnapshot.comboModel;
        modelModel.removeAllElements();
        for(int i = 0; i < startComboModel.getSize(); i++)
        {
            PriceScale scale = (PriceScale)startComboModel.getElementAt(i);
            PriceScale altScale = (PriceScale)startAltComboModel.getElementAt(i);
            altScale.applyTo(scale);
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
        DefaultComboBoxModel modelClone = model.comboModel;
        DefaultComboBoxModel endComboModel = endSnapshot.comboModel;
        DefaultComboBoxModel endAltComboModel = endAltSnapshot.comboModel;
        modelClone.removeAllElements();
        for(int i = 0; i < endComboModel.getSize(); i++)
        {
            PriceScale scale = (PriceScale)endComboModel.getElementAt(i);
            PriceScale altScale = (PriceScale)endAltComboModel.getElementAt(i);
            altScale.applyTo(scale);
            modelClone.addElement(scale);
        }

    }

    public void die()
    {
        model = null;
        startSnapshot = null;
        startAltSnapshot = null;
        endSnapshot = null;
        endAltSnapshot = null;
    }
}
