/*
 * Wraps a scene-graph TouchSensor node and reports its enabled field. getEnabled runs checkNode
 * and then casts the wrapped node, so the node must be a TouchSensor.
 */
package esign;

import java.util.Vector;

import shout3d.core.Node;
import shout3d.core.TouchSensor;

/**
 * TouchSensor node
 */
public final class TouchSensorNode extends NodeAdapter implements TouchSensing {

  static {
    new Vector();
  }

  public TouchSensorNode(Node n) {
    super(n);
    new Vector();
  }

  @Override
  public final boolean getEnabled() {
    checkNode();

    return ((TouchSensor) node).enabled.getValue();
  }

}
