/*
 * Handle tied to one indexed position of a node's root. Its cursor depends on that index and the
 * root's orientation, and its figure is a ResizeTool for the same model and index.
 */
package esign;

/**
 * Resize handle for one position of a node
 */
public final class CursorItemNode extends AbstractBorderedShape {
    /**
     * Passed to the ResizeTool built in createFigure.
     */
    private int index = 0;
    
    public CursorItemNode(final EditableNode node1, final int index) {
        super();
        this.model = node1;
        this.policyOwner = new SlotBox(node1.getRoot(), index);
        this.setCursor(ResizeCursors.cursorFor(index, node1
                .getRoot().getOrientation()));
        this.index = index;
    }

    @Override
    public final Refreshable2 createFigure() {
        return new ResizeTool(this.model, index);
    }
}
