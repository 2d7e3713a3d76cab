/*
 * Adds an expansion joint with two presses. The first press adds it through
 * AddExpansionJointAction and snaps point 0 to the press position. Mouse moves then drag point 1,
 * and the second press sets point 1 and ends the command.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.ExpansionJoint;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.undoable.AddExpansionJointAction;
import com.belretra.util.Log;

import java.awt.event.MouseEvent;

public class AddExpansionJointCmd extends Command
{
  public ExpansionJoint expansionJoint;
  
  public AddExpansionJointCmd()
  {
    super("Add Expansion Joint", ExpansionJoint.class, null);
  }
  
  public void moveEvent(MouseEvent me, double x, double y, RoomObject hitObject)
  {
    if (expansionJoint != null)
    {
      expansionJoint.movePointSnap(1, x, y);
    }
  }

  public void pressEvent(MouseEvent me, double x, double y, boolean dragging, RoomObject hitObject)
  {
    if (expansionJoint == null)
    {
      expansionJoint = (ExpansionJoint)constructObject();
      AddExpansionJointAction action = new AddExpansionJointAction(commandPanel.getRoom(), expansionJoint);
      try
      {
        action.execute(true);
      }
      catch (Exception ex)
      {
        Log.d(ex);
      }
      
      // Point 1 is placed 1e-5 to the right first so the two ends differ when point 0 snaps.
      expansionJoint.movePoint(1, x + 10e-6, y);
      expansionJoint.movePointSnap(0, x, y);
      commandPanel.getRoom().setSelectedObjects(expansionJoint, true);
    }
    else
    {
      expansionJoint.movePointSnap(1, x, y);
      stopAfterRelease();
    }
  }

  public void start()
  {
    super.start();
    expansionJoint = null;
  }
  
  public void stop()
  {
    super.stop();
    // Clearing the field makes the next press start a new joint.
    expansionJoint = null;
  }
}
