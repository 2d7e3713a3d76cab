package esign;

/**
 * The root of a scene's figures: a viewport over the layers of the scene, whose primary layer paints the
 * shapes scaled by the zoom.
 */
public class ActionController implements ValueResolver
{
	public final ScalablePanel2 pane = new ScalablePanel2();
	/** The zoom of the primary layer. */
	public final Workbench context = new Workbench(pane);

	private final Settings2 viewport = new Settings2(true);
	private final FigureContainer layers = new FigureContainer();

	public ActionController()
	{
		layers.add(pane, "Primary Layer", -1);
		layers.add(new FigureContainer(), "Handle Layer", -1);
		layers.add(new FigureContainer(), "Feedback Layer", -1);
		viewport.figure = layers;
		viewport.addChild(layers);
	}

	/** Returns the viewport. */
	public final Settings2 getSettings()
	{
		return viewport;
	}

	/** Returns the layer with the given name. */
	@Override
	public final Figure resolve(Object id)
	{
		return layers.findChild(id);
	}
}
