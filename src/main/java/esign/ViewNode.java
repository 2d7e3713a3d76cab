/*
 * Declares a bindable viewpoint with a description, position, orientation and field of view;
 * position and orientation can also be set together in one call.
 */
package esign;

public interface ViewNode extends Bindable {
	
	public String getDescription();
	
	public Vector3f2 getPosition ();
	
	public Vector4f getOrientation ();
	
	public float getFieldOfView ();
	
	public void setPosition (Vector3f2 position);
	
	public void setOrientation (Vector4f orientation);

	public void setPositionAndOrientation(Vector3f2 position, Vector4f orientation);
	
	public void setFieldOfView(float fieldOfView);
}
