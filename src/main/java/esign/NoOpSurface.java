package esign;

public final class NoOpSurface extends MarqueeSelectionTool implements Refreshable2 {

    /**
     * Confirmation is a no-op for this surface.
     */
    @Override
    public final void confirm() { }
}
