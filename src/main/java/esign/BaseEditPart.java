package esign;

/**
 * Base of the parts shown by a {@link SceneCanvas}: each part puts its visual into the viewer's part map and
 * shows the visuals of its children in its own.
 */
public abstract class BaseEditPart extends Component2
{
	@Override
	public SceneCanvas getRegistry()
	{
		return (SceneCanvas)super.getRegistry();
	}

	/** Puts this part into the part map of the viewer. */
	public abstract void register();

	public abstract void unregister();

	/** Shows the visual of the child at the index in this part's visual. */
	public abstract void moveChild(EditPart child, int index);

	/** Removes the visual of the child from this part's visual. */
	public abstract void unlink(EditPart child);

	@Override
	public void addNotify()
	{
		register();
		super.addNotify();
	}

	@Override
	public void removeNotify()
	{
		super.removeNotify();
		unregister();
	}

	@Override
	public final void attach(EditPart child, int index)
	{
		moveChild(child, index);
	}

	@Override
	public final void detach(EditPart child)
	{
		unlink(child);
	}
}
