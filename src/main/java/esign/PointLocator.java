package esign;

/**
 * Places a handle at a point of the shape figure it belongs to.
 */
public abstract class PointLocator
{
	/** The figure the point belongs to. */
	public ShapeElement owner;

	public PointLocator(Figure owner)
	{
		this.owner = (ShapeElement) owner;
	}

	/** Returns the point the handle is centred on, in absolute coordinates. */
	public abstract Position getReferencePoint();
}
