/*
 * Adds a dimensioning line in one of two ways: by two presses, or, when built with an attach
 * target, at once with both ends connected to the target's points 0 and 1. Point moves and
 * snapping made while the command runs are gathered into one UndoableActionGroup, which start
 * opens and createActions closes and executes.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.undoable.AddDimensioningLineAction;
import com.belretra.eroom.undoable.ChangeDimensioningLineSnappingAction;
import com.belretra.eroom.undoable.MoveDimensioningLinePointAction;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;

import esign.Vector2d;

import java.awt.event.MouseEvent;

public class AddDimensioningLineCmd extends Command
{
  public RoomObject attachTarget;
  public DimensioningLine dimensioningLine;
  public UndoableActionGroup actionGroup = null;
  
  /**
   * Endpoint positions right after the line was added. createActions records only the ends that
   * differ from these.
   */
  public Vector2d[] initialPoints = new Vector2d[]{new Vector2d(), new Vector2d()};
  
  public AddDimensioningLineCmd()
  {
    super("Add Dimensioning Line", DimensioningLine.class, null);
  }
  
  public AddDimensioningLineCmd(RoomObject attachTarget)
  {
    this();
    this.attachTarget = attachTarget;
  }
  
  public void moveEvent(MouseEvent me, double x, double y, RoomObject hitObject)
  {
    if (dimensioningLine != null)
    {
      dimensioningLine.movePointSnap(1, x, y);
    }
  }

  public void pressEvent(MouseEvent me, double x, double y, boolean dragging, RoomObject hitObject)
  {
    if (dimensioningLine == null)
    {
      addLine();
      // Point 1 is first placed 1e-5 to the right so the two ends are apart when point 0 snaps to
      // the press position. moveEvent then drags point 1.
      dimensioningLine.movePoint(1, x + 10e-6, y);
      dimensioningLine.movePointSnap(0, x, y);
      commandPanel.getRoom().setSelectedObjects(dimensioningLine, true);
    }
    else
    {
      dimensioningLine.movePointSnap(1, x, y);
      stopAfterRelease();
    }
  }

  public void start()
  {
    // The group is opened before any line exists, so the add action and the later point moves all
    // go into it.
    actionGroup = new UndoableActionGroup(CommandPanel.getLocalizedDescription(this));
    actionGroup.begin();

    if (attachTarget != null)
    {
      // In attached mode the line is finished inside start itself. createActions closes the group
      // at once, and super.start is not called.
      addLine();
      dimensioningLine.connectTo(attachTarget, 0, 0);
      dimensioningLine.connectTo(attachTarget, 1, 1);
      createActions();
    }
    else
    {
      super.start();
      dimensioningLine = null;
    }
  }
  
  public void stop()
  {
    super.stop();
    
    createActions();
    
    dimensioningLine = null;
  }
  
  public final void addLine()
  {
    dimensioningLine = (DimensioningLine)constructObject();
    // Taking the room from the target lets the attached mode work without using commandPanel.
    EroomViewer room = (attachTarget != null) ? attachTarget.getRoom() : commandPanel.getRoom();
    
    AddDimensioningLineAction action = new AddDimensioningLineAction(room, dimensioningLine);
    try
    {
      action.execute(true);
    }
    catch (Exception ex)
    {
      Log.d(ex);
    }

    initialPoints[0].set(dimensioningLine.getPoint(0));
    initialPoints[1].set(dimensioningLine.getPoint(1));
  }
  
  /**
   * Records moved points and snapping of the line as undoable actions
   * and executes the collected action group.
   */
  public final void createActions()
  {
    // For each end that moved, a move action with the new and then the old coordinates is
    // executed. If that end is snapped to a target, a snapping action with false is executed after
    // it.
    final int[] pointIndices = new int[]{0, 1};
    if (dimensioningLine != null)
    {
      for (int i = 0 ; i < pointIndices.length ; ++i)
      {
        final int constrainedIndex = pointIndices[i];
        final Vector2d currPoint = dimensioningLine.getPoint(constrainedIndex);
        final Vector2d constPoint = initialPoints[constrainedIndex];
        if (!constPoint.equals(currPoint))
        {
          MoveDimensioningLinePointAction action = new MoveDimensioningLinePointAction(dimensioningLine, constrainedIndex,
              currPoint.x, currPoint.y, constPoint.x, constPoint.y);
          try
          {
            action.execute(true);
          }
          catch (Exception ex)
          {
            Log.d(ex);
          }

          if (dimensioningLine.getTarget(constrainedIndex) != null)
          {
            ChangeDimensioningLineSnappingAction snappingAction =
                    new ChangeDimensioningLineSnappingAction(dimensioningLine,
                          dimensioningLine.getTarget(constrainedIndex),
                          dimensioningLine.getTargetPointsIndex(constrainedIndex),
                          constrainedIndex,
                          false);
            try
            {
              snappingAction.execute(true);
            }
            catch (Exception ex)
            {
              Log.d(ex);
            }
          }
        }
      }
    }

    // Exceptions from executing the whole group are ignored. The field is cleared afterwards, so
    // each start allows one call.
    actionGroup.end();
    try
    {
      actionGroup.execute(true);
    }
    catch (Exception ex)
    {
    }
    actionGroup = null;
  }
}
