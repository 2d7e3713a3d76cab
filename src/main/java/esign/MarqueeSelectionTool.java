package esign;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This tool draws a selection rectangle and notifies the Diagram about the selected figures.
 */
public class MarqueeSelectionTool extends AbstractTool {
	
	
	/** provides the behaviour of this tool. */
	static public final Object BEHAVIOR_KEY = "marqueeBehavior";
	/** This indicates this tool should work on EditableNodes */
	static public final int BEHAVIOUR_NODES = new Integer(1);
	/** Indicates that this tool should work on connections. */
	static public final int BEHAVIOUR_CONNECTIONS = new Integer(2);
	/** Indicates that this tool should work on both nodes and connections. */
	static public final int BEHAVIOUR_NODES_AND_CONNECTIONS = new Integer(3);
	/** The feedback figure is used to paint a selection marquee. */
	private Component2 feedbackPainter;
	/** The Set of figures considered for selection. */
	private Set candidates = new HashSet();
	/** The objects which have been selected during the drag process. */
	private Collection dragObjects;
	/** The default selection id. */
	static private final CommandEvent SELECTION_ID = new CommandEvent("selection");
	/** Caches the result of {@link #selectionId()}*/
	private CommandEvent selectionIdCache;
	/** The combination of BEHAVIOUR_xxx specifying what objects are to be marquee selected. */
	private int behaviour = BEHAVIOUR_NODES;
	/**
	 * Set from the modifiers on each press. It decides how commitSelection merges with the current
	 * selection.
	 */
	private int mode;
	
	static private final int MODE_NORMAL = 0;
	static private final int MODE_ADD_SELECTION = 1;
	static private final int MODE_INVERT_SELECTION = 2;
	
	
	/**
	 * Creates a new {@link MarqueeSelectionTool}.
	 */
	public MarqueeSelectionTool() {
		setDefaultCursor(CursorFactory.crosshairCursor);
		setAltHeld(false);
	} //... MarqueeSelectionTool
	
	/**
	 * Sets a property on this tool.
	 *
	 * @param property
	 * 				the property to set.
	 * @param value
	 * 				the value to set the property to
	 * @see BEHAVIOUR_NODES
	 * @see BEHAVIOUR_CONNECTIONS
	 * @see BEHAVIOUR_NODES_AND_CONNECTIONS
	 */
	@Override
	public final void setProperty(Object property, Object value) {
		if (BEHAVIOR_KEY.equals(property)) {
			// Values that are not Integer are ignored. Integers that are not a BEHAVIOUR constant
			// make setBehaviour throw.
			if (value instanceof Integer) setBehaviour((Integer)value);
		} else {
			super.setProperty(property, value);
		}
	} //... setProperty()
	
	
	
	/**
	 * Adds the pairs attached to the collected nodes and to the
	 * selected connections to the passed in Collections.
	 */
	private void addAttachedConnections(Collection nodes, Collection connections) {
		Collection possibleAttached = new HashSet();
		// Only add and invert modes look at the current selection. Its non-PairSource objects not
		// already collected may count as attached endpoints.
		if (mode != MODE_NORMAL) {
			// get possible attached connections
			for (EditPart connection : (List<EditPart>)((Identifiable) view).getSelectedObjects()) {
				if (!(connection instanceof PairSource)
					&& !connections.contains(connection)) possibleAttached.add(connection);
			}
		}
		
		// add all dragged attached connections
		Collection additional = new ArrayList();
		for (EditableNode node : (Collection<EditableNode>)nodes) {
			for (PairSource pair : (List<PairSource>)node.getChildren2()) {
				// is this a normal pair?
				if (pair.getDepth() == 0) {
					// the other endpoint must be selected or attached
					if (nodes.contains(pair.getSecond())
						|| possibleAttached.contains(pair.getSecond())) {
						additional.add(pair);
					}
				}
			}
			for (PairSource pair : (List<PairSource>)node.getSelectedItems()) {
				// is this a normal pair?
				if (pair.getDepth() == 0) {
					// the other endpoint must be selected or attached
					if (nodes.contains(pair.getFirst())
						|| possibleAttached.contains(pair.getFirst())) {
						additional.add(pair);
					}
				}
			}
		}
		// Pairs are gathered apart and added after the loops, because adding to nodes while
		// iterating it would fail.
		nodes.addAll(additional);
		
		// determine all attachments of the selected connections
		Collection attachments = new HashSet();
		for (EditableNode node : (Collection<EditableNode>)connections) {
			for (PairSource pair : (List<PairSource>)node.getChildren2()) {
				// is this a connection connector?
				if (pair.getDepth() != 0) {
					attachments.add(pair);
				}
			}
			for (PairSource pair : (List<PairSource>)node.getSelectedItems()) {
				// is this a connection connector?
				if (pair.getDepth() != 0) {
					attachments.add(pair);
				}
			}
		}
		// add attachments to selected connections
		connections.addAll(attachments);
	} //... addAttachedConnections()
	
