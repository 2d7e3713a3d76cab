/*
 * Draws a closed ring of walls with repeated presses. Each plain press ends the current wall and
 * starts the next one from its end. A press made while dragging finishes the ring, and one extra
 * closing wall stays connected to the newest wall.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.RoomObject;
import com.belretra.eroom.Wall;

import java.awt.event.MouseEvent;

/**
 * Adds polygon of walls.
 */
public class AddClosedWallGroupCmd extends AddWallCmd
{
  public Wall closingWall;
  
  public AddClosedWallGroupCmd()
  {
    description = "Add Closed Wall Group";
  }
  
  public void pressEvent(MouseEvent me, double x, double y, boolean dragging, RoomObject hitObject)
  {
    if (wall == null)
    {
      wall = (Wall)constructObject();
      commandPanel.getRoom().addObject(wall);
      wall.movePoint(0, x, y);
      wall.movePoint(1, x, y);
      commandPanel.getRoom().setSelectedObjects(wall, true);
      closingWall = null;
    }
    else
    {
      wall.movePoint(1, x, y);
      final Wall currWall = wall;
      if (dragging)
      {
        if (closingWall != null)
        {
          closingWall.connectTo(currWall, 0); // the last corner closes the ring anew: its floor takes in the corner
        }
        stopAfterRelease();
      }
      else
      {
        // The closing wall is built once, on the second press, and linked to end 1 of the first
        // finished wall. After that, each new wall is connected to it again at index 0.
        if (closingWall == null)
        {
          closingWall = (Wall)constructObject();
          commandPanel.getRoom().addObject(closingWall);
          closingWall.connectTo(currWall, 1);
        }
        wall = (Wall)constructObject();
        commandPanel.getRoom().addObject(wall);
        wall.connectTo(currWall, 0);
        wall.movePoint(1, x, y);
        closingWall.connectTo(wall, 0);
        commandPanel.getRoom().setSelectedObjects(wall, true);
      }
    }
  }
}
