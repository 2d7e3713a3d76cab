/*
 * Base container policy that gives every child of the host a primary drag policy, chooses a
 * command factory by request type, and shows a dashed white outline as feedback while a child is
 * being created. activate attaches a listener that installs the drag policy on each child added
 * later, then covers the children already present. deactivate removes the feedback figure and
 * detaches the listener. Subclasses supply the drag policy and the create-child and move-children
 * commands, while the other factories here return null.
 */
package esign;

import java.util.List;

public abstract class ContainerEditPolicy extends AbstractEditPolicy {

	/**
	 * Feedback figure for child creation; it is null whenever none is on the feedback layer.
	 */
	private Figure cached;
	private EditPartListener dragTracker;

	@Override
	public final void activate() {
		setDragTracker(createDragTracker());
		addDragPoliciesToChildren();
		super.activate();
	}

	public abstract BaseTool getPrimaryDragPolicy();

	/**
	 * Installs the primary drag policy on new EditParts as they are added to the host 
	 * of this EditPolicy.
	 * @return	the listener which installs the policy
	 */
	public final EditPartListener createDragTracker() {
		return new CgClosure() {
			@Override
			public final void childAdded(EditPart editpart) {
				addDragPolicy(editpart);
			}
		};
	}

	/**
	 * Returns the default feedback figure, which is none.
	 * @return	<code>null</code>
	 */
	public static Figure createDefaultFigure() {
		return null;
	}
	
	/**
	 * Cleans up this EditPolicy.
	 */
	@Override
	public final void deactivate() {
		// removeFeedback must run before the reference is cleared, because afterwards nothing
		// holds the figure that has to be removed.
		if (cached != null) {
			removeFeedback(cached);
			cached = null;
		}
		setDragTracker(null);
		super.deactivate();
	}

	public final void addDragPolicy(EditPart editpart) {
		editpart.setPropertyValue("PrimaryDrag Policy", getPrimaryDragPolicy());
	}

	public final void addDragPoliciesToChildren() {
		List children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			addDragPolicy((EditPart)children.get(i));
		}
	}

	public final void clearCachedFigure() {
		if (cached != null) {
			removeFeedback(cached);
			cached = null;
		}
	}

	@Override
	public final void eraseTargetFeedback(CommandEvent req) {
		if (!"add children".equals(req.type) && !"move".equals(req.type) && !"resize children".equals(req.type)
				&& !"create child".equals(req.type)) {
			"clone".equals(req.type);
		}
		if ("create child".equals(req.type))
			clearCachedFigure();
	}

	public Command2 createAddChildrenCommand(CommandEvent req) {
		return null;
	}

	public static Command2 createCloneCommand() {
		return null;
	}

	@Override
	public Command2 createEditCommand(CommandEvent req) {
		// Unknown request types, and the factories that return null, both yield null, so a null
		// result means this policy offers no command.
		if ("delete dependant".equals(req.type))
			return createDeleteCommand();
		else if ("add children".equals(req.type)) 
			return createAddChildrenCommand( req);
		else if ("orphan children".equals(req.type))
			return createOrphanCommand();
		else if ("move children".equals(req.type))
			return createMoveChildrenCommand(req);
		else if ("clone".equals(req.type))
			return createCloneCommand();
		else if ("create child".equals(req.type)) 
			return createCreateChildCommand( (CreateChildRequest)req);
		return null;
	}

	public abstract Command2 createCreateChildCommand(CreateChildRequest req);

	public static LayoutPolicy createLayoutPolicy() {
		return new LayoutPolicy();
	}

	public static Command2 createDeleteCommand() {
		return null;
	}

	public final Figure getFigure() {
		return ((EditableNode)parent).getFocusedNode();
    }

	public abstract Command2 createMoveChildrenCommand(CommandEvent req);

	public static Command2 createOrphanCommand() {
		return null;
	}

	public final Figure getOrCreateFigure(CreateChildRequest request) {
		// createDefaultFigure returns null, so this always falls through to ensureFigure. That
		// method builds the outline on first use and reuses it until clearCachedFigure or
		// deactivate runs.
		if (cached == null) {
			cached = createDefaultFigure();
		}
		return ensureFigure();
	}

	public final Figure ensureFigure() {
		if (cached == null) {
			cached = new OutlineFigure();
			CanvasUtil.styleCanvas((Widget)cached);
			((Widget)cached).setDashPattern(4);
			((OutlineFigure)cached).setColor(Colors.white);
			addFeedback(cached);
		}
		return cached;
	}

	@Override
	public final EditPart getOverlay(CommandEvent req) {
		if ("add children".equals(req.type)||"move".equals(req.type)||"create child".equals(req.type)||"clone".equals(req.type)) {
			return parent;
		}
		return null;
	}

	public final void setDragTracker(EditPartListener dragTracker) {
		// Detaching the old listener first keeps at most one tracker registered; passing null only
		// detaches it.
		if (this.dragTracker != null) {
			parent.removeEditPartListener(this.dragTracker);
		}
		this.dragTracker = dragTracker;
		if (this.dragTracker != null) {
			parent.addEditPartListener(this.dragTracker);
		}
	}

	public void onCreateChild(CreateChildRequest request) {
	}

	@Override
	public final void showTargetFeedback(final CommandEvent req) {
		if (!"add children".equals(req.type) && !"clone".equals(req.type) && !"move".equals(req.type)
				&& !"resize children".equals(req.type)) {
			"create child".equals(req.type);
		}
		// Only a create-child request that carries a new object reaches onCreateChild, which does
		// nothing unless a subclass overrides it.
		if ("create child".equals(req.type)) {
			final CreateChildRequest request = (CreateChildRequest)req;
			if (request.newObject != null)
				onCreateChild(request);
		}
	}

}
