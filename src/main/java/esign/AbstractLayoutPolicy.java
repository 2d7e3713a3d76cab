/*
 * Turns add, move, resize and align requests into commands that set new layout constraints on a
 * container's children. For added, moved or resized children, each child's figure bounds are made
 * absolute and transformed by the request. They are then mapped back into local coordinates and
 * shifted by the negated client-area origin. Subclass wrapChild turns each rectangle into a
 * constraint object, and the per-child commands are gathered in a CompositeCommand. New-child
 * requests go through bindExpression, which gives a point constraint via wrapNode or a rectangle
 * via wrapChild.
 */
package esign;

import java.util.List;

/**
 * Default editpolicy for a simple container/layout with automatic sizing/positioning of 
 * children
 */

public abstract class AbstractLayoutPolicy extends ContainerEditPolicy {

    /**
     * Supplies the per-child command that the default fallbackFor returns for every moved, resized
     * or aligned child.
     */
    public abstract Command2 createResult();

    @Override
    public final BaseTool getPrimaryDragPolicy() {
        // A new ChildResizePolicy is created on each call.
        return new ChildResizePolicy();
    }

    @Override
    public final Command2 createAddChildrenCommand(CommandEvent event) {
        // The event must be a TransformableNode, otherwise the cast fails with a
        // ClassCastException.
        TransformableNode node = (TransformableNode) event;
        List toInsert = node.items;
        CompositeCommand comp = new CompositeCommand();
        for (int i = 0; i < toInsert.size(); ++i) {
            EditableNode child = (EditableNode) toInsert.get(i);
            IntRect bounds = child.getRoot().getBounds().copy();
            child.getRoot().translateToAbsolute(bounds);
            IntRect ir = node.transformRect(bounds);
            // Added children come from elsewhere, so the rectangle is mapped into this container's
            // figure, not the child's own root.
            getFigure().translateToRelative(ir);
            getFigure().translateFromParent((Translatable) ir);
            // Makes the constraint relative to the client area; with origin (5,10) a rectangle at
            // (25,40) becomes (20,30).
            ir.translate(getDefaultFactory().getNegated());
            comp.add(fallback(child, identity(wrapChild(ir))));
        }
        return comp.unwrap();
    }

    public final Command2 alignChildren(AlignChildrenRequest request) {
        return resizeChildren(request);
    }

    @Override
    public final Command2 dispatchLayout(CommandEvent event) {
        // Requests are matched by their exact type string, and any other type falls through to the
        // superclass.
        if ("resize children".equals(event.type))
            return resizeChildren((TransformableNode) event);
        else if ("align children".equals(event.type))
            return alignChildren((AlignChildrenRequest) event);
        return super.dispatchLayout(event);
    }

    /**
     * Unlike the add path, the transformed rectangle is mapped back through the child's own root
     * figure.
     */
    public Object layoutChild(TransformableNode node, EditableNode child) {
        Frame2 frm = new Frame2(child.getRoot().getBounds());
        child.getRoot().translateToAbsolute(frm);
        IntRect ir2 = node.transformRect(frm);
        child.getRoot().translateToRelative(ir2);
        ir2.translate(getDefaultFactory().getNegated());
        return wrapChild(ir2);
    }

    public abstract Object wrapNode(Position pos2);
    
    /**
     * wrapping a shape
     */
    public abstract Object wrapChild(IntRect r);

    public final Object bindExpression(CreateChildRequest craReq) {
        Figure fig = getFigure();
        Position pos = craReq.location.copy();
        Dimension2 dim = craReq.size;
        fig.translateToRelative(pos);
        fig.translateFromParent(pos);
        // Removes the client-area origin so that the position is relative to the area where
        // children are laid out.
        pos.offset(-getDefaultFactory().x, -getDefaultFactory().y);
        // A null or empty size yields a point-only constraint, and any other size yields a
        // rectangle.
        if ((dim == null) || (dim.isEmpty())) {
            return wrapNode(pos);
        } else {
            Dimension2 dim2 = dim.copy();
            fig.translateToRelative(dim2);
            fig.translateFromParent(dim2);
            IntRect ir2 = new IntRect(pos, dim2);
            return wrapChild(ir2);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public static Object identity(Object o) {
        return o;
    }

    /**
     * Lays out every child of the request and collects the resulting commands.
     */
    public final Command2 resizeChildren(TransformableNode node) {
        CompositeCommand comp = new CompositeCommand();
        List children = node.items;
        for (int i = 0; i < children.size(); ++i) {
            EditableNode child = (EditableNode) children.get(i);
            // Each child's new constraint is passed to fallbackFor, which builds the command.
            comp.add(fallbackFor(node, child, AbstractLayoutPolicy.identity(layoutChild(node, child))));
        }
        return comp.unwrap();
    }
    
    @Override
    public final Command2 createMoveChildrenCommand(CommandEvent event) {
        // Moves are handled exactly like resizes.
        return resizeChildren((TransformableNode) event);
    }

    /**
     * by default returns the command of <code>createResult()</code>
     * @param node
     * @param child
     * @param newConstraint
     * @return a fallback command
     */
    public Command2 fallbackFor(TransformableNode node, EditPart child, Object newConstraint) {
        return createResult();
    }

    /**
     * returns no command by default
     */
    public Command2 fallback(EditPart child, Object newConstraint) {
        return null;
    }

    /**
     * Recomputed from the figure's client area on every call, so it follows later changes to the
     * figure.
     */
    public Position getDefaultFactory() {
        return getFigure().getClientArea().getLocation();
    }
}
