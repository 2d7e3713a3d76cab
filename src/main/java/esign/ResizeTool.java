package esign;

import java.awt.Cursor;
import java.util.List;

/**
 * A Tool for resizing EditableNode objects.
 */
public final class ResizeTool extends MoveTool
{
	/**
	 * Flag bit that is set while the resize state is attached to the parent model.
	 */
	static private int handleSize = Integer.valueOf("0020", 16).intValue();

	private int direction;
	private EditableNode target;
	private Stats wrapper;
	// Used during the actual drag processing
	private Runner parentModel;

	/**
	 * Constructor for the ResizeTool
	 */
	public ResizeTool(EditableNode target, int direction) {
		this.target = target;
		this.direction = direction;
		setCursor(CursorFactory.defaultCursor);
	}

	/**
	 * Looks up the parent's Runner adapter and wraps the bounds of the target's root.
	 */
	@Override
	public final void activate() {
		super.activate();
		Figure root;

		if (target == null) {
			return;
		}

		if (getParentModel() != null) {
			parentModel = (Runner) getParentModel().getAdapter(Runner.class);
		}

		if ((root = target.getRoot()) instanceof ResizableFigure) {
			wrapper = new Stats(((ResizableFigure) root).getResizeBounds());
		} else {
			wrapper = new Stats(root.getBounds());
		}

		root.translateToAbsolute(wrapper);
	}

	/**
	 * Ends a running resize before refreshing.
	 */
	@Override
	public final void refresh() {
		endResize();
		super.refresh();
	}

	/**
	 * Filters the layers by the current state.
	 */
	@Override
	public final List collectLayers() {
		List children;
		TreeUtils.filterList(children = super.collectLayers(), getState());
		return children;
	}

	/**
	 * Creates a new state instance for the 'resize' command.
	 *
	 * @return the new state instance
	 */
	@Override
	public final CommandEvent createState() {
		TransformableNode move = new TransformableNode("resize");

		move.cachedIndex = direction;
		return move;
	}

	/**
	 * Ends a running resize and releases the wrapper and the parent model.
	 */
	@Override
	public final void deactivate() {
		endResize();
		wrapper = null;
		parentModel = null;
		super.deactivate();
	}

	private void endResize() {
		if (!hasFlag(handleSize)) {
			return;
		}
		if (getParentModel() != null) {
			getParentModel().removeChild(getState());
		}
		setFlag(handleSize, false);
	}

	/**
	 * Returns the appropriate resize command for this tool.
	 *
	 * @return the new command instance
	 */
	@Override
	public final Command2 getDefaultCommand() {
		List layers = getCachedLayers();
		CompositeCommand move = new CompositeCommand();

		for (int i = 0; i < layers.size(); i++) {
			move.add(((EditPart) layers.get(i)).createChild(getState()));
		}

		return move.unwrap();
	}

	/**
	 * Return the name used to identify direct manipulation command groups.
	 *
	 * @return the new command group type
	 */
	@Override
	public final String getCommandName() {
		return "resize";
	}

	/**
	 * Returns a directional cursor for this tool.
	 *
	 * @return the new cursor
	 */
	@Override
	public final Cursor getDefaultCursor() {
		return CursorFactory.cursorFor(direction, getParentModel().getRoot().getOrientation());
	}

	private EditableNode getParentModel() {
		if (target != null) {
			return (EditableNode) target.getParent();
		}
		return null;
	}

	/**
	 * Ends the resize when the release transition succeeds.
	 */
	@Override
	public final boolean onActionRelease(int extra) {
		if (!transitionState(4, 1073741824)) {
			return true;
		}
		detachFromTargets();
		endResize();
		clearSelectionState();
		return true;
	}

	/**
	 * Updates the resize state, attaches it to the parent model and submits
	 * the resize command.
	 */
	@Override
	public final boolean onDragEnd() {
		if (!isCommitState()) {
			return true;
		}

		setCommandType();
		{
			attachToTargets();
			beginResize();
			setCommand(getDefaultCommand());
		}
		return true;
	}

