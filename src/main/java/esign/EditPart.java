/*
 * Contract for an editor part that wraps a model object and sits in a parent and child tree with a
 * depth. It holds edit policies and listeners, and turns CommandEvent requests into Command2
 * objects or direct actions.
 */
package esign;

import java.util.List;

public interface EditPart extends BasicPart {
	void activate();
	void addEditPolicy(EditPolicy editPolicy);
	void addNotify();
	void addChild(CommandEvent child);
	void deactivate();
	Command2 createChild(CommandEvent object);
	Refreshable2 getFigure();
	Object getModel();
  EditPart getParent();
	EditPartViewer getViewer();
	int getDepth();
    /**
     * Children are looked up, added, linked and removed by their model event rather than by part.
     */
    EditPart getChildAt(CommandEvent model);
	boolean containsChild(CommandEvent model);
	Canvas2 getRegistry();
	boolean hasFocus();
	void setPropertyValue(Object id, BaseTool value);
    void removeChild(CommandEvent model);
	List getChildren();
	boolean isActive();
	boolean isSelectable();
	void refresh();
	void removeEditPolicy(EditPolicy policy);
	void removeNotify();
	void setSelected(boolean value);
    void setModel(Object model);
	void setParent(EditPart parent);
	void addEditPartListener(EditPartListener listener);
	void removeEditPartListener(EditPartListener listener);
	void setDepth(int depth);
	void unlinkChild(CommandEvent model);
	void linkChild(CommandEvent model);
	/** Performs the given request, e.g. a direct edit. */
	void invoke(CommandEvent request);
	/** Ends the given request. */
	void finish(CommandEvent request);
}
