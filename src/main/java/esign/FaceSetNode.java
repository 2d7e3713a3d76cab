package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import shout3d.core.IndexedFaceSet;
import shout3d.core.Node;

/**
 * A GeometryNode wrapper for the shout3D IndexedFaceSet class, giving
 * access to its fields. The setters repaint the view.
 */
public final class FaceSetNode extends NodeAdapter
	implements FaceSetAccessor
{

////////////////////////////////////////////////////////
// Functionality
////////////////////////////////////////////////////////

	/**
	 * Construct a new IndexedFaceSet-wrapping node from node <var>sn</var>.
	 */
	public FaceSetNode(Node sn) { super(sn); }

	/**
	 * Return coord field.
	 */
	@Override
	public final FloatArrayHolder getCoord() {
		checkNode();
		return (FloatArrayHolder) 
			NodeAdapter.wrap(((IndexedFaceSet) node).coord.getValue());
	}

	/**
	 * Return coordIndex field.
	 */
	@Override
	public final int[] getCoordIndex() {
		checkNode();
		return ((IndexedFaceSet) node).coordIndex.getValue();
	}

	/**
	 * Return texCoord field.
	 */
	@Override
	public final FloatArrayNode getTexCoord() {
		checkNode();
		return (FloatArrayNode)
			NodeAdapter.wrap(((IndexedFaceSet) node).texCoord.getValue());
	}

	/**
	 * Return creaseAngle field.
	 */
	@Override
	public final float getCreaseAngle() {
		checkNode();
		return ((IndexedFaceSet) node).creaseAngle.getValue();
	}

	/**
	 * Return texCoordIndex field.
	 */
	@Override
	public final int[] getTexCoordIndex() {
		checkNode();
		return ((IndexedFaceSet) node).texCoordIndex.getValue();
	}

	/**
	 * Return solid field.
	 */
	@Override
	public final boolean isSolid() {
		checkNode();
		return ((IndexedFaceSet) node).solid.getValue();
	}

	/**
	 * Return ccw field.
	 */
	@Override
	public final boolean isCcw() {
		checkNode();
		return ((IndexedFaceSet) node).ccw.getValue();
	}

	/**
	 * Set coord field and repaint view.
	 */
	@Override
	public final void setCoord(FloatArrayHolder v) {
		checkNode();
		((IndexedFaceSet) node).coord.setValue(((CoordWrapper) v).node);
		Shout3DBrowser.instance.renderOnce();
	}

	/**
	 * Set coordIndex field and repaint view.
	 */
	@Override
	public final void setCoordIndex(int[] v) {
		checkNode();
		((IndexedFaceSet) node).coordIndex.setValue(v);
		Shout3DBrowser.instance.renderOnce();
	}

	/**
	 * Set texCoord field and repaint view.
	 */
	@Override
	public final void setTexCoord (FloatArrayNode v) {
		checkNode();
		((IndexedFaceSet) node).texCoord.setValue(
			((TextureCoordinateNode) v).node
		);
		Shout3DBrowser.instance.renderOnce();
	}

	/**
	 * Has no effect.
	 */
	@Override
	public final void setTexCoordLight(FloatArrayNode v) { }

	/**
	 * Set texCoordIndex field and repaint view.
	 */
	@Override
	public final void setTexCoordIndex(int[] v) {
		checkNode();
		((IndexedFaceSet) node).texCoordIndex.setValue(v);
		Shout3DBrowser.instance.renderOnce();
	}

	/**
	 * Set solid field and repaint view.
	 */
	@Override
	public final void setSolid(boolean v) {
		checkNode();
		((IndexedFaceSet) node).solid.setValue(v);
		Shout3DBrowser.instance.renderOnce();
	}

}
