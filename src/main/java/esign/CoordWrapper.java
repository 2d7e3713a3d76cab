/*
 * Exposes the point array of a Shout3D Coordinate node as a float array; each write renders the
 * scene once so that the new points show.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import shout3d.core.Coordinate;
import shout3d.core.Node;

/**
 * Wraps a Shout3D Coordinate node.
 */
public class CoordWrapper extends NodeAdapter implements FloatArrayHolder {

    public CoordWrapper(Node node) {
        super(node);
    }

    @Override
    public void setValues(float[] values) {
        checkNode();
        ((Coordinate) node).point.setValue(values);
        Shout3DBrowser.instance.renderOnce();
    }

    @Override
    public float[] getValues() {
        checkNode();
        return ((Coordinate) node).point.getValue();
    }
}
