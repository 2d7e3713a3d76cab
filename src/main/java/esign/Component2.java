package esign;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of the edit parts and figures: model, parent and child parts, policies, activation and validation;
 * bounds, painting and property change events.
 * Requests go to the installed policies; a part without policies gives no command and no target.
 */
public class Component2 implements EditPart, Figure {

	public EditPart parentNode;
	public List children = new ArrayList();
	public IntRect boundsCache = new IntRect();

	private Object model;
	private Map policies = new LinkedHashMap();
	private List itemKeys = new ArrayList();
	private List partListeners = new ArrayList();
	private boolean active;
	private boolean valid;
	private boolean selected;
	private int depth;
	private Color background;
	private boolean opaque;
	private Paintable border;
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public Object getAdapter(Class adapter) {
		return adapter.isInstance(this) ? this : null;
	}

	public Object getModel() {
		return model;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	/** Parts and figures are children of Component2s only. */
	public Component2 getParent() {
		return (Component2) parentNode;
	}

	public void setParent(EditPart parent) {
		parentNode = parent;
	}

	/** Returns the root of the tree of this part, or null. */
	public Node getParentNode() {
		return parentNode == null ? null : ((Component2) parentNode).getParentNode();
	}

	/** Returns the canvas that shows this part, or null. */
	public Canvas2 getRegistry() {
		Node root = getParentNode();
		return root == null ? null : root.getHost();
	}

	public EditPartViewer getViewer() {
		return parentNode == null ? null : parentNode.getViewer();
	}

	public List getChildren() {
		return children;
	}

	/** Adds the child part at the index (-1: at the end) and shows it. */
	public void addChild(EditPart child, int index) {
		if (index == -1)
			index = children.size();
		children.add(index, child);
		child.setParent(this);
		attach(child, index);
		child.addNotify();
		if (isActive())
			child.activate();
		for (int i = 0; i < partListeners.size(); i++)
			((EditPartListener) partListeners.get(i)).childAdded(child);
	}

	public void addEditPartListener(EditPartListener listener) {
		partListeners.add(listener);
	}

	public void removeEditPartListener(EditPartListener listener) {
		partListeners.remove(listener);
	}

	/** Removes the child part. */
	public void removePeer(EditPart child) {
		if (isActive())
			child.deactivate();
		child.removeNotify();
		detach(child);
		child.setParent(null);
		children.remove(child);
	}

	/** Shows the view of the child part; parts with views override it. */
	public void attach(EditPart child, int index) {
	}

	public void detach(EditPart child) {
	}

	/** Installs the policies of this part; called when it is added. */
	public void onInit() {
	}

	public void addNotify() {
		onInit();
		for (int i = 0; i < children.size(); i++)
			((EditPart) children.get(i)).addNotify();
		refresh();
	}

	public void removeNotify() {
		for (int i = 0; i < children.size(); i++)
			((EditPart) children.get(i)).removeNotify();
	}

	/** Activates the policies, then the children. */
	public void activate() {
		active = true;
		for (Iterator i = policies.values().iterator(); i.hasNext();) {
			Object policy = i.next();
			if (policy instanceof BaseTool)
				((BaseTool) policy).activate();
		}
		for (int i = 0; i < children.size(); i++)
			((EditPart) children.get(i)).activate();
	}

	public void deactivate() {
		for (int i = 0; i < children.size(); i++)
			((EditPart) children.get(i)).deactivate();
		for (Iterator i = policies.values().iterator(); i.hasNext();) {
			Object policy = i.next();
			if (policy instanceof BaseTool)
				((BaseTool) policy).deactivate();
		}
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public void addEditPolicy(EditPolicy editPolicy) {
		policies.put(editPolicy, editPolicy);
	}

	public void removeEditPolicy(EditPolicy policy) {
		policies.values().remove(policy);
	}

	/** Installs the policy under the key; on an active part it is activated (and the one it replaces deactivated). */
	public void setPropertyValue(Object id, BaseTool value) {
		value.setParent(this);
		Object old = policies.put(id, value);
		if (isActive() && old instanceof BaseTool)
			((BaseTool) old).deactivate();
		if (isActive())
			value.activate();
	}

	/** Returns the commands of the policies for the request, or null. */
	public Command2 createChild(CommandEvent request) {
		CompositeCommand command = new CompositeCommand();
		for (Iterator i = policies.values().iterator(); i.hasNext();) {
			Object policy = i.next();
			if (policy instanceof BaseTool)
				command.add(((BaseTool) policy).getCursor(request));
		}
		return command.unwrap();
	}

	/** Returns the part that the first policy that knows one names as target of the request, or null. */
	public EditPart getChildAt(CommandEvent request) {
		for (Iterator i = policies.values().iterator(); i.hasNext();) {
			Object policy = i.next();
			EditPart target;
			if (policy instanceof BaseTool && (target = ((BaseTool) policy).getOverlay(request)) != null)
				return target;
		}
		return null;
	}

	/** Returns true if a policy handles the request. */
	public boolean containsChild(CommandEvent request) {
		for (Iterator i = policies.values().iterator(); i.hasNext();) {
			Object policy = i.next();
			if (policy instanceof BaseTool && ((BaseTool) policy).isHit(request))
				return true;
		}
		return false;
	}

	public void addChild(CommandEvent request) {
	}

	public void removeChild(CommandEvent request) {
	}

	public void linkChild(CommandEvent request) {
	}

	public void unlinkChild(CommandEvent request) {
	}

	public void invoke(CommandEvent request) {
	}

	public void finish(CommandEvent request) {
	}

	/** Returns the tool that drags this part, or null. */
	public Refreshable2 getFigure() {
		return null;
	}

	public boolean hasFocus() {
		return selected;
	}

	public boolean isSelectable() {
		return true;
	}

	/** Gives the part the keyboard focus or takes it away; its handle policies show or remove their handles. */
	public void setSelected(boolean value) {
		if (selected == value)
			return;
		selected = value;
		for (Iterator i = policies.values().iterator(); i.hasNext();) {
			Object policy = i.next();
			if (policy instanceof LayerList && value) {
				((LayerList) policy).onAttach();
				((LayerList) policy).createAlignHandle();
			} else if (policy instanceof LayerList) {
				((LayerList) policy).removeAlignHandle();
				((LayerList) policy).onDispose();
			}
		}
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void refresh() {
	}

	public boolean isValid() {
		return valid;
	}

	public void validate() {
		valid = true;
	}

	/** Marks this part and its parents to be validated again. */
	public void revalidate() {
		valid = false;
		if (parentNode instanceof Component2)
			((Component2) parentNode).revalidate();
	}

	public IntRect getBounds() {
		return boundsCache;
	}

	public void setBounds(IntRect bounds) {
		int dx = bounds.x - getBounds().x;
		int dy = bounds.y - getBounds().y;
		repaint();
		boundsCache = new IntRect(bounds);
		if (dx != 0 || dy != 0)
			onMove(dx, dy);
		revalidate();
		repaint();
	}

	public void setSize(Dimension2 size) {
		setBounds(new IntRect(getBounds().getPosition(), size));
	}

	/** Called when the part moved by the given distance. */
	public void onMove(int dx, int dy) {
	}

	public boolean containsPoint(int x, int y) {
		return getBounds().contains(x, y);
	}

	/** Returns true if the point hits the part. */
	public boolean hitTest(int x, int y) {
		return containsPoint(x, y);
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isOpaque() {
		return opaque;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public void setBackgroundColor(Color color) {
		background = color;
		repaint();
	}

	public void paint(Graphics2 graphics) {
		paintFigure(graphics);
		if (border != null)
			border.paint(this, graphics, border.getPreferredSize());
	}

	/** Sets the border painted around the part. */
	public void setBorder(Paintable border) {
		this.border = border;
		repaint();
	}

	/** Fills the bounds with the background if the part is opaque. */
	public void paintFigure(Graphics2 graphics) {
		if (isOpaque() && background != null) {
			IntRect b = getBounds();
			graphics.setBackgroundColor(background);
			graphics.fillRect(b.x, b.y, b.width, b.height);
		}
	}

	/** Adds a child figure. */
	public void addChild(Figure child) {
		children.add(child);
		if (child instanceof Component2)
			((Component2) child).parentNode = this;
		repaint();
	}

	public void removeChild(Figure child) {
		if (children.remove(child) && child instanceof Component2)
			((Component2) child).parentNode = null;
		repaint();
	}

	public void addFigure(Figure figure) {
		addChild(figure);
	}

	public void removeFigure(Figure figure) {
		removeChild(figure);
	}

	public void setLocation(Position location) {
		setBounds(new IntRect(location, getBounds().getSize()));
	}

	public java.awt.Cursor getCursor() {
		return getParent() == null ? null : getParent().getCursor();
	}

	public boolean isShowing() {
		return getParent() == null || getParent().isShowing();
	}

	/** Returns the deepest child figure at the point, or this part if it is hit, or null. */
	public Figure findTarget(int x, int y) {
		if (!hitTest(x, y))
			return null;
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure f;
			if (children.get(i) instanceof Figure && (f = ((Figure) children.get(i)).findTarget(x, y)) != null)
				return f;
		}
		return this;
	}

	public void translateToRelative(Position p) {
		if (getParent() != null)
			getParent().translateToRelative(p);
	}

	public void translateToAbsolute(IntRect r) {
		if (getParent() != null)
			getParent().translateToAbsolute(r);
	}

	/** Repaints the area of the part on the canvas that shows it. */
	public void repaint() {
		Canvas2 canvas = getRegistry();
		IntRect b = getBounds();
		if (canvas != null && canvas.getComponent() != null && b != null)
			canvas.getComponent().repaint(b.x, b.y, b.width, b.height);
	}

	/** Repaints the area the part covers before it changes. */
	public void invalidateArea() {
		repaint();
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(property, listener);
	}

	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		listeners.firePropertyChange(property, oldValue, newValue);
	}

	public Component2 getItemFactory() {
		return this;
	}

	public ItemKey createItemKey() {
		return new ItemKey(0, 0);
	}

	public void addItemKey(ItemKey key) {
		itemKeys.add(key);
	}
}
