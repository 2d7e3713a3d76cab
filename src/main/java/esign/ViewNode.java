package esign;

public interface ViewNode extends Bindable {
	
	public String getDescription();
	
	public Vector3f2 getPosition ();
	
	public Vector4f getRotation ();
	
	public float getDistance ();
	
	public void setPosition (Vector3f2 position);
	
	public void setRotation (Vector4f rotation);

	public void setPositionAndRotation(Vector3f2 position, Vector4f rotation);
	
	public void setDistance(float distance);
}
