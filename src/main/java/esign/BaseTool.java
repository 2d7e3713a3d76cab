package esign;

/**
 * Base class for tools attached to an edit part.
 */
public abstract class BaseTool {

    public EditPart parent;

    /**
     * Does nothing by default.
     * Can be overridden by subclasses.
     * @param ctx the event context.
     */
    public void handleClick(final CommandEvent ctx) {}

    /**
     * Does nothing by default.
     * Can be overridden by subclasses.
     * @param ctx the event context.
     */
    public void handleKey(final CommandEvent ctx) {}

    /**
     * Returns the cursor object associated with this tool.
     * Can be overridden by subclasses.
     * @return <code>null</code> by default.
     */
    public Command2 getCursor(final CommandEvent ctx) {
        return null;
    }

    /**
     * Returns the overlay part associated with this tool.
     * Can be overridden by subclasses.
     * @return <code>null</code> by default.
     */
    public EditPart getOverlay(final CommandEvent ctx) {
        return null;
    }

    /**
     * Sets the parent.
     */
    public void setParent(final EditPart parent) {
        this.parent = parent;
    }

    public void activate() {}

    /**
     * Does nothing by default.
     * Can be overridden by subclasses.
     */
    public void deactivate() {}

    /**
     * Does nothing by default.
     * Can be overridden by subclasses.
     * @param ctx the event context.
     */
    public void handleDrag(final CommandEvent ctx) {}

    /**
     * Does nothing by default.
     * Can be overridden by subclasses.
     * @param ctx the event context.
     */
    public void handleRelease(final CommandEvent ctx) {}

    /**
     * Returns string representation of this tool: the parent followed by the
     * unqualified class name.
     * @return the string representation of this tool.
     */
    @Override
    public String toString() {
        final String className = this.getClass().getName();
        final int dotIndex = className.lastIndexOf('.');
        final String unqualifiedName = className.substring(dotIndex+1);
        return this.parent.toString() + "." + unqualifiedName;
    }

    /**
     * Check whether this tool is hit in the given context.
     * Can be overridden by subclasses.
     * @param ctx the event context.
     * @return <code>false</code> by default.
     */
    public boolean isHit(final CommandEvent ctx) {
        return false;
    }
}
