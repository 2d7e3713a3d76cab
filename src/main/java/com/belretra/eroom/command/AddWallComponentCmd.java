/*
 * Places a new wall component on a wall with the mouse. The first press on a wall builds the
 * component, sets it at the pressed point, adds it through an undoable action and selects it.
 * Later moves slide it along that wall. wallComponent and host carry state between events, and
 * start and stop clear them.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.RoomObject;
import com.belretra.eroom.Wall;
import com.belretra.eroom.WallComponent;
import com.belretra.eroom.undoable.AddWallComponentAction;
import com.belretra.util.Log;

import esign.DoubleRectangle;

import java.awt.event.MouseEvent;

public class AddWallComponentCmd extends Command
{
  public WallComponent wallComponent;
  public Wall host;
  
  public AddWallComponentCmd(String description, Class componentClass, Class[] representationClasses)
  {
    super(description, componentClass, representationClasses);
    this.requiresTarget = true;
  }
  
  public void moveEvent(MouseEvent me, double x, double y, RoomObject hitObject)
  {
    if (wallComponent != null)
    {
      // Only the first coordinate of the wall-local point is used, as the position along the wall.
      double[][] localPoint = host.getLocalPoint(x, y);
      wallComponent.setX(localPoint[0][0]);
    }
  }

  public void pressEvent(MouseEvent me, double x, double y, boolean dragging, RoomObject hitObject)
  {
    if (wallComponent == null)
    {
      if (hitObject != null && hitObject instanceof Wall)
      {
        wallComponent = (WallComponent)constructObject();
        host = (Wall)hitObject;
        double[][] localPoint = host.getLocalPoint(x, y);
        DoubleRectangle rect = wallComponent.getFrontShape();
        rect.x = localPoint[0][0];
        // The host may shift the rectangle into free space before the constraint check.
        host.adjustToFreeSpace(rect);
        if (host.checkComponentConstraints(wallComponent))
        {
          AddWallComponentAction action = new AddWallComponentAction(host, wallComponent);
          try
          {
            action.execute(true);
          }
          catch (Exception ex)
          {
            // A failed execution is only logged, and the component is still selected.
            Log.d(ex);
          }
          commandPanel.getRoom().setSelectedObjects(wallComponent, true);
        }
        else
        {
          // Failing constraints discard the component so a later press can retry.
          wallComponent = null;
        }
      }
      else
      {
        stop();
      }
    }
    else if (dragging)
    {
      // A dragging press after placement ends the command, while a plain press releases the
      // component for a new placement.
      stop();
    }
    else
    {
      wallComponent = null;
    }
  }

  public void start()
  {
    super.start();
    wallComponent = null;
    host = null;
  }
  
  public void stop()
  {
    super.stop();
    wallComponent = null;
    host = null;
  }
}
