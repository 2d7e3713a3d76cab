/*
 * Declares a per-figure layout cache: data stored, read, removed or reset for each figure, plus
 * size computations and invalidation.
 */
package esign;

public interface LayoutCache {
	public Object get(Figure fig);

	public Dimension2 computePreferredSize (Figure fig, int wHint, int hHint);

	public Dimension2 computeMinimumSize (Figure fig, int wHint, int hHint);

	public void invalidate();

	public void remove(Figure fig);
	
	public void reset(Figure fig);

	public void put(Figure fig, Object cache);
}
