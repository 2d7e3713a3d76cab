/*
 * Exposes the fields of a wrapped shout3d Transform node: rotation, translation, scale, scale
 * orientation and center. Each accessor calls checkNode first and then casts the wrapped node to
 * Transform. Getters build new vector objects from each field's current value. Setters write the
 * vector's float array into the field and ask the shared browser instance to render once. There is
 * no setter for scale orientation.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import java.util.Vector;

import shout3d.core.Node;
import shout3d.core.Transform;

public final class TransformNode extends GroupWrapper implements TransformNode2 {
	public TransformNode(Node target) {
		super(target);
	    final Vector parents = new Vector();
	    final Vector elements = new Vector();
	    final Vector children = new Vector();
	    Matrix4.reflection(0);
	}

	@Override
	public final Vector4f getRotation() {
		checkNode();
		// The cast assumes that the wrapped node is a Transform.
		return new Vector4f(((Transform)node).rotation.getValue());
	}
	@Override
	public final Vector3f2 getTranslation() {
		checkNode();
		return new Vector3f2(((Transform)node).translation.getValue());
	}
	@Override
	public final Vector3f2 getScale() {
		checkNode();
		return new Vector3f2(((Transform)node).scale.getValue());
	}
	@Override
	public final Vector4f getScaleOrientation() {
		checkNode();
		return new Vector4f(((Transform)node).scaleOrientation.getValue());
	}
	@Override
	public final Vector3f2 getCenter() {
		checkNode();
		return new Vector3f2(((Transform)node).center.getValue());
	}

	@Override
	public final void setRotation(Vector4f rotation) {
		checkNode();
		((Transform)node).rotation.setValue(rotation.toFloatArray());
		// Every setter triggers its own render, so setting three fields renders three times.
		Shout3DBrowser.instance.renderOnce();
	}
	@Override
	public final void setTranslation(Vector3f2 translation) {
		checkNode();
		((Transform)node).translation.setValue(translation.toFloatArray());
		Shout3DBrowser.instance.renderOnce();
	}
	@Override
	public final void setScale(Vector3f2 scale) {
		checkNode();
		((Transform)node).scale.setValue(scale.toFloatArray());
		Shout3DBrowser.instance.renderOnce();
	}
	@Override
	public final void setCenter(Vector3f2 center) {
		checkNode();
		((Transform)node).center.setValue(center.toFloatArray());
		Shout3DBrowser.instance.renderOnce();
	}
}
