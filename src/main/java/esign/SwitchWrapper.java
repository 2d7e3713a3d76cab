/*
 * Exposes a Shout3D Switch node through PointSource: each call first runs checkNode, then reads or
 * writes the node's choice list or its selected index, converting between wrapped and raw nodes.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import shout3d.core.Node;
import shout3d.core.Switch;

/**
 * Wraps a Shout3D Switch node.
 */
public final class SwitchWrapper extends NodeAdapter implements PointSource {

    public SwitchWrapper(Node node) {
        super(node);
    }

    @Override
    public final TypedNamed[] getChoices() {
        checkNode();
        return wrapAll(((Switch) node).choice.getValue());
    }

    @Override
    public final int getWhichChoice() {
        checkNode();
        return ((Switch) node).whichChoice.getValue();
    }

    @Override
    public final void setChoices(TypedNamed[] values) {
        checkNode();
        ((Switch) node).choice.setValue(values == null ? new Node[0] : unwrapAll(values));
        // Both setters ask the browser for a single render so the change shows; a null choice list
        // is stored as an empty one.
        Shout3DBrowser.instance.renderOnce();
    }

    @Override
    public final void setWhichChoice(int mode) {
        checkNode();
        ((Switch) node).whichChoice.setValue(mode);
        Shout3DBrowser.instance.renderOnce();
    }
}
