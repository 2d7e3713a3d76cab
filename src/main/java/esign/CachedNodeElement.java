/*
 * Base edit part that builds one SceneNode per part on demand and caches it. It keys the
 * registry's part map by that node and copies child moves and removals onto the node tree.
 * Subclasses supply createNode, which getNode calls only while node is still null.
 */
package esign;

public abstract class CachedNodeElement extends BaseEditPart {
	public SceneNode node;
	public abstract SceneNode createNode();

	@Override
	public final Refreshable2 getFigure() {
		return null;
	}

	@Override
	public final void moveChild(EditPart child, int index) {
        SceneNode childNode = ((CachedNodeElement) child).getNode();
        if(getNode() instanceof SceneNode) {
	        ((SceneNode) getNode()).addChild(childNode, index);
        }
    }

	public final SceneNode getNode() {
		if (node == null) {
			node = createNode();
		}
		return node;
	}

	@Override
	public final void register() {
		// unregister removes the same key, so node must not be replaced between the two calls or
		// the entry is left behind.
		getRegistry().getPartMap().put(getNode(), this);
	}

	@Override
	public final void unlink(EditPart child) {
		SceneNode childNode = ((CachedNodeElement) child).getNode();
        if(getNode() instanceof SceneNode) {
            ((SceneNode) getNode()).removeChild(childNode);
        }
        refreshScene();
	}

	public final void refreshScene() {
		((SceneCanvas) getRegistry()).redraw();
	}

	@Override
	public final void unregister() {
		getRegistry().getPartMap().remove(getNode());
	}
}
