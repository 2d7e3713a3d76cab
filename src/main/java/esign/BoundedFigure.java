package esign;

/**
 * A figure whose handles go around given bounds rather than around the figure's own bounds.
 */
public interface BoundedFigure
{
	IntRect getBounds();
}
