package esign;

public interface Mesh extends Describable
{
	public void setValues(float[] values);
	public float[] getValues();
}
