/*
 * Reads and writes the colours and transparency of the wrapped Shout3D Material node. The fill
 * colour maps to its diffuse colour and the line colour to its emissive colour. Each setter then
 * asks the shared Shout3D browser to render once, so the change shows.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import java.awt.Color;

import shout3d.core.Material;
import shout3d.core.Node;

/**
 * Wraps a Shout3D Material node.
 */
public final class MaterialNode extends NodeAdapter implements ColoredItem {

    public MaterialNode(Node node) {
        super(node);
    }

    @Override
    public final Color getFillColor() {
        checkNode();
        // The components are floats from 0 to 1, so the float Color constructor is used; a value
        // outside that range makes it throw.
        float[] c = ((Material) node).diffuseColor.getValue();
        return new Color(c[0], c[1], c[2]);
    }

    @Override
    public final Color getLineColor() {
        checkNode();
        float[] c = ((Material) node).emissiveColor.getValue();
        return new Color(c[0], c[1], c[2]);
    }

    @Override
    public final float getTransparency() {
        checkNode();
        return ((Material) node).transparency.getValue();
    }

    @Override
    public final void setFillColor(Color color) {
        checkNode();
        // A null colour leaves the node unchanged, but the scene is still rendered again.
        if (color != null)
            ((Material) node).diffuseColor.setValue(color.getRGBColorComponents(null));
        Shout3DBrowser.instance.renderOnce();
    }

    @Override
    public final void setLineColor(Color color) {
        checkNode();
        if (color != null)
            ((Material) node).emissiveColor.setValue(color.getRGBColorComponents(null));
        Shout3DBrowser.instance.renderOnce();
    }
}
