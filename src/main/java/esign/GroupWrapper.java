package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import shout3d.core.Group;
import shout3d.core.Node;

public class GroupWrapper extends NodeWrapper implements PatternOutput {


	public GroupWrapper(Node node) {
		super(node);
	}

	/** returns the wrapped children of the group */
	@Override
	public final Describable[] getChildren() {
        ensureReady();
		return NodeWrapper.wrapAll(((Group) node).children.getValue());
	}

	/** returns the wrapped child with the given DEF name */
	@Override
	public final Describable findChild(String name) {
        ensureReady();
        Node[] aGetChildren = ((Group) node).children.getValue();
        if (name == null || name.equals("") || aGetChildren == null || aGetChildren.length == 0)
            return null;

		Node child = null;
		for (int i = 0; i < aGetChildren.length; i++)
			if (name.equals(aGetChildren[i].getDEFName())) {
				child = aGetChildren[i];
				break;
			}
        return NodeWrapper.wrap(child);
	}

	/** replaces the children of the group, removing all of them when none are given */
	@Override
    public final void setChildren(Describable[] children) {
        ensureReady();
        if (children == null || children.length == 0)
            removeAllChildren();
		else
            ((Group) node).children.setValue(NodeWrapper.unwrapAll(children));
		Shout3DBrowser.instance.renderOnce();
	}

	@Override
    public final void addChild(Describable child) {
        ensureReady();
        if (child == null)
            return;
        Node[] nodes = new Node[1];
        nodes[0] = ((NodeWrapper) child).node;
		((Group) node).addChildren(nodes);
		Shout3DBrowser.instance.renderOnce();
	}

	@Override
    public final void addChildren2(Describable[] children) {
        ensureReady();
        if (children == null || children.length == 0)
            return;
        ((Group) node).addChildren(NodeWrapper.unwrapAll(children));
        Shout3DBrowser.instance.renderOnce();
    }

	@Override
    public final void removeChild(Describable child) {
        ensureReady();
        if (child == null)
            return;
        Node[] nodes = new Node[1];
        nodes[0] = ((NodeWrapper) child).node;
		((Group) node).removeChildren(nodes);
		Shout3DBrowser.instance.renderOnce();
	}

	@Override
	public final void removeAllChildren() {
        ensureReady();
        ((Group) node).removeChildren(((Group) node).children.getValue());
		Shout3DBrowser.instance.renderOnce();
	}
}
