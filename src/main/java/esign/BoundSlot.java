package esign;

/**
 * Places a figure (a handle) centred on a point of the bounds of a reference figure; the position
 * names the point by the direction bits 1 north, 4 south, 8 west, 16 east (none: the centre).
 */
public class BoundSlot implements Handler
{
	public Figure figure;
	private final int position;

	public BoundSlot(Figure figure, int position)
	{
		this.figure = figure;
		this.position = position;
	}

	/** Returns the box the position refers to. */
	public IntRect getBoundItem()
	{
		return figure.getBounds();
	}

	private IntRect place(IntRect target)
	{
		IntRect box = getBoundItem();
		int x = (position & 8) != 0 ? box.x : (position & 16) != 0 ? box.right() : box.x + box.width / 2;
		int y = (position & 1) != 0 ? box.y : (position & 4) != 0 ? box.bottom() : box.y + box.height / 2;
		return new IntRect(x - (target.width + 1) / 2, y - (target.height + 1) / 2, target.width, target.height);
	}

	public void handle(Figure element)
	{
		element.setBounds(place(element.getBounds()));
	}

	public void beforeValidate(AbstractEditPart part)
	{
		part.setBounds(place(part.getBounds()));
	}
}
