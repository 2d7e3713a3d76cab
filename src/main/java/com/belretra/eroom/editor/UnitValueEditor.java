/*
 * Edits a UnitValue parameter through a UnitValueField, using a difference value of 5 in the
 * current unit and the object's "set<name>(UnitValue)" method. focusGained snapshots the value as
 * originalValue, the baseline for deciding whether anything changed. When the parameter has a
 * valueClass, focus gain opens an undo-history edit that focusLost later closes under the
 * parameter's string, or cancels if nothing was recorded. When valueClass is null, changes are
 * recorded through UnitValueEditorAction: from actionPerformed for a multi-selection, and from
 * focusLost for a single object. For a single object, actionPerformed always calls the setter
 * directly and reads the value back.
 */
package com.belretra.eroom.editor;

import com.belretra.eroom.Parameter;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.undoable.UnitValueEditorAction;
import com.belretra.unit.UnitValue;
import com.belretra.util.Log;

import esign.UndoHistory;
import esign.UnitValueField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.math.BigDecimal;

public class UnitValueEditor extends Editor implements ActionListener,
  FocusListener
{
  
  public UnitValueField valueField;
  
  public Method setMethod;
  
  /**
   * Last value read from or pushed to the object.
   */
  public UnitValue currentValue;
  /**
   * Snapshot taken on focus gain and moved forward after each multi-selection commit; compared
   * with compareRounded, so differences hidden by rounding do not count.
   */
  public UnitValue originalValue;
    
  public boolean updating = false;
  
  public UnitValueEditor(RoomObject roomObject, Parameter parameter, Method setMethod)
  {
    super(roomObject, parameter, setMethod);
    
    currentValue = (UnitValue) get();
    valueField = new UnitValueField(6);
    
    // Copies currentValue's unit with a quantity of 5 and hands it to the field as its difference
    // value.
    UnitValue differenceValue = new UnitValue(currentValue);
    differenceValue.quantity = new BigDecimal("5");
    valueField.setDiffValue(differenceValue);

    valueField.addActionListener(this);
    valueField.addFocusListener(this);
    
    valueField.setActionEventPolicy(false);
    valueField.setFocusLostPolicy(true);

    try {
      this.setMethod = this.roomObject.getClass().
        getMethod("set" + parameter.name, new Class[] { UnitValue.class });
    }
    catch (Exception e) {
      Log.d(e);
    }

  }
  
  public void processRemoval()
  {
    if (valueField.hasFocus()) {
      focusLost(null);
    }

    valueField.removeActionListener(this);
    valueField.removeFocusListener(this);
    
    super.processRemoval();
  }

  public void update()
  {
    // Skipped while actionPerformed is pushing a value, so the field is not reset from the object
    // mid-commit.
    if (updating)
      return;

    boolean enable = parameter.isEnabled();
    if (enable != valueField.isEnabled()) {
      if (enabled)
        valueField.setEnabled(enable);
    }
    
    currentValue = (UnitValue) get();
    valueField.setValue((UnitValue) currentValue);
  }
  
  public Component getComponent()
  {
    return valueField;
  }
  
  public Method getSetMethod()
  {
    return setMethod;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    updating = true;
    
    try {
      currentValue = valueField.getValue();
      
      UnitValue[] args = new UnitValue[] {
        currentValue };
      // Single object: the setter is called at once and the value read back. If the read-back
      // value differs from the typed copy after rounding, it is set to the typed rounded value and
      // the field is marked with setFieldColor(false).
      if (multiSelection == null) {
        UnitValue bogus = currentValue.copy();
        setMethod.invoke(roomObject, args);
        currentValue = (UnitValue) get();
        if (currentValue.compareRounded(bogus) != 0) {
          currentValue.set(bogus.getRoundedValue(), bogus.displayName);
          valueField.setFieldColor(false);
        }
      }
      else if (currentValue.compareRounded(originalValue) != 0) {
        originalValue = currentValue.copy();
        // With a valueClass the setter is applied to every selected object inside the undo edit
        // opened in focusGained; otherwise one action records the change.
        if (((Parameter) parameter).valueClass != null) {
          multiSelection.invokeOnAll(setMethod, args);
        }
        else {
          UnitValueEditorAction action =
            new UnitValueEditorAction(this, currentValue);
          try {
            action.execute(true);
          }
          catch (Exception e2) {
            Log.d(e2);
          }
        }
      }
    }
    catch (Exception e2) {
      Log.d(e2);
    }
    
    updating = false;
  }
  
  public void focusGained(FocusEvent e)
  {
    // Baseline for the change checks in actionPerformed and focusLost.
    originalValue = currentValue.copy();
    
    if (((Parameter) parameter).valueClass != null) {
      UndoHistory undoManager =
          (UndoHistory) roomObject.getRoom().getUndoManager();
      // Opens an edit in the undo history so that changes made while the field has focus can be
      // closed as one entry in focusLost.
      undoManager.beginEdit();
      }
  }

  public void focusLost(FocusEvent e)
  {
    if (((Parameter) parameter).valueClass != null) {
      UndoHistory undoManager =
        (UndoHistory) roomObject.getRoom().getUndoManager();
      // If nothing was recorded during focus, the edit is cancelled so no empty entry appears.
      if (undoManager.hasEdits()) {
        undoManager.endEdit(PropertiesPanel.getString(parameter));
      }
      else {
        undoManager.cancelEdit();
      }
      }

    currentValue = (UnitValue) get();
    // Without a valueClass, a single object's change (already applied in actionPerformed) is
    // recorded here with both new and original values; multi-selections were handled in
    // actionPerformed.
    if (((Parameter) parameter).valueClass == null) {
      if (multiSelection == null) {
        if (currentValue.compareRounded(originalValue) != 0) {
          UnitValueEditorAction action =
            new UnitValueEditorAction(this, currentValue, originalValue);
          try {
            action.execute(true);
          }
          catch (Exception e2) {
            Log.d(e2);
          }
        }
      }
    }

    // The field is reset to the object's stored value and its colour restored, clearing any mark
    // set in actionPerformed.
    valueField.setValue((UnitValue) currentValue);
    valueField.setFieldColor(true);
  }
  
}
