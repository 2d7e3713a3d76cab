/*
 * Declares a light source whose location, radius, attenuation, direction, color and intensity can
 * each be read and set, vectors as Vector3f2 and scalars as float.
 */
package esign;

public interface PointLightNode extends LightSource2 {

	public Vector3f2 getLocation();

	public float getRadius();

	public Vector3f2 getAttenuation();

	public Vector3f2 getDirection ();

	public void setLocation(Vector3f2 location);

	public void setRadius (float radius);

	public void setAttenuation(Vector3f2 attenuation);

	public void setDirection (Vector3f2 direction);

	public void setColor (Vector3f2 color);

	public Vector3f2 getColor2 ();

	public void setIntensity2 (float intensity);

	public float getIntensity ();
}
