/*
 * Declares a typed, named item whose fill and line colors can be read and set, with a read-only
 * transparency.
 */
package esign;

public interface ColoredItem extends TypedNamed {

	public java.awt.Color getFillColor ();
	
	public java.awt.Color getLineColor ();
	
	public float getTransparency ();

	public void setFillColor (java.awt.Color color);
	
	public void setLineColor (java.awt.Color color);
}
