/*
 * Presents a string-array parameter of a room object as a combo box whose items come from the
 * editor's get() value and whose selection mirrors an integer choice read and written through
 * reflected "get<name>Choice" and "set<name>Choice" methods. The constructor resolves both methods
 * and then fills the list. update() pulls the object's choice into the combo box, and
 * itemStateChanged pushes a user selection out through a StringArrayEditorAction. A shared
 * updating flag keeps the two directions from triggering each other.
 */
package com.belretra.eroom.editor;

import com.belretra.eroom.Parameter;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.undoable.StringArrayEditorAction;
import com.belretra.util.Log;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;

import javax.swing.JComboBox;

public class StringArrayEditor extends Editor implements ItemListener
{
  public JComboBox comboBox;
  
  /**
   * Resolved by name in the constructor; if the lookup throws, the exception is only logged and
   * the field keeps whatever was assigned before the failure.
   */
  public Method getChoiceMethod;
  public Method setChoiceMethod;
  
  /**
   * True while this editor is itself changing the combo box or executing an action, so item events
   * and update() calls raised meanwhile return at once.
   */
  public boolean updating = false;
  
  public StringArrayEditor(RoomObject roomObject, Parameter parameter, Method setMethod)
  {
    super(roomObject, parameter, setMethod);
    
    comboBox = new JComboBox();
    comboBox.addItemListener(this);
    
    try {
      getChoiceMethod = this.roomObject.getClass().
        getMethod("get" + parameter.name + "Choice", (Class[]) null);
      setChoiceMethod = this.roomObject.getClass().
        getMethod("set" + parameter.name + "Choice", new Class[] { int.class });
    }
    catch (Exception e) {
      Log.d(e);
    }

    refreshItems();
  }

  /**
   * Rebuilds the whole item list from get(); a null array leaves the combo box empty, and the flag
   * stops the selection events from removeAllItems and addItem from posting actions.
   */
  public final void refreshItems()
  {
    String[] values = (String[]) get();

    updating = true;
    comboBox.removeAllItems();
    if (values != null) {
      for (int i = 0; i < values.length; i++) {
        comboBox.addItem(values[i]);
      }
    }
    updating = false;
  }

  public void update()
  {
    if (updating)
      return;

    // A forced refresh rebuilds the items before the choice is applied and clears the flag, so the
    // rebuild happens once per request.
    if (parameter.isForceRefresh()) {
      refreshItems();
      parameter.setForceRefresh(false);
    }

    Integer choice = null;
    try {
      choice = (Integer) getChoiceMethod.invoke(roomObject, (Object[]) null);
    }
    catch (Exception e) {
      Log.d(e);
    }

    int newChoice = choice.intValue();
    // The selection only moves when the index differs and items exist; a choice of -1 leaves the
    // current selection as it is.
    if (newChoice != comboBox.getSelectedIndex()
      && newChoice >= 0
      && comboBox.getItemCount() > 0) {
      updating = true;
      comboBox.setSelectedIndex(newChoice);
      updating = false;
    }
  }

  public Component getComponent()
  {
    return comboBox;
  }
  
  public Method getGetChoiceMethod()
  {
    return getChoiceMethod;
  }
  
  public Method getSetChoiceMethod()
  {
    return setChoiceMethod;
  }

  public void itemStateChanged(java.awt.event.ItemEvent e)
  {
    // Changing the selection fires DESELECTED for the old item and SELECTED for the new one, and
    // only the second should create an action.
    if (e.getStateChange() == ItemEvent.DESELECTED)
      return;

    if (updating)
      return;
      
    updating = true;
        
    try {
        
      Integer newChoice = new Integer(comboBox.getSelectedIndex());
      StringArrayEditorAction action = new StringArrayEditorAction(this, newChoice);
      action.execute(true);
    }
    catch (Exception e2) {
      Log.d(e2);
    }
        
    updating = false;
  }

}