	/**
	 * Finds all children of the view that are located inside the marquee area.
	 */
	private void collectSelectable(Collection objects, Collection attachedConnections) {
		Rectangle2 selectionArea = getMarqueeRectangle();
		for (EditableNode child : (Set<EditableNode>)candidateSet()) {
			EditableNode childEditPart = child;
			Figure childFigure = childEditPart.getRoot();
			
			// only figures which are visible (and selectable) can be selected
			if (!childEditPart.isSelectable()
				|| childEditPart.getChildAt(SELECTION_ID) != childEditPart) continue;
			
			// clip figure to parents
			if (!clipToAncestors(childFigure) || !childFigure.isShowing()) continue;
			
			// calculate normalized figure bounds
			Rectangle2 childBounds = childFigure.getFigureBounds().copy();
			// Translated on a copy so the figure's own bounds stay unchanged.
			childFigure.translateToAbsolute(childBounds);
			
			// add the appropriate nodes
			boolean contained = false;
			// A PairSource is caught by any polyline point inside the marquee. Other parts must
			// lie fully inside. The cast assumes PairSource figures are PolylineComponents.
			if (childEditPart instanceof PairSource
				&& selectionArea.intersects(childBounds)) {
				// the figure is partially inside
				Rectangle2 marqueeRelativeToChild = Rectangle2.EMPTY.copy();
				childFigure.translateToRelative(marqueeRelativeToChild.setRect(selectionArea));
				// determine whether any point of the connection lies inside the marquee
				contained = (((PolylineComponent)(FigureContainer)childFigure)
					.points.containsAny(marqueeRelativeToChild));
			} else {
				// the figure is completely inside the marquee
				contained = selectionArea.containsRect(childBounds);
			}
			
			if (contained) {
				// connections are kept apart while adding to the selection
				if (childEditPart.getDepth() == 0
					|| mode != MODE_ADD_SELECTION) {
					objects.add(childEditPart);
				} else {
					attachedConnections.add(childEditPart);
				}
			}
		}
		// Attachments are added only when both nodes and connections are marquee-selected.
		if (behaviour == BEHAVIOUR_NODES_AND_CONNECTIONS) addAttachedConnections(objects, attachedConnections);
	} //... collectSelectable()
	
	/**
	 * Default identifier for EditPart's.
	 */
	static private CommandEvent defaultSelectionId() {
		return SELECTION_ID;
	} //... defaultSelectionId()
	
	/**
	 * Removes any feedback and resets the tool.
	 */
	@Override
	public final void deactivate() {
		// State 4 is the one entered on press by transitionState(1, 4), while drag feedback may
		// exist.
		if (hasState(4)) {
			eraseFeedback();
			unselectDragObjects();
		}
		super.deactivate();
		// Cleared so the next use collects candidates again from the view.
		candidates.clear();
		setState(1073741824);
	} //... deactivate()
	
	private void eraseFeedback() {
		if (feedbackPainter != null) {
			removeFeedback(feedbackPainter);
			feedbackPainter = null;
		}
	} //... eraseFeedback()
	
	/**
	 * Removes the selection feedback from the objects selected during the drag.
	 */
	private void unselectDragObjects() {
		if (dragObjects == null) return;
		for (EditPart connection : (Collection<EditPart>)dragObjects) {
			connection.removeChild(selectionId());
		}
	} //... unselectDragObjects()
	
	/**
	 * Returns the figures considered for selection, collecting them on first use.
	 */
	private Set candidateSet() {
		// Collected lazily. An empty result is collected again on every call.
		if (candidates.isEmpty()) collectChildren(view.getDefaultSelection(), candidates);
		return candidates;
	} //... candidateSet()
	
