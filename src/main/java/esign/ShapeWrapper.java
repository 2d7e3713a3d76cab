/*
 * Adapts a Shout3D Shape node to ShapeNode. The getters read the node's appearance and geometry
 * fields and pass the values through wrap. The setters store the node held by the given adapter
 * and then ask the browser to render one frame. Each method calls checkNode before touching the
 * node.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import shout3d.core.Node;
import shout3d.core.Shape;

/**
 * Wraps a Shout3D Shape node.
 */
public final class ShapeWrapper extends NodeAdapter implements ShapeNode {

    public ShapeWrapper(Node node) {
        super(node);
    }

    @Override
    public final BoundaryHolder getAppearance() {
        checkNode();
        return (BoundaryHolder) wrap(((Shape) node).appearance.getValue());
    }

    @Override
    public final PanelMarker getGeometry() {
        checkNode();
        return (PanelMarker) wrap(((Shape) node).geometry.getValue());
    }

    @Override
    public final void setAppearance(BoundaryHolder appearance) {
        checkNode();
        // A null argument leaves the field as it was, but a frame is still rendered.
        if (appearance != null)
            ((Shape) node).appearance.setValue(((NodeAdapter) appearance).node);
        Shout3DBrowser.instance.renderOnce();
    }

    @Override
    public final void setGeometry(PanelMarker geometry) {
        checkNode();
        if (geometry != null)
            ((Shape) node).geometry.setValue(((NodeAdapter) geometry).node);
        Shout3DBrowser.instance.renderOnce();
    }
}
