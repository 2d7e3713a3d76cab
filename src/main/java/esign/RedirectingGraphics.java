/*
 * Passes every drawing and state call on to one of two wrapped Graphics objects. The image
 * graphics is used while image mode is on, and the screen graphics otherwise. The target is chosen
 * again on each call, so switching mode redirects all later calls at once. Color, font, clip and
 * translation belong to each target, so after a switch the other target's own settings apply.
 */
package esign;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * Graphics that draws on the screen, or, in image mode, into an image.
 */
public final class RedirectingGraphics extends Graphics {

    private Graphics screen;
    /**
     * Null until setImageGraphics is called. It must be set before image mode is turned on, or
     * every call fails with a NullPointerException.
     */
    private Graphics image;
    private boolean imageMode = false;

    public RedirectingGraphics(Graphics screen) {
        this.screen = screen;
    }

    public final void setScreenGraphics(Graphics g) {
        screen = g;
    }

    public final void setImageGraphics(Graphics g) {
        image = g;
    }

    public final void setImageMode(boolean mode) {
        imageMode = mode;
    }

    /**
     * Picks the target on each call instead of caching it.
     */
    private Graphics g() {
        return imageMode ? image : screen;
    }

    /**
     * Returns a copy of the current target, not a redirecting wrapper, so the copy ignores later
     * mode changes.
     */
    public Graphics create() { return g().create(); }
    /**
     * Changes only the current target's origin; the other target keeps its own.
     */
    public void translate(int x, int y) { g().translate(x, y); }
    public Color getColor() { return g().getColor(); }
    public void setColor(Color c) { g().setColor(c); }
    public void setPaintMode() { g().setPaintMode(); }
    public void setXORMode(Color c) { g().setXORMode(c); }
    public Font getFont() { return g().getFont(); }
    public void setFont(Font font) { g().setFont(font); }
    public FontMetrics getFontMetrics(Font f) { return g().getFontMetrics(f); }
    public Rectangle getClipBounds() { return g().getClipBounds(); }
    public void clipRect(int x, int y, int w, int h) { g().clipRect(x, y, w, h); }
    public void setClip(int x, int y, int w, int h) { g().setClip(x, y, w, h); }
    public Shape getClip() { return g().getClip(); }
    public void setClip(Shape clip) { g().setClip(clip); }
    /**
     * Copies within the current target, so the screen and the image never exchange pixels here.
     */
    public void copyArea(int x, int y, int w, int h, int dx, int dy) { g().copyArea(x, y, w, h, dx, dy); }
    public void drawLine(int x1, int y1, int x2, int y2) { g().drawLine(x1, y1, x2, y2); }
    public void fillRect(int x, int y, int w, int h) { g().fillRect(x, y, w, h); }
    public void clearRect(int x, int y, int w, int h) { g().clearRect(x, y, w, h); }
    public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g().drawRoundRect(x, y, w, h, aw, ah); }
    public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g().fillRoundRect(x, y, w, h, aw, ah); }
    public void drawOval(int x, int y, int w, int h) { g().drawOval(x, y, w, h); }
    public void fillOval(int x, int y, int w, int h) { g().fillOval(x, y, w, h); }
    public void drawArc(int x, int y, int w, int h, int s, int a) { g().drawArc(x, y, w, h, s, a); }
    public void fillArc(int x, int y, int w, int h, int s, int a) { g().fillArc(x, y, w, h, s, a); }
    public void drawPolyline(int[] x, int[] y, int n) { g().drawPolyline(x, y, n); }
    public void drawPolygon(int[] x, int[] y, int n) { g().drawPolygon(x, y, n); }
    public void fillPolygon(int[] x, int[] y, int n) { g().fillPolygon(x, y, n); }
    public void drawString(String s, int x, int y) { g().drawString(s, x, y); }
    public void drawString(AttributedCharacterIterator s, int x, int y) { g().drawString(s, x, y); }
    /**
     * Returns whatever the current target reports about the image being fully drawn.
     */
    public boolean drawImage(Image i, int x, int y, ImageObserver o) { return g().drawImage(i, x, y, o); }
    public boolean drawImage(Image i, int x, int y, int w, int h, ImageObserver o) { return g().drawImage(i, x, y, w, h, o); }
    public boolean drawImage(Image i, int x, int y, Color b, ImageObserver o) { return g().drawImage(i, x, y, b, o); }
    public boolean drawImage(Image i, int x, int y, int w, int h, Color b, ImageObserver o) { return g().drawImage(i, x, y, w, h, b, o); }
    public boolean drawImage(Image i, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o) {
        return g().drawImage(i, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o);
    }
    public boolean drawImage(Image i, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color b, ImageObserver o) {
        return g().drawImage(i, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, b, o);
    }
    /**
     * Does nothing, so neither wrapped graphics is released here. Whoever supplied them must
     * dispose of them.
     */
    public void dispose() { }
}
