package esign;

/**
 * Base of the holders whose figures are shown by a viewer.
 */
public abstract class ConfigBase
{
	/** The viewer that paints the figure. */
	public final SceneCanvas delegate = new SceneCanvas();
}
