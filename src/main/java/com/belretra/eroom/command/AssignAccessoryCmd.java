/*
 * Opens an AccessoryDialog for the selected FloorRegion and then ends at once. Its component is
 * enabled only while a FloorRegion is selected, which is tracked through a selection listener on
 * the panel's room.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.EroomSelectionListener;
import com.belretra.eroom.EroomViewer;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.dialog.AccessoryDialog;

import esign.CatalogManager;

public class AssignAccessoryCmd extends Command implements EroomSelectionListener
{
  public CatalogManager accessory;
  
  public AssignAccessoryCmd(CatalogManager accessory)
  {
    super("Assign Accessory", null, null);
    this.accessory = accessory;
  }
  
  public void setCommandPanel(CommandPanel aPanel)
  {
    CommandPanel oldPanel = commandPanel;
    super.setCommandPanel(aPanel);
    // A new panel registers the listener and disables the component until selectionChanged reports
    // a floor region. Clearing the panel removes the listener from the previous room and
    // re-enables the component.
    if (aPanel != null)
    {
      aPanel.getRoom().addEroomSelectionListener(this);
      component.setEnabled(false);
    }
    else
    {
      // the new panel is null, so the listener is removed from the previous one
      if (oldPanel != null)
      {
        oldPanel.getRoom().removeEroomSelectionListener(this);
      }
      component.setEnabled(true);
    }
  }
  
  public void start()
  {
    super.start();
    EroomViewer room = commandPanel.getRoom();
    RoomObject selectedObject = room.getSelectedObject();
    if (selectedObject != null && selectedObject instanceof FloorRegion)
    {
      FloorRegion target = (FloorRegion)selectedObject;
      AccessoryDialog dialog = new AccessoryDialog(this, room.getFrame(), accessory, target);
      dialog.show();
      dialog.isOK();
    }
    // stop runs whether or not a dialog was shown, so each start is one use.
    stop();
  }
  
  public void selectionChanged()
  {
    RoomObject selectedObject = commandPanel.getRoom().getSelectedObject();
    boolean isFloorRegionSelected = selectedObject != null && selectedObject instanceof FloorRegion;
    // setEnabled is called only when the state actually changes.
    if (component.isEnabled() != isFloorRegionSelected)
    {
      component.setEnabled(isFloorRegionSelected);
    }
  }
}
