package esign;

/**
 * Base of the commands that change one point of a polyline shape: the shape, the point's index
 * and the point to set or insert.
 */
public abstract class IndexedCommand extends Command2 {
	public PolylineModel model;
	public int index;
	public Position value, element;

	/** Tells the shape's listeners that its points changed. */
	@Override
	public void execute() {
		model.setPoints(model.points);
	}
}
