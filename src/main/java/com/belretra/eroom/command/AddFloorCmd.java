/*
 * Creates one Floor for the given wall, passing the wall as the constructor argument and adding
 * the floor through AddFloorAction.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.Floor;
import com.belretra.eroom.Wall;
import com.belretra.eroom.undoable.AddFloorAction;
import com.belretra.util.Log;

/**
 * Adds floor bound to wall stopping after one use.
 */
public class AddFloorCmd extends Command
{
  public Wall wall;
  
  public AddFloorCmd(Wall wall)
  {
    super("Add Floor", Floor.class, null);
    this.constructorArgument = this.wall = wall;
  }
  
  public void start()
  {
    // start goes straight to stop, so every start adds one floor without waiting for mouse input.
    stop();
  }
  
  public void stop()
  {
    Floor floor = (Floor)constructObject();
    AddFloorAction action = new AddFloorAction(wall.getRoom(), floor, wall);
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
