package esign;

import java.util.ArrayList;
import java.util.List;

import net.java.games.jogl.GLUtesselator;

/**
 * Base class of all nodes that exist in a scene.
 * 
 */
public class SceneNode {

	/** All children of the SceneNode. */
	public List children = new ArrayList();

	/**
	 * Adds a child-node to the SceneNode.
	 * 
	 * @param child
	 *            node to add.
	 * @param index
	 *            position at which to add the child, or -1 to append it.
	 */
	public final void addChild(SceneNode child, int index) {
		if (index == -1) {
			children.add(child);
		} else {
			children.add(index, child);
		}
	}

	/**
	 * Removes a child-node from the SceneNode.
	 * 
	 * @param child
	 *            node to remove
	 */
	public final void removeChild(SceneNode child) {
		children.remove(child);
	}

	/**
	 * Tessellates the scene-node.
	 * 
	 * @param renderer
	 *            the renderer in use.
	 * @param tessellator
	 *            a tessellator for drawing the scene (OpenGL).
	 */
	public void tessellate(SceneRenderer renderer, GLUtesselator tessellator) {

		for (int i = 0; i < children.size(); i++) {
			((SceneNode) children.get(i)).tessellate(renderer, tessellator);
		}
	}
}
