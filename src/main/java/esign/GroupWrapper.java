/*
 * Adapts a Shout3D Group node to the GroupNode2 interface, converting between wrapped TypedNamed
 * children and raw scene nodes through NodeAdapter. Every method calls checkNode first. Every
 * method that changes the children then asks the browser to render once, so the change appears on
 * screen.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import shout3d.core.Group;
import shout3d.core.Node;

public class GroupWrapper extends NodeAdapter implements GroupNode2 {


	public GroupWrapper(Node node) {
		super(node);
	}

	/** returns the wrapped children of the group */
	@Override
	public final TypedNamed[] getChildren() {
        checkNode();
		return NodeAdapter.wrapAll(((Group) node).children.getValue());
	}

	/** returns the wrapped child with the given DEF name */
	@Override
	public final TypedNamed getChild(String name) {
        checkNode();
        // Returns the first child whose DEF name matches. A null or empty name, or a group without
        // children, gives null, and when nothing matches, null is passed to NodeAdapter.wrap.
        Node[] aGetChildren = ((Group) node).children.getValue();
        if (name == null || name.equals("") || aGetChildren == null || aGetChildren.length == 0)
            return null;

		Node child = null;
		for (int i = 0; i < aGetChildren.length; i++)
			if (name.equals(aGetChildren[i].getDEFName())) {
				child = aGetChildren[i];
				break;
			}
        return NodeAdapter.wrap(child);
	}

	/** replaces the children of the group, removing all of them when none are given */
	@Override
    public final void setChildren(TypedNamed[] children) {
        checkNode();
        // A null or empty array clears the group instead of setting an empty children value.
        if (children == null || children.length == 0)
            removeAllChildren();
		else
            ((Group) node).children.setValue(NodeAdapter.unwrapAll(children));
		Shout3DBrowser.instance.renderOnce();
	}

	@Override
    public final void addChild(TypedNamed child) {
        checkNode();
        if (child == null)
            return;
        Node[] nodes = new Node[1];
        // The child must be a NodeAdapter because its raw node is read directly; any other
        // TypedNamed fails the cast.
        nodes[0] = ((NodeAdapter) child).node;
		((Group) node).addChildren(nodes);
		Shout3DBrowser.instance.renderOnce();
	}

	@Override
    public final void addChildren(TypedNamed[] children) {
        checkNode();
        if (children == null || children.length == 0)
            return;
        ((Group) node).addChildren(NodeAdapter.unwrapAll(children));
        Shout3DBrowser.instance.renderOnce();
    }

	@Override
    public final void removeChild(TypedNamed child) {
        checkNode();
        if (child == null)
            return;
        Node[] nodes = new Node[1];
        nodes[0] = ((NodeAdapter) child).node;
		((Group) node).removeChildren(nodes);
		Shout3DBrowser.instance.renderOnce();
	}

	@Override
	public final void removeAllChildren() {
        checkNode();
        ((Group) node).removeChildren(((Group) node).children.getValue());
		Shout3DBrowser.instance.renderOnce();
	}
}