	/**
	 * Recursively collect the children of the given EditPart.
	 */
	private void collectChildren(EditPart container, Set childrenSet) {
		List children = container.getChildren();
		for (int i = 0; i < children.size(); i++) {
			EditableNode child = (EditableNode)children.get(i);
			
			// In connections mode the nodes themselves are never candidates, only their
			// getChildren2 and getSelectedItems. Recursion always continues into the children.
			if (behaviour == BEHAVIOUR_NODES
				|| behaviour == BEHAVIOUR_NODES_AND_CONNECTIONS) {
				childrenSet.add(child);
			}
			
			if (behaviour == BEHAVIOUR_CONNECTIONS) {
				// collect selectable connections
				childrenSet.addAll(child.getChildren2());
				childrenSet.addAll(child.getSelectedItems());
			}
			
			// recurse
			collectChildren(child, childrenSet);
		}
	} //... collectChildren()
	
	@Override
	public final String getCommandName() {
		return "selection";
	} //... getCommandName()
	
	private Figure feedback() {
		// Created and added as feedback only once, until eraseFeedback clears it.
		if (feedbackPainter == null) {
			feedbackPainter = new Component2() {
				private int offset = 0;
				private boolean fI = true;
				
				@Override
				public final void paintFigure(Graphics2 g) {
					Rectangle2 r = getFigureBounds().copy();
					
					g.translate(getBounds().getLocation());
					g.setXorMode(true);
					g.setForegroundColor(Colors.white);
					g.setBackgroundColor(Colors.black);
					g.setLineWidth(3);
					
					// Two polylines with width 3 in XOR mode: the first traces the top and right
					// edges, the second the left and bottom. offset shifts each start, cycling 0
					// to 5.
					int[] path = new int[6];
					path[0] = 0 + offset;
					path[1] = 0;
					path[2] = r.width - 1;
					path[3] = 0;
					path[4] = r.width - 1;
					path[5] = r.height - 1;
					g.drawPolyline(path);
					
					path[0] = 0;
					path[1] = 0 + offset;
					path[2] = 0;
					path[3] = r.height - 1;
					path[4] = r.width - 1;
					path[5] = r.height - 1;
					g.drawPolyline(path);
					g.translate(getBounds().getLocation().getNegated());
					
					if (fI) {
						// let the "dashes" move from left to right
						offset += 1;
						if (offset > 5) {
							offset = 0;
						}
						fI = true;
						repaint();
					}
					fI = false;
				}
			};
			addFeedback(feedbackPainter);
		}
		return feedbackPainter;
	} //... feedback()
	
	/**
	 * Returns the rectangle representing the marquee selection feedback.
	 */
	private Rectangle2 getMarqueeRectangle() {
		return new Rectangle2(getLastPosition(), getPointerPosition());
	} //... getMarqueeRectangle()
	
	/**
	 * Returns the id for EditPart's.
	 * @return id
	 */
	private CommandEvent selectionId() {
		if (selectionIdCache == null) {
			selectionIdCache = defaultSelectionId();
		}
		return selectionIdCache;
	} //... selectionId()
	
	/**
	 * Handles default pressed button.
	 */
	@Override
	public final boolean onAction(int event) {
		// only works on diagrams
		if (!isInDiagram()) return true;
		
		if (event != 1) {
			setState(8);
			// cancel this tool
			onCancelled();
		}
		
		// mark marquee as active
		if (transitionState(1, 4)) {
			// choose how the marquee combines with the current selection
			if (getModifierState().hasModifier(128)) {
				mode = MODE_ADD_SELECTION;
			} else if (getModifierState().isShiftDown()) {
				mode = MODE_INVERT_SELECTION;
			} else {
				mode = MODE_NORMAL;
			}
		}
		return true;
	} //... onAction()
	
	/**
	 * Handles default button release.
	 */
	@Override
	public final boolean onActionRelease(int event) {
		// The selection is committed only when leaving state 4. Drag feedback is removed first so
		// it doesn't affect the result.
		if (transitionState(4, 1073741824)) {
			unselectDragObjects();
			eraseFeedback();
			commitSelection();
		}
		// Confirm runs on every release, even when no marquee was active.
		confirm();
		return true;
	} //... onActionRelease()
	
	/**
	 * Updates selection status, if necessary.
	 */
	@Override
	public final boolean onDragEnd() {
		if (hasState(6)) {
			prepareFeedbackBounds();
			// Earlier drag objects lose their mark before collecting again, so parts that left the
			// marquee are unmarked.
			unselectDragObjects();
			// A fresh list on every update. The attached connections collected here are discarded.
			collectSelectable(dragObjects = new ArrayList(), new ArrayList());
			selectDragObjects();
		}
		return true;
	} //... onDragEnd()
	
	/**
	 * Confirms the tool while a drag is in progress.
	 * @return true if the tool was confirmed.
	 */
	@Override
	public final boolean onCommit() {
		if (hasState(6)) {
			confirm();
			return true;
		}
		return false;
	} //... onCommit()
	
