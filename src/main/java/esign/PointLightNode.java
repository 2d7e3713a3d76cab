package esign;

public interface PointLightNode extends LightSource2 {

	public Vector3f2 getPosition();

	public float getRadius();
	
	public Vector3f2 getDirection ();

	public void setPosition(Vector3f2 position);
	
	public void setIntensity (float intensity);
	
	public void setDirection (Vector3f2 direction);
	
	public void setDiffuse (Vector3f2 color);
	
	public Vector3f2 getAmbient ();
	
	public void setRadius (float radius);
	
	public float getIntensity ();
	
	public void setAmbient (Vector3f2 color);
	
	public Vector3f2 getDiffuse ();
}
