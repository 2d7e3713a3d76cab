package esign;

import javax.swing.JToggleButton;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix3f;

/**
 * Camera editor of a room photo: the {@link CameraTool} moves, turns and zooms the camera of the
 * scene drawn over the photo ({@link #preview}) and picks photo pixels that place the grid.
 */
public class Editor {
	public InteractiveImageGenerator preview = new InteractiveImageGenerator();

	/** Whether a picked pixel sets the grid's x or its z fraction. */
	public JToggleButton xToggle = new JToggleButton("x");
	public JToggleButton yToggle = new JToggleButton("y");

	public Vector3f2 position = new Vector3f2();

	public float pitch, yaw, roll;

	/** Moves the camera in its view plane. */
	public void moveView(float dx, float dy) {
		Matrix3f m = orientation();
		position.x += m.m00 * dx + m.m01 * dy;
		position.y += m.m10 * dx + m.m11 * dy;
		position.z += m.m20 * dx + m.m21 * dy;
		update();
	}

	/** Turns the camera by the given angles (radians). */
	public void moveView(float pitch, float yaw, float roll) {
		this.pitch += pitch;
		this.yaw += yaw;
		this.roll += roll;
		update();
	}

	/** Moves the camera along its line of sight. */
	public void zoom(float d) {
		Matrix3f m = orientation();
		position.x -= m.m02 * d;
		position.y -= m.m12 * d;
		position.z -= m.m22 * d;
		update();
	}

	/** While dragging, the preview draws the fast outline only. */
	public void setDragging(boolean dragging) {
		if (preview.renderer != null) preview.setPreviewMode(dragging);
	}

	/** Places the grid at the photo pixel (x, y counted from the bottom). */
	public void pickPixel(int x, int y, boolean setX, boolean setZ) {
		InteractiveImageGenerator.GridRenderer grid = preview.getOverlayRenderer();
		Vector3f2 p = grid.unprojectNormalized(x, y);
		preview.setGridFraction(setX ? p.x : grid.fractionX, setZ ? p.z : grid.fractionZ);
	}

	private Matrix3f orientation() {
		Matrix3f m = new Matrix3f(), r = new Matrix3f();
		m.rotY(yaw);
		r.rotX(pitch);
		m.mul(r);
		r.rotZ(roll);
		m.mul(r);
		return m;
	}

	private void update() {
		if (preview.renderer == null) return;
		AxisAngle4f a = new AxisAngle4f();
		a.set(orientation());
		preview.render(position, new Vector4f(a.x, a.y, a.z, a.angle));
	}
}