	/**
	 * Removes the drag selection and the feedback.
	 */
	@Override
	public final boolean onCancelled() {
		unselectDragObjects();
		eraseFeedback();
		return true;
	} //... onCancelled()
	
	/**
	 * Handles a key press, passing it to the view's key handler when the tool does not handle it.
	 * @param event the KeyEvent.
	 * @return true if the key event was handled.
	 */
	@Override
	public final boolean handleKeyPress(KeyEvent event) {
		if (super.handleKeyPress(event)) {
			return true;
		} else if (view.getKeyHandler() != null) {
			return view.getKeyHandler().onKeyPressed(event);
		}
		return false;
	} //... handleKeyPress()
	
	/**
	 * Clips the passed Figure to all of its parents, recursively.
	 * @param f the Figure to clip.
	 * @return <code>true </code> if there is still some of the <code>Figure</code> displayed.
	 */
	static private boolean clipToAncestors(Figure f) {
		Rectangle2 r = f.getFigureBounds().copy();
		Figure current = f.getParent();
		// Stops early once the rectangle is empty. Each step moves it into the parent's
		// coordinates before intersecting.
		while (!r.isEmpty() && current != null) {
			current.translateToParent((Translatable)r);
			r.intersect(current.getFigureBounds());
			current = current.getParent();
		}
		return (!r.isEmpty() ? true : false);
	} //... clipToAncestors()
	
	/**
	 * Returns whether the current view is a diagram.
	 */
	private boolean isInDiagram() {
		return (view instanceof RootEditPart);
	} //... isInDiagram()
	
	
	// Identifiable implementation
	
	/**
	 * Enables the tool to work for a {@link RootEditPart} root.
	 */
	@Override
	public final boolean acceptsView(Canvas2 source) {
		return (source instanceof RootEditPart);
	} //... acceptsView()
	
	/**
	 * Selects the objects inside the marquee.
	 */
	private void commitSelection() {
		final Identifiable view = (Identifiable) this.view;
		
		// A LinkedHashSet keeps the marquee order and drops duplicates when the current selection
		// is merged in.
		Collection collision = new LinkedHashSet();
		Collection attachedConnections = new HashSet();
		collectSelectable(collision, attachedConnections);
		
		if (mode != MODE_NORMAL) {
			collision.addAll(view.getSelectedObjects());
			// Removed after the merge, so attached connections are left out even if they were
			// selected before.
			collision.removeAll(attachedConnections);
		}
		
		// apply the new selection
		view.setSelection(new Selection(collision.toArray()));
	} //... commitSelection()
	
	/**
	 * Sets the behaviour of the tool.
	 * @param what
	 * 			specifies the new behaviour and must be one of the BEHAVIOUR_xxx constants.
	 * @see BEHAVIOUR_NODES
	 * @see BEHAVIOUR_CONNECTIONS
	 * @see BEHAVIOUR_NODES_AND_CONNECTIONS
	 */
	public final void setBehaviour(int what) {
		if (what != BEHAVIOUR_CONNECTIONS
			&& what != BEHAVIOUR_NODES
			&& what != BEHAVIOUR_NODES_AND_CONNECTIONS) {
			throw new IllegalArgumentException("Invalid marquee behaviour specified.");
		}
		behaviour = what;
	}   //... setBehaviour()
	
	/**
	 * Sets the view and the default cursor according to it.
	 * Switches to another cursor, when the view is not a {@link RootEditPart}.
	 */
	@Override
	public final void changeView(Canvas2 view) {
		// The same view keeps its cursor. super.changeView is not called again.
		if (view == this.view) return;
		
		super.changeView(view);
		
		if (view instanceof RootEditPart) {
			setDefaultCursor(CursorFactory.crosshairCursor);
		} else {
			setDefaultCursor(CursorFactory.copyNoDropCursor);
		}
	} //... setViewer()
	
	private void prepareFeedbackBounds() {
		Rectangle2 r = getMarqueeRectangle().copy();
		// The marquee is moved into the feedback figure's coordinates. feedback() creates the
		// figure on first use.
		feedback().translateToRelative(r);
		feedback().setFigureBounds(r);
	} //... prepareFeedbackBounds()
	
	private void selectDragObjects() {
		for (EditPart connection : (Collection<EditPart>)dragObjects) {
			// The mark set here is removed by unselectDragObjects through removeChild with the
			// same id.
			connection.linkChild(selectionId());
		}
	} //... selectDragObjects()
} //... MarqueeSelectionTool
