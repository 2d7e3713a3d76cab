/*
 * Holds child figures and applies one scale factor when painting them and when converting
 * coordinates. Incoming coordinates are divided by the scale before the superclass handles them.
 * Point results are then shifted by the negated view width and height, scaled, and shifted back.
 * Changing the scale triggers a refresh, revalidation and repaint.
 */
package esign;

/**
 * A figure container that paints and maps its children at an adjustable
 * scale.
 */
public final class ScalablePanel
extends FigureContainer implements Scalable {

    // Scale factor applied to the children.
    private double scale;

    public ScalablePanel() {
        scale = 1.0;
    }

    @Override
    public final Rectangle2 toUnscaled(Rectangle2 r) {
        super.toUnscaled(r);
        // The int casts truncate, so at scale 2.0 a width of 5 becomes 2.
        r.width  = (int)((double)r.width / scale);
        r.height = (int)((double)r.height / scale);
        r.x = (int)((double)r.x / scale);
        r.y = (int)((double)r.y / scale);
        return r;
    }

    @Override
    public final Dimension2 pointAt(int x, int y) {
        // At scale 2.0, x = 10 reaches the superclass as 5.
        Dimension2 result = super.pointAt((int)((double)x / scale), (int)((double)y / scale));
        int w = getView().getWidth();
        int h = getView().getHeight();
        return result.plus(- w, - h).scaleUniform(scale).add(w, h);
    }

    @Override
    public final Dimension2 pointAtRaw(int x, int y) {
        Dimension2 result =
            super.pointAtRaw((int)((double)x / scale), (int)((double)y / scale));
        int w = getView().getWidth();
        int h = getView().getHeight();
        return result.plus(- w, - h).scaleUniform(scale).add(w, h);
    }

    @Override
    public final void paintScaled(Graphics2 g) {
        if (children.isEmpty()) return;
        // At unit scale no ScaledGraphics wrapper is needed, so painting goes straight to the
        // superclass.
        if (scale == 1.0) {
            super.paintScaled(g);
            return;
        }
        ScaledGraphics sg = new ScaledGraphics(g);
        boolean background_is_transparent =
            background != null && background.getAlpha() != 255;
        // Clipping is applied only when the background exists and is not fully opaque.
        if (background_is_transparent) {
            sg.clipRect(getBounds().copy().deflate(getView()));
        }
        sg.scale(scale);
        sg.save();
        paintChildren(sg);
        sg.dispose();
        g.restoreState();
    }

    @Override
    public final void setScale(double x) {
        // An unchanged scale returns early, skipping a redundant refresh, revalidate and repaint.
        if (scale == x) return;
        scale = x;
        onRefresh();
        revalidate();
        repaint();
    }

    @Override
    public final void applyInverseScale(Scalable2 o) {
        // Passes the reciprocal, so a scale of 2.0 sets a zoom of 0.5.
        o.setZoom(1.0 / scale);
    }

    @Override
    public final void applyScale(Scalable2 o) {
        o.setZoom(scale);
    }

}
