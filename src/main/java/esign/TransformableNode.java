package esign;

public class TransformableNode extends SelectionContext implements StateSource {

    /**
     * The offset of the node.
     */
    public Position offset;

    /**
     * The scale of the node.
     */
    public Dimension2 scale;

    public int cachedIndex;

    /**
     * The transform that this node has in world space.
     */
    public Position worldTransform;

    /**
     * Constructs a new transformable node.
     */
    public TransformableNode() {
        this.offset = new Position();
        this.scale = new Dimension2();
    }

    /**
     * Constructs a new node with a given type. The rest of the constructor is identical to the no-arg constructor.
     *
     * @param type
     */
    public TransformableNode(final Object type) {
        this();
        this.type = type;
    }

    /**
     * Returns the world-space transform of the node.
     */
    @Override
    public final Position getState() {
        return worldTransform;
    }

    /**
     * Returns a copy of the given rectangle, translated by the offset and
     * scaled by the scale of this node.
     */
    public IntRect transformRect(final IntRect initrect) {
        return initrect.copy().translate(offset).scale(scale);
    }

    private int flags = 0;

    public final boolean isSelected() {
        if ((flags & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void setSelected(final boolean flag) {
        flags = flag ? flags | 2 : flags & -3;
    }

    public final void setLocked(final boolean flag) {
        flags = flag ? flags | 4 : flags & -5;
    }

    public final void setHidden(final boolean flag) {
        flags = flag ? flags | 1 : flags & -2;
    }

}
