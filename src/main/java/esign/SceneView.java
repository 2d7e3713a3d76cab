package esign;

import java.util.ArrayList;
import java.util.List;

/**
 * A viewer that shows the scene nodes of its parts in a 3D scene drawn by a {@link SceneRenderer}, at a scale
 * to the screen.
 */
public class SceneView implements EditPartViewer
{
	/** The parts registered with the viewer. */
	public final List parts = new ArrayList();

	private final SceneRenderer renderer;
	private final double scale;

	public SceneView(SceneRenderer renderer, double scale)
	{
		this.renderer = renderer;
		this.scale = scale;
	}

	public final SceneRenderer getRenderer()
	{
		return renderer;
	}

	/** Returns the scale of the screen to the rendered image. */
	public final double getScale()
	{
		return scale;
	}

	/** Draws the scene again. */
	public final void rebuild()
	{
		if (renderer.drawable != null)
			renderer.drawable.display();
	}

	@Override
	public final void register(AbstractEditPart part)
	{
		parts.add(part);
	}

	@Override
	public final void unregister(AbstractEditPart part)
	{
		parts.remove(part);
	}
}
