/*
 * Adapts an AWT component as a render target: beginPaint only schedules a repaint of the given
 * rectangle and returns null instead of a drawing surface, and endPaint does nothing.
 */
package esign;

import java.awt.Component;

public final class ComponentRepainter implements RenderTarget {

    private final Component component;

    public ComponentRepainter(Component component2) {
        component = component2;
    }

    @Override
    public final Graphics2 beginPaint(IntRect initrect) {
        component.repaint(initrect.x, initrect.y, initrect.width, initrect.height);
        return null;
    }

    @Override
    public final void endPaint() {
    }
}
