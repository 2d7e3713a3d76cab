/*
 * Exposes a named, typed object whose contents are read and written as a float array.
 */
package esign;

public interface Mesh extends TypedNamed
{
	public void setValues(float[] values);
	public float[] getValues();
}
