/*
 * Abstract base for drawn shapes. Subclasses supply front and outline drawing, and paint sets line
 * style, width and antialiasing around those calls. When disabled, the shape is first drawn in the
 * highlight color shifted one pixel down and right, and the normal pass then draws in the shadow
 * color, giving an embossed look. Setters ignore unchanged values and otherwise request a repaint.
 */
package esign;

public abstract class Widget extends TreeNode2 {

    /**
     * These fields are public, so direct writes take effect at the next paint without triggering
     * repaint.
     */
    public int lineWidth = 1;
    public int dashPattern = 1;
    /** The bounds of shapes that derive them from their outline, or null until computed. */
    public IntRect boundsCache;

    private boolean showFront = true;
    private boolean showOutline = true;
    private boolean frontPaint;
    private boolean outlinePaint;

    public abstract void drawFront( Graphics2 graphics );

    public abstract void drawOutline( Graphics2 graphics );

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public final void paint( Graphics2 graphics ) {
        // The background is applied only when set; otherwise the color already on graphics stays.
        if ( background != null ) {
            graphics.setBackgroundColor( background );
        }
        if ( !isEnabled() ) {
            // draw the disabled shape offset by one pixel
            graphics.translate( 1, 1 );
            graphics.setBackgroundColor( Colors.highlightColor );
            graphics.setForegroundColor( Colors.highlightColor );
            if ( showFront ) {
                graphics.setAntialias( frontPaint );
                drawFront( graphics );
            }
            if ( showOutline ) {
                graphics.setAntialias( outlinePaint );
                graphics.setLineStyle( dashPattern );
                graphics.setLineWidth( lineWidth );
                drawOutline( graphics );
            }
            // Leaves the shadow color on graphics, so the normal pass below draws a disabled shape
            // in it.
            graphics.setBackgroundColor( Colors.shadowColor );
            graphics.setForegroundColor( Colors.shadowColor );
            // Undoes the earlier offset, so the normal pass draws at the original position.
            graphics.translate( -1, -1 );
        }
        // draw normal shape
        if ( showFront ) {
            // Front and outline each set their own antialias flag, because the two flags can
            // differ.
            graphics.setAntialias( frontPaint );
            drawFront( graphics );
        }
        if ( showOutline ) {
            // Style and width are set again before every outline, since drawFront may have changed
            // graphics state.
            graphics.setAntialias( outlinePaint );
            graphics.setLineStyle( dashPattern );
            graphics.setLineWidth( lineWidth );
            drawOutline( graphics );
        }
    }

    public final void setShowFront( boolean showFront ) {
        // Returning early on an equal value avoids a needless repaint; the other setters follow
        // the same rule.
        if ( this.showFront == showFront ) {
            return;
        }
        this.showFront = showFront;
        repaint();
    }

    public final void setFrontPaint( boolean frontPaint ) {
        if ( this.frontPaint == frontPaint ) {
            return;
        }
        this.frontPaint = frontPaint;
        repaint();
    }

    public final void setDashPattern( int dashPattern ) {
        if ( this.dashPattern == dashPattern ) {
            return;
        }
        this.dashPattern = dashPattern;
        repaint();
    }

    public final void setOutlinePaint( boolean outlinePaint ) {
        if ( this.outlinePaint == outlinePaint ) {
            return;
        }
        this.outlinePaint = outlinePaint;
        repaint();
    }
}
