package esign;

import java.awt.Polygon;
import java.awt.Shape;

/**
 * A shape given by the corner points of its outline (in view coordinates) and by
 * the outline shape in model coordinates that the edit part derives from them.
 */
public class PolylineModel extends DiagramShape
{
	/** The corner points. */
	public Element2 points = new PointList();
	/** The outline in model coordinates, or null while only the points are known. */
	public Shape shape;

	/** Returns whether the points are to be derived from the shape (a shape without points). */
	public final boolean isShapeDriven()
	{
		return points.size == 0 && shape != null;
	}

	public final void setPoints(Element2 points)
	{
		this.points = points;
		firePropertyChange("points", null, null);
	}

	/** Takes the outline from the shape (or else from the points) and updates the transform regions. */
	public final void updateTransform()
	{
		if (shape != null)
			outline = shape;
		else
		{
			Polygon p = new Polygon();
			for (int i = 0; i < points.size; i++)
			{
				Position pt = points.pointAt(i);
				p.addPoint(pt.x, pt.y);
			}
			outline = p;
		}
		propagateTransforms();
	}

	/** Completes a shape read from storage. */
	public final void finish()
	{
		updateTransform();
	}

	@Override
	public void copyTo(ContainerNode dest)
	{
		super.copyTo(dest);
		if (dest instanceof PolylineModel)
		{
			PolylineModel d = (PolylineModel)dest;
			d.points = new PointList();
			for (int i = 0; i < points.size; i++)
				d.points.addPoint(points.pointAt(i).x, points.pointAt(i).y);
			d.shape = BoundsCodec.cloneShape(shape);
		}
	}
}
