/*
 * Shows a value-less parameter as a push button. A click either builds the parameter's valueClass
 * as an UndoableAction, passing this editor to its constructor, and executes it, or, when
 * valueClass is null, calls the no-argument "set<name>()" on the room object or on every object of
 * the multi-selection. update() keeps the enabled state in step and switches between the original
 * and a bold font according to the parameter's "bold" value.
 */
package com.belretra.eroom.editor;

import com.belretra.eroom.Parameter;
import com.belretra.eroom.RoomObject;
import com.belretra.util.Log;
import com.belretra.util.UndoableAction;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JButton;

public class VoidEditor extends Editor implements ActionListener
{
  
  public JButton button;
  
  public Method setMethod;
    
  public VoidEditor(RoomObject roomObject, Parameter parameter, Method setMethod, String buttonString)
  {
    super(roomObject, parameter, setMethod);
    
    button = new JButton(buttonString);
    // Captured before any bold switch so update() can always revert to it.
    originalFont = button.getFont();
    
    button.addActionListener(this);
    
    try {
      this.setMethod = this.roomObject.getClass().
        getMethod("set" + parameter.name, (Class[]) null);
    }
    catch (Exception e) {
      Log.d(e);
    }
  }
  
  public void update()
  {
    boolean enable = parameter.isEnabled();
    if (enable != button.isEnabled()) {
      if (enabled)
        button.setEnabled(enable);
    }
    
    // Any non-null "bold" value selects bold; its content is not inspected.
    Object bold = parameter.getValue("bold");
    Font font = button.getFont();
    if (bold != null) {
      // Derived once and reused, so the identity comparison with the button's font stays valid on
      // later updates.
      if (boldFont == null)
        boldFont = originalFont.deriveFont(Font.BOLD);
      if (font != boldFont) {
        button.setFont(boldFont);
        return;
      }
    }
    else {
      if (font != originalFont)
        button.setFont(originalFont);
    }
  }
  
  public Component getComponent()
  {
    return button;
  }
  
  public Font originalFont;
  public Font boldFont = null;
  
  public void actionPerformed(ActionEvent e)
  {
    try {
      Class valueClass = ((Parameter) parameter).valueClass;
      if (valueClass != null) {
        // getConstructor matches parameter types exactly, so valueClass needs a public constructor
        // taking this editor's runtime class, not a superclass of it.
        Constructor constructor =
          valueClass.getConstructor(new Class[] { this.getClass() });
        UndoableAction action =
          (UndoableAction) constructor.newInstance(new Object[] { this });
        action.execute(true);
      }
      else {
        if (multiSelection == null) {
          setMethod.invoke(roomObject, (Object[]) null);
        }
        else {
          // Null means no arguments, matching the zero-argument setter looked up in the
          // constructor.
          multiSelection.invokeOnAll(setMethod, null);
        }
      }
    }
    catch (Exception e2) {
      // Any failure, whether in the lookup, the construction or the invocation, is only logged;
      // the button gives no feedback.
      Log.d(e2);
    }
  }

}
