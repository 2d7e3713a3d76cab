/*
 * Adapts a Shout3D Viewpoint node to the ViewNode camera interface. Each accessor calls checkNode
 * first, then reads or writes a field of the node, converting between its float arrays and the
 * Vector3f2 and Vector4f types. Setting the position or the orientation asks the browser singleton
 * to render once so the view updates; setting the field of view does not.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import shout3d.core.Node;
import shout3d.core.Viewpoint;

/** The Shout3D viewpoint as the 3D view's camera node (X3DView of the start world). */
public class ViewpointWrapper extends NodeAdapter implements ViewNode {

	public ViewpointWrapper(Node node) {
		super(node);
	}

	@Override
	public final String getDescription() {
		checkNode();
		return ((Viewpoint) node).description.getValue();
	}

	@Override
	public final Vector3f2 getPosition() {
		checkNode();
		return new Vector3f2(((Viewpoint) node).position.getValue());
	}

	@Override
	public final Vector4f getOrientation() {
		checkNode();
		// The array follows the VRML rotation layout: the axis x, y and z, then the angle.
		float[] o = ((Viewpoint) node).orientation.getValue();
		return new Vector4f(o[0], o[1], o[2], o[3]);
	}

	@Override
	public final float getFieldOfView() {
		checkNode();
		return ((Viewpoint) node).fieldOfView.getValue().floatValue();
	}

	@Override
	public final void setPosition(Vector3f2 position) {
		checkNode();
		((Viewpoint) node).position.setValue(position.toFloatArray());
		Shout3DBrowser.instance.renderOnce();
	}

	@Override
	public final void setOrientation(Vector4f orientation) {
		checkNode();
		((Viewpoint) node).orientation.setValue(orientation.toFloatArray());
		Shout3DBrowser.instance.renderOnce();
	}

	@Override
	public final void setPositionAndOrientation(Vector3f2 position, Vector4f orientation) {
		setPosition(position);
		setOrientation(orientation);
	}

	@Override
	public final void setFieldOfView(float fieldOfView) {
		checkNode();
		((Viewpoint) node).fieldOfView.setValue(new Float(fieldOfView));
	}

	@Override
	public final void setActive(boolean active) {
	}
}
