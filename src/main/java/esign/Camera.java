package esign;

import java.io.Serializable;

/**
 * This class defines a camera with position and orientation
 * setters and getters similar to other 3D APIs.
 *
 * Moving forward goes along the camera's local negative Z axis.
 */
public final class Camera implements Serializable
{
	public Vector3f2 position = new Vector3f2();
	public Vector4f rotation = new Vector4f();
	public float yaw = 0.0f;
	public float pitch = 0.0f;
	public float roll = 0.0f;

	/**
	 * Set the location of the camera.
	 * @param pos The position.
	 */
	public final void setPosition(final Vector3f2 pos) {
		if (pos != null) {
			this.position.x = pos.x;
			this.position.y = pos.y;
			this.position.z = pos.z;
		}
	}

	/**
	 * Move the camera forward or backward (toward it's local negative Z).
	 * The height is kept at 0.15 or above.
	 * @param distance The distance to move.
	 */
	public final void moveForward(final float distance) {
		Matrix4 mat = Matrix4.fromRotation(rotation);
		Vector3f2 movedVec = new Vector3f2(0.0f, 0.0f, -1.0f * distance);

		mat.rotateInPlace(movedVec);

		position.x += movedVec.x;
		position.y += movedVec.y;
		if (position.y < .15) {
			position.y = .15f;
		}

		position.z += movedVec.z;
	}

	/**
	 * Move the camera relative to its yaw and change its height.
	 * The height is kept at 0.1 or above.
	 * @param deltaDistance The distance in direction of camera X,Z
	 * @param deltaPan The distance in direction of camera X consistent with 2dview pan semantics
	 * @param deltaHeight The distance in direction of camera Y
	 */
	public final void moveOrbit(final float deltaDistance, final float deltaPan, final float deltaHeight) {
		Matrix4 mat = Matrix4.fromRotation(new Vector4f(0.0f, 1.0f, 0.0f, yaw - 3.14f));
		Vector3f2 movedVec = new Vector3f2(deltaPan, 0.0f, deltaDistance);

		mat.rotateInPlace(movedVec);

		position.x += movedVec.x;

		position.y += deltaHeight;
		if (position.y < .1) {
			position.y = .1f;
		}
		position.z += movedVec.z;
	}

	/**
	 * Set the axis and angle rotation
	 * @param rotation The rotation
	 */
	public final void setRotation(final Vector4f rotation) {
		if (rotation != null) {
			this.rotation.x = rotation.x;
			this.rotation.y = rotation.y;
			this.rotation.z = rotation.z;
			this.rotation.alpha = rotation.alpha;
		}
	}

	/**
	 * Add to the yaw and pitch angles and update the camera accordingly.
	 * @param deltaYaw The delta change in yaw
	 * @param deltaPitch The delta change in pitch
	 */
	public final void rotateView(final float deltaYaw, final float deltaPitch) {
		yaw += deltaYaw;
		pitch += deltaPitch;

		updateRotation();
	}

	private void updateRotation() {
		Matrix4 xPitch = Matrix4.fromRotation(new Vector4f(1.0f, 0.0f, 0.0f, -pitch));
		Matrix4 rot = Matrix4.fromRotation(new Vector4f(0.0f, 1.0f, 0.0f, yaw - 3.14f));

		rot.multiplyBy(xPitch);

		if (roll != 0.0f) {
			Matrix4 zrot = Matrix4.fromRotation(new Vector4f(0.0f, 0.0f, 1.0f, roll));

			zrot.multiplyBy(rot);
			rot = zrot;
		}

		float[] rotAngle = rot.toAxisAngle();

		rotation.x = rotAngle[0];
		rotation.y = rotAngle[1];
		rotation.z = rotAngle[2];
		rotation.alpha = rotAngle[3];
	}

	/**
	 * Derive the yaw, pitch and roll values from the current rotation.
	 */
	public final void extractAngles() {
		Matrix4 mat = Matrix4.fromRotation(rotation);
		float[] eulerAngles = mat.toEulerAngles();

		yaw = eulerAngles[1] + 3.14f;
		pitch = -eulerAngles[0];
		roll = eulerAngles[2];
	}

	/**
	 * Set the roll for the camera.
	 *
	 * @param roll to set
	 */
	public final void setRoll(final float roll) {
		this.roll = roll;
		updateRotation();
	}
}
