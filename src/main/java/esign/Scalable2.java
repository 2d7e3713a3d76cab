/*
 * Target that accepts a zoom factor and a scroll position in integer coordinates.
 */
package esign;

public interface Scalable2 {

	public abstract void setZoom(double scale);

	public abstract void scrollTo(int x, int y);
}
