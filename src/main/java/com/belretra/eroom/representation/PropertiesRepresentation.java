package com.belretra.eroom.representation;

import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RoomObject;

/**
 * PropertiesRepresentation
 *
 */
public class PropertiesRepresentation extends Representation {
  //
  // panel
  //
  public PropertiesPanel panel;
  //
  /**
   * Constructor.
   *
   * @param p PropertiesPanel
   */
  public PropertiesRepresentation(PropertiesPanel p) {
    super(null);
    panel = p;
  }

  /**
   * Is live?
   *
   * @return boolean
   */
  public boolean isLive() {
    return true;
  }

  public void setHighlighted(boolean f) {

  }

  /**
   * Update.
   */
  public void update() {
    panel.update();
  }

  public void setVisible(boolean f) {

  }

  /**
   * Set target object.
   * @param o RoomObject
   */
  public void setTarget(RoomObject o) {
    roomObject = o;
  }

  public void setSelected(boolean f) {

  }

}
