package esign;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the bindings: while registered with its node, the node's selection is the models of the attached parts.
 */
public abstract class BindingSupport implements NodeBinding
{
	/** The attached parts. */
	public final List parts = new ArrayList();

	public final void attachTo(EditPart part, int index)
	{
		parts.add(index, part);
		if (getNode() != null)
			register();
	}

	public final void detachFrom(EditPart part)
	{
		parts.remove(part);
		if (getNode() != null)
			register();
	}

	/** Gives the node the models of the attached parts as its selection. */
	public final void register()
	{
		List models = new ArrayList();
		for (Iterator i = parts.iterator(); i.hasNext();)
			models.add(((EditPart) i.next()).getModel());
		getNode().setSelection(new Selection(models));
	}

	/** Clears the selection of the node. */
	public final void unregister()
	{
		getNode().setSelection(Selection.EMPTY);
	}
}
