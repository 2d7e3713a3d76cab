package esign;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * The viewer of a scene: shows its root figure in a {@link Display}, keeps the selected parts and offers the
 * zoom of its root as the Workbench property.
 */
public class DefaultValueProvider extends SceneCanvas implements ValueProvider
{
	private final List selection = new ArrayList();

	@Override
	public final void setComponent(Component component)
	{
		Display display = (Display)component;
		display.view = this;
		attach(display.getViewport());
	}

	@Override
	public final void addController(ActionController controller)
	{
		root = controller.getSettings();
		setProperty(Workbench.class.toString(), controller.context);
		getResolvers().put(ValueResolver.LOCK, controller);
	}

	@Override
	public final void addHandler(SceneHandler handler)
	{
		keyHandler = handler;
	}

	@Override
	public final void applyBindings(SegmentTree bindings)
	{
		((SceneHandler)keyHandler).parent = bindings;
	}

	@Override
	public final List getSelectedObjects()
	{
		return selection;
	}

	@Override
	public final ItemHandle findHandle(Position position)
	{
		Figure target = root == null ? null : root.findTarget(position.x, position.y);
		return target instanceof ItemHandle ? (ItemHandle)target : null;
	}
}
