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
  public WallComponent component2;
  public Wall host;
  
  public AddWallComponentCmd(String description, Class componentClass, Class[] representationClasses)
  {
    super(description, componentClass, representationClasses);
    this.requiresTarget = true;
  }
  
  public void moveEvent(MouseEvent me, double x, double y, RoomObject hitObject)
  {
    if (component2 != null)
    {
      double[][] localPoint = host.getLocalPoint(x, y);
      component2.setX(localPoint[0][0]);
    }
  }

  public void pressEvent(MouseEvent me, double x, double y, boolean dragging, RoomObject hitObject)
  {
    if (component2 == null)
    {
      if (hitObject != null && hitObject instanceof Wall)
      {
        component2 = (WallComponent)constructObject();
        host = (Wall)hitObject;
        double[][] localPoint = host.getLocalPoint(x, y);
        DoubleRectangle rect = component2.getFrontShape();
        rect.x = localPoint[0][0];
        host.adjustToFreeSpace(rect);
        if (host.checkComponentConstraints(component2))
        {
          AddWallComponentAction action = new AddWallComponentAction(host, component2);
          try
          {
            action.execute(true);
          }
          catch (Exception ex)
          {
            Log.d(ex);
          }
          commandPanel.getRoom().setSelectedObjects(component2, true);
        }
        else
        {
          component2 = null;
        }
      }
      else
      {
        stop();
      }
    }
    else if (dragging)
    {
      stop();
    }
    else
    {
      component2 = null;
    }
  }

  public void start()
  {
    super.start();
    component2 = null;
    host = null;
  }
  
  public void stop()
  {
    super.stop();
    component2 = null;
    host = null;
  }
}
