package esign;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

/**
 * Edit part shown by a figure: it creates its figure lazily, puts the figures of its child parts into it,
 * listens to its model while active and places child figures by the constraints the children give.
 */
public abstract class FigureEditPart extends EditPartBase implements EditableNode, PropertyChangeListener {

	/** The selection state the figure shows; 0 when the part is not selected. */
	public int highlight;
	private Figure figure;
	private SceneNode sceneNode;

	public abstract Figure createFigure();

	/** Returns the figure of this part, created on first use. */
	public final Figure getRoot() {
		if (figure == null)
			figure = createFigure();
		return figure;
	}

	/** Returns the figure that holds the figures of the child parts. */
	public Figure getFocusedNode() {
		return getRoot();
	}

	/** Returns the connections that start at this part: shapes have none. */
	public List getChildren2() {
		return Collections.EMPTY_LIST;
	}

	/** Returns the connections that end at this part: shapes have none. */
	public List getSelectedItems() {
		return Collections.EMPTY_LIST;
	}

	/** Places a child figure: the constraint goes to the layout of its parent; without one a rectangle gives its bounds. */
	public void setProperty(Figure child, Object constraint) {
		Figure parent = child.getParent();
		FigureLayout layout = parent == null ? null : parent.getLayoutPolicy();
		if (layout != null) {
			layout.setData(child, constraint);
			parent.validate();
		}
		else if (constraint instanceof IntRect)
			child.setBounds((IntRect) constraint);
	}

	@Override
	public void attach(EditPart child, int index) {
		getFocusedNode().addChild(((EditableNode) child).getRoot());
	}

	@Override
	public void detach(EditPart child) {
		getFocusedNode().removeChild(((EditableNode) child).getRoot());
	}

	@Override
	public void activate() {
		super.activate();
		if (getModel() instanceof ContainerNode)
			((ContainerNode) getModel()).addPropertyChangeListener(this);
	}

	@Override
	public void deactivate() {
		if (getModel() instanceof ContainerNode)
			((ContainerNode) getModel()).removePropertyChangeListener(this);
		super.deactivate();
	}

	public void propertyChange(PropertyChangeEvent event) {
		refresh();
	}

	@Override
	public void refresh() {
		refreshConstraint();
		refreshView();
	}

	/** Places the figure where the model says. */
	public void refreshConstraint() {
	}

	/** Shows the state of the part (e.g. the selection) in its figure; parts that show more override it. */
	public void refreshView() {
	}

	/** Takes the figure from the points of the model again. */
	public void updateFromPoints() {
		refreshConstraint();
	}

	@Override
	public void setSelected(boolean value) {
		super.setSelected(value);
		highlight = value ? 1 : 0;
		refreshView();
	}

	/** Creates the node that shows this part in the 3D scene; parts without one return null. */
	public SceneNode createRenderer() {
		return null;
	}

	public final SceneNode getSceneNode() {
		if (sceneNode == null)
			sceneNode = createRenderer();
		return sceneNode;
	}
}
