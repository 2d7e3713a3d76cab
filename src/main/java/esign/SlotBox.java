package esign;

public final class SlotBox extends BoundSlot
{

	public SlotBox(Figure fig, int position)
	{	
		super(fig, position);
	}


	/**
	* Returns the bounds of the underlying figure if it is a {@link BoundedFigure},
	* else the default box of this slot.
	*/
	@Override
	public final IntRect getBoundItem()
	{
		return (figure instanceof BoundedFigure)
								? ((BoundedFigure)figure).getBounds()
								: super.getBoundItem();
	}


}