	private void beginResize() {
		setFlag(handleSize, true);
		if (getParentModel() != null) {
			getParentModel().linkChild(getState());
		}
	}

	/**
	 * Computes the offset and size change of the resize state from the
	 * pointer movement and the resize direction.
	 */
	@Override
	public final void setCommandType() {
		TransformableNode move = (TransformableNode) getState();
		Dimension2 rel = new Dimension2(getDragDelta().x, getDragDelta().y);
		Position start = new Position(getPointerPosition());
		Position a = new Position(0, 0);
		Dimension2 b = new Dimension2(0, 0);

		if (getModifierState().isShiftDown() && target != null) {
			move.setHidden(true);

			int rootHeight = target.getRoot().getBounds().height;
			int rootWidth = target.getRoot().getBounds().width;
			float aspectRatio = 1;

			if ((rootWidth == 0) || (rootHeight == 0)) {
				aspectRatio = 1;
			} else {
				aspectRatio = (float) rootHeight / (float) rootWidth;
			}

			if (direction == 20) {
				if (rel.height > (rel.width * aspectRatio)) {
					rel.width = (int) (rel.height / aspectRatio);
				} else {
					rel.height = (int) (rel.width * aspectRatio);
				}
			} else if (direction == 9) {
				if (rel.height < (rel.width * aspectRatio)) {
					rel.width = (int) (rel.height / aspectRatio);
				} else {
					rel.height = (int) (rel.width * aspectRatio);
				}
			} else if (direction == 17) {
				if (-rel.height > (rel.width * aspectRatio)) {
					rel.width = -(int) (rel.height / aspectRatio);
				} else {
					rel.height = -(int) (rel.width * aspectRatio);
				}
			} else if (direction == 12) {
				if (-rel.height < (rel.width * aspectRatio)) {
					rel.width = (-(int) (rel.height / aspectRatio));
				} else {
					rel.height = -(int) (rel.width * aspectRatio);
				}
			}
		} else {
			move.setHidden(false);
		}
		move.setSelected(getModifierState().hasModifier(128));

		if ((direction & 1) != 0) {
			if (getModifierState().isControlDown()) {
				b.height -= rel.height;
			}
			a.y += rel.height;
			b.height -= rel.height;
		}
		if ((direction & 4) != 0) {
			if (getModifierState().isControlDown()) {
				a.y -= rel.height;
				b.height += rel.height;
			}
			b.height += rel.height;
		}
		if ((direction & 8) != 0) {
			if (getModifierState().isControlDown()) {
				b.width -= rel.width;
			}
			a.x += rel.width;
			b.width -= rel.width;
		}
		if ((direction & 0x10) != 0) {
			if (getModifierState().isControlDown()) {
				a.x -= rel.width;
				b.width += rel.width;
			}
			b.width += rel.width;
		}

		move.offset = a;
		move.scale = b;
		move.worldTransform = start;
		move.items = getCachedLayers();

		move.getChildren().clear();

		if (!getModifierState().isAltDown() && parentModel != null) {
			Stats relatedExtent = new Stats(wrapper);

			relatedExtent.translate(a);
			relatedExtent.setDimension(b);

			Stats neighbor = new Stats();

			if (move.isSelected()) {
				if (neighbor.bi != 0) {
					neighbor.bh += -neighbor.bi;
				} else if (neighbor.bh != 0) {
					neighbor.bi = -neighbor.bh;
					neighbor.bh *= 2;
				}

				if (neighbor.bj != 0) {
					neighbor.bg += -neighbor.bj;
				} else if (neighbor.bg != 0) {
					neighbor.bj = -neighbor.bg;
					neighbor.bg *= 2;
				}

				neighbor.updateIntSize();
			}

			Totals srcOffset = new Totals(neighbor.x + a.x, neighbor.y + a.y);
			ExactDimension srcScale = new ExactDimension(neighbor.width + b.width, neighbor.height
					+ b.height);

			move.offset = srcOffset;
			move.scale = srcScale;
		}
	}
}
