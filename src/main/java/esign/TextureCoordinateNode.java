/*
 * Wraps a scene node as a TextureCoordinate so its point values can be read and written as a flat
 * float array. Each write triggers one render so the change becomes visible.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import shout3d.core.Node;
import shout3d.core.TextureCoordinate;

/**
 * A convenience wrapper for a TextureCoordinate Node in a Shout3D Scene.
 */
public final class TextureCoordinateNode extends CoordWrapper implements
        FloatArrayNode {

    public TextureCoordinateNode(final Node node) {
        super(node);
    }

    @Override
    public final void setValues(final float values[]) {
        checkNode();
        ((TextureCoordinate) node).point.setValue(values);
        Shout3DBrowser.instance.renderOnce();
    }

    @Override
    public final float[] getValues() {
        checkNode();
        return ((TextureCoordinate) node).point.getValue();
    }
}
