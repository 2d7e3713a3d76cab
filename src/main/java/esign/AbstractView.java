package esign;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the graphical editors: the tool manager (edit domain) with its command stack, the viewer of the
 * model and the editor's actions by id.
 */
public abstract class AbstractView
{
	/** The tool manager of the editor. */
	public ToolManager host;
	/** The model the editor shows. */
	public Object model;
	/** The viewer of the model. */
	public ValueProvider valueProvider;

	private final Map tools = new HashMap();

	public void setRoot(ObjectNode root)
	{
		host = root;
	}

	public Object getService(Class type)
	{
		if (type == CommandStack.class)
			return host.commandStack;
		return null;
	}

	/** Returns the actions of the editor by id. */
	public final Map getTools()
	{
		return tools;
	}

	public final ToolManager getViewManager()
	{
		return host;
	}

	public final void setValueProvider(ValueProvider viewer)
	{
		valueProvider = viewer;
		host.addView(viewer);
	}

	/** Creates the undo/redo and delete actions of the editor. */
	public void registerTools()
	{
		Tool redo = new RedoAction((ViewBase)this);
		Tool delete = new DeleteAction2((ViewBase)this);
		tools.put(redo.id, redo);
		tools.put(delete.id, delete);
	}

	/** Shows the model in the viewer. */
	public void initComponents()
	{
		valueProvider.setSource(model);
	}
}
