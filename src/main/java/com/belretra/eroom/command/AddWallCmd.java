/*
 * Adds a single wall with two presses. Its creation, endpoint moves, neighbour changes and a
 * possible deletion are recorded as undoable actions in one group, which start opens and stop
 * executes. The command listens to the wall it draws, and whenever a neighbour changes it first
 * commits pending point moves, so the group keeps the moves ahead of the link change.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.Wall;
import com.belretra.eroom.WallListener;
import com.belretra.eroom.undoable.AddWallAction;
import com.belretra.eroom.undoable.ChangeWallNeighbourAction;
import com.belretra.eroom.undoable.DeleteWallAction;
import com.belretra.eroom.undoable.MoveWallPointAction;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;

import esign.Vector2d;

import java.awt.event.MouseEvent;

public class AddWallCmd extends Command implements WallListener
{
  /**
   * Static, so it applies to every wall command. When true, the first press also adds a
   * dimensioning line attached to the new wall.
   */
  public static boolean autoDimension = true;

  public Wall wall;
  public UndoableActionGroup undoGroup = null;

  public Vector2d[] initialPoints = new Vector2d[]{new Vector2d(), new Vector2d()};
  
  /**
   * fixedIndex is the end that stays in place and movingIndex is the end that follows the mouse.
   * start resets them to 0 and 1.
   */
  public int fixedIndex = 0;
  public int movingIndex = 1;

  public AddWallCmd()
  {
    super("Add Wall", Wall.class, null);
  }

  public void moveEvent(MouseEvent me, double x, double y, RoomObject hitObject)
  {
    if (wall != null)
    {
      wall.movePointSnap(movingIndex, x, y);
    }
  }

  public void pressEvent(MouseEvent me, double x, double y, boolean dragging, RoomObject hitObject)
  {
    if (wall == null)
    {
      startWall();
      wall.movePoint(1, x + 10e-6, y);
      wall.movePointSnap(0, x, y);
      // If point 0 found no neighbour, point 1 is snapped to the same spot. When that end
      // connects, the roles swap, so point 0 follows the mouse and end 1 stays linked.
      if (wall.getNeighbour(0) == null)
      {
        wall.movePointSnap(1, x, y);
        if (wall.getNeighbour(1) != null)
        {
          fixedIndex = 1;
          movingIndex = 0;
        }
      }
      commandPanel.getRoom().setSelectedObjects(wall, true);
      if (autoDimension)
      {
        new AddDimensioningLineCmd(wall).start();
      }
    }
    else
    {
      wall.movePointSnap(movingIndex, x, y);
      stopAfterRelease();
    }
  }

  public void start()
  {
    super.start();
    wall = null;
    fixedIndex = 0;
    movingIndex = 1;
    
    undoGroup = new UndoableActionGroup(CommandPanel.getLocalizedDescription(this));
    undoGroup.begin();
  }
  
  public void stop()
  {
    super.stop();
    releaseWall();
    
    // releaseWall runs first so the wall's point moves are recorded before a wall whose
    // getWidthInternal is zero or negative is deleted.
    if (wall != null && wall.getWidthInternal() <= 0)
    {
      DeleteWallAction action = new DeleteWallAction(wall);
      try
      {
        action.execute(true);
      }
      catch (Exception ex)
      {
        Log.d(ex);
      }
    }
    
    undoGroup.end();
    try
    {
      undoGroup.execute(true);
    }
    catch (Exception ex)
    {
      Log.d(ex);
    }
    undoGroup = null;
    
    wall = null;
  }
  
  public final void releaseWall()
  {
    if (wall != null)
    {
      commitPoints();
      wall.setWallListener(null);
    }
  }
  
  public final void attachWall(Wall wall)
  {
    this.wall = wall;
    initialPoints[0].set(wall.getPoint(0));
    initialPoints[1].set(wall.getPoint(1));
    wall.setWallListener(this);
  }
  
  public final void startWall()
  {
    // Any wall still attached is committed and detached before a new one is created.
    releaseWall();
    
    Wall wall0 = (Wall)constructObject();
    AddWallAction action0 = new AddWallAction(commandPanel.getRoom(), wall0);
    try
    {
      action0.execute(true);
    }
    catch (Exception ex)
    {
      Log.d(ex);
    }
    attachWall(wall0);
  }
  
  public final void commitPoints()
  {
    final int[] pointIndices = new int[]{0, 1};
    for (int i = 0 ; i < pointIndices.length ; ++i)
    {
      final int constrainedIndex = pointIndices[i];
      final Vector2d currPoint = wall.getPoint(constrainedIndex);
      final Vector2d constPoint = initialPoints[constrainedIndex];
      if (!constPoint.equals(currPoint))
      {
        MoveWallPointAction action = new MoveWallPointAction(wall, constrainedIndex,
              currPoint.x, currPoint.y, constPoint.x, constPoint.y);
        
        try
        {
          action.execute(true);
        }
        catch (Exception ex)
        {
          Log.d(ex);
        }
        
        // Moving the baseline stops the same move from being recorded twice when commitPoints runs
        // again from neighbourChanged or releaseWall.
        constPoint.set(currPoint);
      }
    }
  }
  
  /**
   * Point moves are recorded later by commitPoints, so this callback does nothing.
   */
  public void pointMoved(int pointIndex, double oldX, double oldY, double newX, double newY){}
  
  public void neighbourChanged(int direction, Wall oldNeighbour, Wall newNeighbour)
  {
    commitPoints();

    ChangeWallNeighbourAction action = new ChangeWallNeighbourAction(wall,
        direction, oldNeighbour, newNeighbour);
    
    try
    {
      action.execute(true);
    }
    catch (Exception ex)
    {
      Log.d(ex);
    }
  }
}
