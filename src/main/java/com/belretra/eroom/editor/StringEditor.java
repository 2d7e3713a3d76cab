/*
 * Edits a string parameter: if the room object has a public "set<name>(String)" the editor shows a
 * text field, otherwise a read-only label. update() copies get() into whichever component exists.
 * Pressing Enter, or a permanent focus loss, wraps the typed text in a StringEditorUndoableEdit
 * that is posted to the room's undo history only when it reports a change. processRemoval commits
 * any text still being typed before detaching the listeners.
 */
package com.belretra.eroom.editor;

import com.belretra.eroom.Parameter;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.undoable.StringEditorUndoableEdit;

import esign.UndoHistory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class StringEditor extends Editor implements ActionListener,
  FocusListener
{
  private static Logger log =
    Logger.getLogger("com.belretra.assortment.model.StringEditor");

  public JTextField textField;
  public JLabel label;

  /**
   * A null value marks the editor read-only; see isReadOnly.
   */
  public Method setMethod = null;

  public boolean updating = false;

  public StringEditor(RoomObject roomObject, Parameter parameter,
    Method setMethod)
  {
    super(roomObject, parameter, setMethod);

    try {
      this.setMethod = this.roomObject.getClass()
        .getMethod("set" + parameter.name, new Class[] { String.class });
    }
    catch (java.lang.NoSuchMethodException e) {
      this.setMethod = null;
    }
    catch (Exception e) {
      log.log(Level.SEVERE, "cannot get setter method", e);
    }

    // The component is chosen once here, so an editor built read-only keeps its label for its
    // whole life.
    if (isReadOnly()) {
      label = new JLabel("");
    }
    else {
      textField = new JTextField();
      textField.addActionListener(this);
      textField.addFocusListener(this);
    }
  }

  public boolean isReadOnly()
  {
    return (setMethod == null);
  }

  public void processRemoval()
  {
    if (textField != null) {
      // Text still in a focused field would be lost on removal; focusLost(null) takes its null
      // branch and commits it.
      if (textField.hasFocus()) {
        focusLost(null);
      }
      textField.removeActionListener(this);
      textField.removeFocusListener(this);
    }
    super.processRemoval();
  }

  public void update()
  {
    // Skipped while actionPerformed is committing, so reading the value back cannot overwrite the
    // field mid-edit.
    if (updating)
      return;

    String text = (String) get();

    if (textField != null) {
      boolean enable = parameter.isEnabled();
      if (enable != textField.isEnabled()) {
        if (enabled)
          textField.setEnabled(enable);
      }
      String textField_text = textField.getText();
      if (textField_text != text
        || (textField_text != null && textField_text.equals(text))) {
        textField.setText(text);
      }
    }
    else {
      // Read-only path: the label just mirrors the current value.
      label.setText(text);
    }
  }

  public Component getComponent()
  {
    if (textField != null) {
      return textField;
    }
    else {
      return label;
    }
  }

  public Method getSetMethod()
  {
    return setMethod;
  }

  /**
   * Also called with a null event from focusLost; the event is not used.
   */
  public void actionPerformed(ActionEvent e)
  {
    updating = true;

    String newValue = textField.getText();
    UndoHistory undoManager = getRoomObject().getRoom().getUndoManager();
    StringEditorUndoableEdit editorUndoableEdit =
      new StringEditorUndoableEdit(this, newValue);
    // The edit is bracketed by beginEdit and endEdit, and changed() then decides whether it
    // reaches the undo history, so committing unchanged text adds no undo step.
    editorUndoableEdit.beginEdit();
    editorUndoableEdit.endEdit();
    if (editorUndoableEdit.changed()) {
      undoManager.postEdit(editorUndoableEdit);
    }

    updating = false;
  }

  public void focusGained(FocusEvent e)
  {
  }

  public void focusLost(FocusEvent e)
  {
    // A temporary focus loss, such as switching to another window, does not commit; the null event
    // sent by processRemoval always commits.
    if (e == null || !e.isTemporary()) {
      actionPerformed(null);
    }
  }

}
