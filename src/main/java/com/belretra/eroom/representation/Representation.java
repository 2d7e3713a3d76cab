package com.belretra.eroom.representation;

import com.belretra.eroom.EroomConstants;
import com.belretra.eroom.RoomObject;

/**
 * Representation
 *
 */
abstract public class Representation implements EroomConstants {
  //
  // associated room object
  //
  public RoomObject roomObject;
  //
  // element interaction flags
  //
  public int enabledFlags = 0xffff;
  //
  // constructor
  //
  public Representation(RoomObject o) {
    roomObject = o;
  }
  //
  // get room object
  //
  public RoomObject getRoomObject() {
    return roomObject;
  }
  //
  // is live
  //
  abstract public boolean isLive();
  //
  // update
  //
  abstract public void update();
  //
  // set highlighted
  //
  abstract public void setHighlighted(boolean m);
  //
  // set visible
  //
  abstract public void setVisible(boolean f);
  //
  // set object selected
  //
  abstract public void setSelected(boolean f);
  /**
   * Get controll flags.
   *
   * @return int
   */
  public int getEnabled() {
    return enabledFlags;
  }
  /**
   * Set controll flags.
   * @param flags int
   */
  public void setEnabled(int flags) {
    enabledFlags = flags;
  }

  /**
   * Are other controls enabled?
   *
   * @return boolean
   */
  public boolean isOtherControllsEnabled() {
    if ((enabledFlags & 1) != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Is geometry modification enabled?
   *
   * @return boolean
   */
  public boolean isGeometryControllsEnabled() {
    if ((enabledFlags & 2) != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Process selection.
   *
   * @param selected boolean
   * @param center boolean
   */
  public void processSelection(boolean selected, boolean center) {
    if (selected) {
      roomObject.getRoom().setSelectedObjects(roomObject, center);
    } else {
      roomObject.getRoom().setSelectedObjects(null, center);
    }
  }

}
