/*
 * Renders a zoomable drawing surface inside a button component by drawing into an off-screen image
 * and copying that image to the screen. Whenever a Graphics is attached, the registered repainter
 * is called back with this panel and redraws the scene through the public drawing methods, which
 * read the shared current Graphics2D, transform, scale and colours. User coordinates pass through
 * the transform to device pixels, and the scaled line width decides whether a shape's centre curve
 * is stroked directly or its prepared outline curves are filled. A cursor image and a dashed XOR
 * outline are painted over the scene last, and moving the cursor repaints only the area around its
 * old and new positions.
 */
package esign;

import com.belretra.xml.Node;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.JButton;

public final class DrawingPanel extends JButton {
    private Graphics2D graphics2D;
    /**
     * One-pixel dashed stroke, four pixels on and four off, used for the XOR outline in
     * paintContent.
     */
    public BasicStroke dashStroke;
    private Shape outline;
    private Image cursorImage;
    /**
     * Top-left corner of the cursor image in device pixels; moveCursor stores the requested centre
     * minus half the cursor size here.
     */
    private int cursorX;
    private int cursorY;
    private AffineTransform2D cursorTransform;
    /**
     * Bounds of the current clip in user coordinates, set by updateClip and tested by
     * intersectsClip; null means no clip.
     */
    private DoubleRectangle clipRegion;
    private int cursorWidth;
    private int cursorHeight;
    /**
     * Off-screen image of the panel; setting it to null makes the next paint or cursor move
     * rebuild and fully redraw it.
     */
    private Image buffer;
    /**
     * Maps user coordinates to device pixels; null means coordinates are already pixels.
     */
    private AffineTransform2D transform;
    /**
     * Line width in user units, multiplied by the transform's scale factor before drawShapeScaled
     * decides between the thin and wide paths.
     */
    private double scale;
    /**
     * Null means shapes get no outline and are handled as having zero width.
     */
    private Color lineColor;
    private Color fillColor;
    private Font font;
    /**
     * A negative value means text size follows the transform's scale; see drawText.
     */
    private double fontSize;
    private Image backgroundImage;
    private boolean backgroundStretch;
    private Vector2d gridOrigin;
    private Vector2d gridStep;
    private Color gridColor;
    /**
     * Non-null only while paintTo runs, where it replaces the component size in createBuffer,
     * clear and drawGrid.
     */
    private Dimension sizeOverride;
    /**
     * Passed to the repainter's draw call; refresh and paintTo set it, and attaching a graphics
     * clears it.
     */
    private boolean repaintPending;
    private boolean antialias;
    /**
     * Last Graphics handed to attachGraphics; setTargetImage(null) switches drawing back to it.
     */
    private Graphics baseGraphics;
    private NamedElement repainter;
    /**
     * Scratch array reused by toPixelCoords; it only grows, so its rows may be longer than the
     * point count in use.
     */
    private int[][] pixelBuffer;

    /**
     * Starts with a 1200-point default font, black fill, no line colour, line width 1 and no
     * border.
     */
    public DrawingPanel() {
        this.outline = null;
        this.cursorX = 0;
        this.cursorY = 0;
        this.scale = 1.0;
        this.lineColor = null;
        this.fillColor = Color.black;
        this.font = new Font("Default", Font.PLAIN, 1200);
        this.fontSize = -1.0;
        this.backgroundImage = null;
        this.backgroundStretch = false;
        this.gridColor = Color.black;
        this.sizeOverride = null;
        this.repaintPending = false;
        this.antialias = false;
        this.dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] { 4.0f, 4.0f }, 0.0f);
        this.pixelBuffer = new int[2][10];
        this.setBorder(null);
    }

    public final Container getContainer() {
        return this;
    }

    /**
     * Discards the buffer and lets the repainter draw onto the currently attached graphics with
     * the pending flag set, then schedules a full repaint, which rebuilds the buffer in
     * paintComponent.
     */
    public final void refresh() {
        this.buffer = null;
        if (this.repainter != null) {
            this.repainter.draw(this, true);
        }
        this.repaint();
        this.repaintPending = false;
    }

    /**
     * Takes effect the next time a graphics is attached or a target image is set.
     */
    public final void setAntialias(final boolean antialias) {
        this.antialias = antialias;
    }

    /**
     * Redirects all drawing methods either to an image, clipped to its size, or, for null, back to
     * the last attached graphics; the antialias hint is reapplied to the new target.
     */
    public final void setTargetImage(final Image image) {
        if (image == null) {
            this.graphics2D = (Graphics2D)this.baseGraphics;
        }
        else {
            this.graphics2D = (Graphics2D)image.getGraphics();
            this.graphics2D.setClip(0, 0, image.getWidth(null), image.getHeight(null));
        }
        if (this.antialias) {
            this.graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
    }

    /**
     * Returns null when the size has no area, so callers must handle a missing buffer. The image
     * is opaque, and a compatible image is used when the component has a graphics configuration.
     */
    public final Image createBuffer() {
        Dimension size = this.sizeOverride;
        if (size == null) {
            size = this.getSize();
        }
        BufferedImage bufferedImage = null;
        if (size.width > 0 && size.height > 0) {
            final GraphicsConfiguration graphicsConfiguration;
            if ((graphicsConfiguration = this.getGraphicsConfiguration()) != null) {
                bufferedImage = graphicsConfiguration.createCompatibleImage(size.width, size.height, Transparency.OPAQUE);
            }
            else {
                bufferedImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            }
        }
        return bufferedImage;
    }

    /**
     * Draws at the truncated coordinates without applying the transform, so x and y are device
     * pixels.
     */
    public final void drawImageAt(final Image image, final double x, final double y) {
        if (this.graphics2D != null) {
            this.graphics2D.drawImage(image, (int)x, (int)y, null);
        }
    }

    /**
     * Fills the whole area with the component background, then draws the background image either
     * stretched to the area or at its natural size in the top-left corner.
     */
    public final void clear() {
        Dimension size = this.sizeOverride;
        if (size == null) {
            size = this.getSize();
        }
        this.graphics2D.setColor(this.getBackground());
        this.graphics2D.fillRect(0, 0, size.width, size.height);
        if (this.backgroundImage != null) {
            if (this.backgroundStretch) {
                this.graphics2D.drawImage(this.backgroundImage, 0, 0, size.width, size.height, null);
            }
            else {
                this.graphics2D.drawImage(this.backgroundImage, 0, 0, null);
            }
        }
    }

    public final void setTransform(final AffineTransform2D transform) {
        this.transform = transform;
    }

    public final AffineTransform2D getTransform() {
        return this.transform;
    }

    /**
     * Requires a transform to be set already, since the argument is composed into the existing
     * object rather than replacing it.
     */
    public final void applyTransform(final AffineTransform2D affineTransform2D) {
        this.transform.concat(affineTransform2D);
    }

    /**
     * Reads both the current graphics and the transform, so it must run after both are set.
     */
    public final void updateClip() {
        final Rectangle clipBounds = this.graphics2D.getClipBounds();
        if (clipBounds != null) {
            if (this.transform != null) {
                // map the device clip rectangle back into user coordinates
                final AffineTransform2D inverse = this.transform.inverse();
                // The corners are stored as one row of x values and one row of y values, the
                // layout transformPoints uses throughout. Under rotation, the user-space bounds of
                // the corner polygon can be larger than the clip itself.
                final double[][] corners = { { clipBounds.x, clipBounds.x + clipBounds.width, clipBounds.x + clipBounds.width, clipBounds.x }, { clipBounds.y, clipBounds.y, clipBounds.y + clipBounds.height, clipBounds.y + clipBounds.height } };
                inverse.transformPoints(corners, 0, corners, 0, 4);
                this.clipRegion = new PolygonShape(corners[0], corners[1], 4).getBounds();
            }
            else {
                this.clipRegion = new DoubleRectangle(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
            }
        }
        else {
            this.clipRegion = null;
        }
    }

    /**
     * Answers true when there is no clip or no bounds, so callers draw rather than skip in those
     * cases.
     */
    public final boolean intersectsClip(final DoubleRectangle bounds) {
        return this.clipRegion == null || bounds == null || this.clipRegion.intersects(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Clears the buffer so the next cursor move rebuilds it. With redraw set, the cursor is moved
     * to its current centre, which redraws the whole buffer, and the buffer is then copied to the
     * screen at once.
     */
    public final void setCursorImage(final Image cursorImage, final boolean redraw) {
        this.cursorImage = cursorImage;
        this.buffer = null;
        if (this.cursorImage != null) {
            this.cursorWidth = this.cursorImage.getWidth(null);
            this.cursorHeight = this.cursorImage.getHeight(null);
        }
        if (redraw) {
            // Passing cursorX plus half the width, and likewise for y, gives the current centre,
            // so the cursor stays where it was.
            this.moveCursor(this.cursorX + this.cursorWidth / 2, this.cursorY + this.cursorHeight / 2, null);
            final Graphics graphics;
            if ((graphics = this.getGraphics()) != null && this.buffer != null) {
                graphics.drawImage(this.buffer, 0, 0, null);
            }
        }
    }

    /**
     * x and y are the new cursor centre in device pixels; nothing happens while no cursor image is
     * set.
     */
    public final void moveCursor(final int x, final int y, final AffineTransform2D cursorTransform) {
        if (this.cursorImage == null) {
            return;
        }
        Graphics graphics = null;
        // With a buffer present, the repainter redraws only the rectangle under the old cursor,
        // which erases the old cursor image from the buffer.
        if (this.buffer != null) {
            graphics = this.buffer.getGraphics();
            // Negative positions are clamped so the repair clip starts inside the image.
            if (this.cursorX < 0) {
                this.cursorX = 0;
            }
            if (this.cursorY < 0) {
                this.cursorY = 0;
            }
            graphics.setClip(this.cursorX, this.cursorY, this.cursorWidth, this.cursorHeight);
            this.attachGraphics(graphics);
        }
        else {
            // Without a buffer, a new one is created and the repainter redraws it completely; if
            // the panel has no area, there is nothing to draw on and the method returns.
            this.cursorWidth = this.cursorImage.getWidth(null);
            this.cursorHeight = this.cursorImage.getHeight(null);
            this.buffer = this.createBuffer();
            if (this.buffer == null) {
                return;
            }
            graphics = this.buffer.getGraphics();
            this.attachGraphics(graphics);
        }
        // Example: a 16 by 16 cursor centred at (40, 40) gives a top-left corner of (32, 32).
        final int left = x - this.cursorWidth / 2;
        final int top = y - this.cursorHeight / 2;
        // area covering both the old and the new cursor position
        int dirtyX;
        int dirtyWidth;
        // Example: an old cursorX of 10, a new left of 30 and a width of 16 give dirtyX 10 and
        // dirtyWidth 36, covering x 10 through 46.
        if (left < this.cursorX) {
            dirtyX = left;
            dirtyWidth = this.cursorX - left + this.cursorWidth;
        }
        else {
            dirtyX = this.cursorX;
            dirtyWidth = left - this.cursorX + this.cursorWidth;
        }
        int dirtyY;
        int dirtyHeight;
        if (top < this.cursorY) {
            dirtyY = top;
            dirtyHeight = this.cursorY - top + this.cursorHeight;
        }
        else {
            dirtyY = this.cursorY;
            dirtyHeight = top - this.cursorY + this.cursorHeight;
        }
        this.cursorX = left;
        this.cursorY = top;
        this.cursorTransform = cursorTransform;
        // The cursor is drawn clipped to its new rectangle, so it cannot overwrite other parts of
        // the buffer.
        graphics.setClip(this.cursorX, this.cursorY, this.cursorWidth, this.cursorHeight);
        if (this.cursorTransform != null) {
            // The given transform is combined with a translation to the new corner and kept for
            // paintContent, which draws the cursor with it again on each paint.
            this.cursorTransform.preConcat(AffineTransform2D.createTranslation(left, top));
            this.drawImageTransformed(graphics, this.cursorImage, 0.0, 0.0, this.cursorWidth, this.cursorHeight, this.cursorTransform);
        }
        else {
            graphics.drawImage(this.cursorImage, left, top, null);
        }
        final Graphics screenGraphics;
        // Only the union rectangle is copied to the screen, and only while the panel is showing
        // and the rectangle lies within the panel widened by one cursor size on each side.
        if ((screenGraphics = this.getGraphics()) != null) {
            screenGraphics.setClip(dirtyX, dirtyY, dirtyWidth, dirtyHeight);
            if (this.isShowing() && dirtyX >= 0 - this.cursorWidth && dirtyY >= 0 - this.cursorHeight && dirtyX + dirtyWidth <= this.getWidth() + this.cursorWidth && dirtyY + dirtyHeight <= this.getHeight() + this.cursorHeight) {
                screenGraphics.drawImage(this.buffer, 0, 0, null);
            }
        }
    }

    public final void setOutline(final Shape outline) {
        this.outline = outline;
    }

    public final void setScale(final double scale) {
        this.scale = scale;
    }

    public final double getScale() {
        return this.scale;
    }

    public final void setLineColor(final Color lineColor) {
        this.lineColor = lineColor;
    }

    public final Color getLineColor() {
        return this.lineColor;
    }

    public final void setFillColor(final Color fillColor) {
        this.fillColor = fillColor;
    }

    public final Color getFillColor() {
        return this.fillColor;
    }

    public final void setTextFont(final Font font) {
        this.font = font;
    }

    public final Font getTextFont() {
        return this.font;
    }

    public final void setFontSize(final double fontSize) {
        this.fontSize = fontSize;
    }

    public final double getFontSize() {
        return this.fontSize;
    }

    public final void setRepainter(final NamedElement repainter) {
        this.repainter = repainter;
    }

    /**
     * Renders once into an external graphics at the given size, optionally without grid or cursor.
     * The grid origin, cursor image and size override are restored afterwards.
     */
    public final void paintTo(final Graphics graphics, final int width, final int height, final boolean hideGrid, final boolean hideCursor) {
        this.repaintPending = true;
        this.sizeOverride = new Dimension(width, height);
        final Vector2d savedGridOrigin = this.gridOrigin;
        if (hideGrid) {
            this.gridOrigin = null;
        }
        final Image savedCursorImage = this.cursorImage;
        if (hideCursor) {
            this.cursorImage = null;
        }
        this.paintContent(graphics);
        this.gridOrigin = savedGridOrigin;
        this.cursorImage = savedCursorImage;
        this.sizeOverride = null;
        this.repaintPending = true;
    }

    /**
     * Every paint path passes through here: the graphics becomes the drawing target, and the
     * repainter redraws the scene into it, limited by whatever clip the caller set.
     */
    private synchronized void attachGraphics(final Graphics baseGraphics) {
        this.baseGraphics = baseGraphics;
        this.graphics2D = (Graphics2D)baseGraphics;
        if (this.antialias) {
            this.graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        if (this.repainter != null) {
            this.repainter.draw(this, this.repaintPending);
        }
        this.repaintPending = false;
    }

    /**
     * Draws in a fixed order: the scene via the repainter, then the cursor, then the outline on
     * top.
     */
    private void paintContent(final Graphics graphics) {
        this.attachGraphics(graphics);
        if (this.cursorImage != null) {
            if (this.cursorTransform != null) {
                this.drawImageTransformed(graphics, this.cursorImage, 0.0, 0.0, this.cursorWidth, this.cursorHeight, this.cursorTransform);
            }
            else {
                graphics.drawImage(this.cursorImage, this.cursorX, this.cursorY, null);
            }
        }
        if (this.outline != null) {
            final Graphics2D xorGraphics = (Graphics2D)graphics;
            // Painting black in XOR mode against white inverts the colours beneath, which keeps
            // the dashed outline visible on any background.
            xorGraphics.setXORMode(Color.white);
            xorGraphics.setColor(Color.black);
            xorGraphics.setStroke(this.dashStroke);
            xorGraphics.draw(this.outline);
        }
    }

    @Override
    public final void paintComponent(final Graphics graphics) {
        // The buffer is rebuilt whenever the component size changes; when no buffer can be made,
        // content is painted directly on the screen graphics.
        if (this.buffer == null || this.buffer.getWidth(null) != this.getWidth() || this.buffer.getHeight(null) != this.getHeight()) {
            this.buffer = this.createBuffer();
        }
        if (this.buffer != null) {
            this.paintContent(this.buffer.getGraphics());
            graphics.drawImage(this.buffer, 0, 0, null);
        }
        else {
            this.paintContent(graphics);
        }
    }

    public final void setBackgroundImage(final Image backgroundImage, final boolean backgroundStretch) {
        this.backgroundImage = backgroundImage;
        this.backgroundStretch = backgroundStretch;
    }

    public final void setGrid(final Vector2d gridOrigin, final Vector2d gridStep) {
        // A null step switches the grid off regardless of the origin. The repainter must be set
        // and be a Node, because its owner document is marked dirty before the repaint.
        if (gridStep == null) {
            this.gridOrigin = null;
        }
        else {
            this.gridOrigin = gridOrigin;
        }
        this.gridStep = gridStep;
        ((Node)this.repainter).ownerDocument.dirty = true;
        this.repaint();
    }

    public final void setGridColor(final Color gridColor) {
        this.gridColor = gridColor;
    }

    /**
     * Draws grid lines in device pixels over the whole area, then the grid's own axes in blue when
     * they fall inside it. A transform and a step must be set whenever an origin is.
     */
    public final void drawGrid() {
        if (this.gridOrigin == null) {
            return;
        }
        Dimension size = this.sizeOverride;
        if (size == null) {
            size = this.getSize();
        }
        final double[][] origin = new double[2][1];
        origin[0][0] = this.gridOrigin.x;
        origin[1][0] = this.gridOrigin.y;
        this.transform.transformPoints(origin, 0, origin, 0, 1);
        final double[][] step = new double[2][1];
        step[0][0] = this.gridStep.x;
        step[1][0] = this.gridStep.y;
        this.transform.transformPoints(step, 0, step, 0, 1);
        // the step is a distance, so drop the translation part
        step[0][0] -= this.transform.m02;
        step[1][0] -= this.transform.m12;
        step[0][0] = Math.abs(step[0][0]);
        step[1][0] = Math.abs(step[1][0]);
        // If both spacings are under one pixel, the grid would be too dense, so nothing is drawn.
        if (step[0][0] < 1.0 && step[1][0] < 1.0) {
            return;
        }
        // Starting at the origin reduced modulo the step makes the lines pass through the origin.
        // Example: an origin x of 130 with step 50 gives 30, so lines fall at 30, 80, 130 and on;
        // an origin of -20 gives -20, which is shifted by 50 to 30.
        double gridX = origin[0][0] % step[0][0];
        double gridY = origin[1][0] % step[1][0];
        this.graphics2D.setColor(this.gridColor);
        if (gridX < 0.0) {
            gridX += step[0][0];
        }
        while (gridX < size.width) {
            this.graphics2D.drawLine((int)gridX, 0, (int)gridX, size.height);
            gridX += step[0][0];
        }
        if (gridY < 0.0) {
            gridY += step[1][0];
        }
        while (gridY < size.height) {
            this.graphics2D.drawLine(0, (int)gridY, size.width, (int)gridY);
            gridY += step[1][0];
        }
        this.graphics2D.setColor(Color.blue);
        if (origin[0][0] >= 0.0 && origin[0][0] < size.width) {
            this.graphics2D.drawLine((int)origin[0][0], 0, (int)origin[0][0], size.height);
        }
        if (origin[1][0] >= 0.0 && origin[1][0] < size.height) {
            this.graphics2D.drawLine(0, (int)origin[1][0], size.width, (int)origin[1][0]);
        }
    }

    /**
     * With no line colour, the width is forced to zero, so drawShapeScaled takes the thin path and
     * only fills. The same width is set as the shape's tolerance.
     */
    public final void drawLine(final double x1, final double y1, final double x2, final double y2) {
        double scale = this.scale;
        if (this.lineColor == null) {
            scale = 0.0;
        }
        final DoubleLine shape = new DoubleLine(x1, y1, x2, y2);
        shape.setTolerance(scale);
        this.drawShapeScaled(shape, scale);
    }

    public final void drawRect(final double x, final double y, final double width, final double height) {
        double scale = this.scale;
        if (this.lineColor == null) {
            scale = 0.0;
        }
        final DoubleRectangle shape = new DoubleRectangle(x, y, width, height);
        shape.setTolerance(scale);
        this.drawShapeScaled(shape, scale);
    }

    /**
     * size is used for both ellipse dimensions.
     */
    public final void drawCircle(final double x, final double y, final double size) {
        this.drawEllipse(x, y, size, size);
    }

    private void drawEllipse(final double x, final double y, final double sizeX, final double sizeY) {
        double scale = this.scale;
        if (this.lineColor == null) {
            scale = 0.0;
        }
        final Arc shape = new Arc(x, y, sizeX, sizeY);
        shape.setTolerance(scale);
        this.drawShapeScaled(shape, scale);
    }

    /**
     * The returned object changes when painting, setTargetImage or drawImageTransformed switch the
     * target.
     */
    public final Graphics2D getGraphics2D() {
        return this.graphics2D;
    }

    public final void drawShape(final OutlineBuilder outlineBuilder) {
        this.drawShapeScaled(outlineBuilder, this.scale);
    }

    /**
     * Example: width 2 under a transform with determinant 4 becomes 2 times 2, which is 4 and
     * takes the wide path; width 1 with determinant 1 stays at 1 and takes the thin path.
     */
    private void drawShapeScaled(final OutlineBuilder outlineBuilder, double lineWidth) {
        if (this.transform != null) {
            lineWidth *= OutlineBuilder.safeSqrt(Math.abs(this.transform.getDeterminant()));
        }
        // thin strokes are drawn directly, wider ones are filled as outlines
        if (lineWidth < 1.5) {
            // On the thin path, the centre curve is converted to rounded pixel coordinates and
            // drawn with plain Graphics calls.
            if (outlineBuilder == null || outlineBuilder.centerCurve == null) {
                return;
            }
            final double[][] points;
            if ((points = outlineBuilder.centerCurve.getCoordinates()) == null) {
                return;
            }
            final int length = points[0].length;
            int[][] pixels;
            if (this.transform == null) {
                pixels = this.toPixelCoords(points);
            }
            else {
                final double[][] transformed = new double[2][length];
                this.transform.transformPoints(points, 0, transformed, 0, length);
                pixels = this.toPixelCoords(transformed);
            }
            final Polygon polygon = new Polygon(pixels[0], pixels[1], length);
            final Rectangle bounds = polygon.getBounds();
            final Rectangle clipBounds;
            // Shapes whose pixel bounds miss the clip are skipped.
            if ((clipBounds = this.graphics2D.getClipBounds()) != null && !clipBounds.intersects(bounds)) {
                return;
            }
            if (this.fillColor != null) {
                this.graphics2D.setColor(this.fillColor);
                this.graphics2D.fillPolygon(pixels[0], pixels[1], length);
            }
            if (this.lineColor != null && lineWidth > 0.0) {
                this.graphics2D.setColor(this.lineColor);
                // Open polygons and lines are drawn as polylines, so no closing edge is added;
                // everything else is drawn closed.
                if (outlineBuilder instanceof PolygonShape && !((PolygonShape)outlineBuilder).closed || outlineBuilder instanceof DoubleLine) {
                    this.graphics2D.drawPolyline(pixels[0], pixels[1], length);
                    return;
                }
                this.graphics2D.drawPolygon(pixels[0], pixels[1], length);
            }
            return;
        }
        else {
            // On the wide path, the left curve's coordinates are filled with the fill colour, then
            // the joined curve's with the line colour on top.
            if (this.fillColor != null && outlineBuilder.leftCurve != null) {
                this.graphics2D.setColor(this.fillColor);
                this.fillPolygonPoints(outlineBuilder.leftCurve.getCoordinates());
            }
            if (this.lineColor != null && outlineBuilder.joinedCurve != null) {
                this.graphics2D.setColor(this.lineColor);
                this.fillPolygonPoints(outlineBuilder.joinedCurve.getCoordinates());
                return;
            }
        }
    }

    /**
     * Transforms, rounds and fills a polygon given as rows of x and y, skipping it when its bounds
     * miss the clip.
     */
    private void fillPolygonPoints(final double[][] points) {
        if (points == null) {
            return;
        }
        final int length = points[0].length;
        int[][] pixels;
        if (this.transform == null) {
            pixels = this.toPixelCoords(points);
        }
        else {
            final double[][] transformed = new double[2][length];
            this.transform.transformPoints(points, 0, transformed, 0, length);
            pixels = this.toPixelCoords(transformed);
        }
        final Polygon polygon = new Polygon(pixels[0], pixels[1], length);
        final Rectangle bounds = polygon.getBounds();
        final Rectangle clipBounds;
        if ((clipBounds = this.graphics2D.getClipBounds()) == null || clipBounds.intersects(bounds)) {
            this.graphics2D.fillPolygon(polygon);
        }
    }

    /**
     * Rounds each coordinate to the nearest pixel into the shared pixelBuffer and returns that
     * buffer, so the result is valid only until the next call. Callers pass the point count
     * separately because the rows can be longer than the data.
     */
    private int[][] toPixelCoords(final double[][] points) {
        final int rows = points.length;
        final int columns;
        if ((columns = points[0].length) > this.pixelBuffer[0].length) {
            this.pixelBuffer = new int[rows][columns];
        }
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < columns; ++j) {
                this.pixelBuffer[i][j] = (int)Math.round(points[i][j]);
            }
        }
        return this.pixelBuffer;
    }

    /**
     * Temporarily swaps in the given graphics and transform so drawImageScaled draws there, then
     * restores both.
     */
    private synchronized void drawImageTransformed(final Graphics graphics, final Image image, final double x, final double y, final double width, final double height, final AffineTransform2D imageTransform) {
        final Graphics2D savedGraphics = this.graphics2D;
        final AffineTransform2D savedTransform = this.transform;
        this.graphics2D = (Graphics2D)graphics;
        this.transform = imageTransform;
        this.drawImageScaled(image, x, y, width, height);
        this.graphics2D = savedGraphics;
        this.transform = savedTransform;
    }

    /**
     * Draws an image into the rectangle x, y, width, height in user coordinates by resampling its
     * pixels in memory. Rectangles under half a unit in either direction are skipped, as are
     * images that are empty or not yet loaded.
     */
    public final void drawImageScaled(final Image image, final double x, final double y, final double width, final double height) {
        if (width < 0.5 || height < 0.5) {
            return;
        }
        final int imageWidth = image.getWidth(null);
        final int imageHeight = image.getHeight(null);
        if (imageWidth < 1 || imageHeight < 1) {
            return;
        }
        final int[] pixels;
        if ((pixels = this.grabPixels(image)) == null) {
            return;
        }
        // A fresh transform is built from a zero translation concatenated with the saved one and
        // then translated to x, y; the saved object is reassigned at the end.
        final AffineTransform2D savedTransform = this.transform;
        boolean hadTransform = true;
        if (this.transform == null) {
            this.transform = AffineTransform2D.createTranslation(x, y);
            hadTransform = false;
        }
        else {
            this.transform = AffineTransform2D.createTranslation(0.0, 0.0);
            this.transform.concat(savedTransform);
            this.transform.translate(x, y);
        }
        // Example: a 100 by 50 image drawn into a 200 by 50 rectangle scales by 2 horizontally and
        // 1 vertically.
        this.transform.scale(width / imageWidth, height / imageHeight);
        // A zero margin gives the exact rounded device box of the transformed image.
        final int[] bounds = this.computeBounds(0, 0, imageWidth, imageHeight, 0);
        // MemoryImageSource without a colour model uses the default ARGB model, so destination
        // pixels left at zero are fully transparent.
        final Image transformedImage = this.createImage(new MemoryImageSource(bounds[2], bounds[3], this.transformPixels(bounds, pixels, imageWidth, imageHeight), 0, bounds[2]));
        this.graphics2D.drawImage(transformedImage, bounds[0], bounds[1], null);
        this.transform = savedTransform;
    }

    // device bounds {x, y, width, height} of the transformed rectangle, widened by margin
    private int[] computeBounds(final int x, final int y, final int width, final int height, final int margin) {
        // Example: with the identity transform, x 0, y 0, width 10, height 5 and margin 0 give {0,
        // 0, 10, 5}.
        final double[][] corners = { { x, x, x + width, x + width }, { y, y + height, y + height, y } };
        this.transform.transformPoints(corners, 0, corners, 0, corners[0].length);
        double minX = corners[0][0];
        double minY = corners[1][0];
        double maxX = corners[0][0];
        double maxY = corners[1][0];
        // An else-if is enough because min and max both start at the first corner, so a value
        // below min cannot also exceed max.
        for (int i = 1; i < 4; ++i) {
            if (corners[0][i] < minX) {
                minX = corners[0][i];
            }
            else if (corners[0][i] > maxX) {
                maxX = corners[0][i];
            }
            if (corners[1][i] < minY) {
                minY = corners[1][i];
            }
            else if (corners[1][i] > maxY) {
                maxY = corners[1][i];
            }
        }
        final int[] bounds = new int[4];
        bounds[0] = (int)Math.round(minX) - margin;
        bounds[1] = (int)Math.round(minY) - margin;
        bounds[2] = (int)Math.round(maxX) + margin - bounds[0];
        bounds[3] = (int)Math.round(maxY) + margin - bounds[1];
        return bounds;
    }

    // maps every destination pixel back onto the source image
    private int[] transformPixels(final int[] bounds, final int[] source, final int sourceWidth, final int sourceHeight) {
        if (source == null) {
            return null;
        }
        // Each destination pixel is mapped through the inverse matrix, rounded to the nearest
        // source pixel and copied if that pixel lies inside the source; all others keep zero.
        // Example: under a pure scale of 2, destination column 4 maps to source column 2.
        final int[] result = new int[bounds[2] * bounds[3]];
        final double[][] matrix = new double[2][3];
        this.transform.getInverseMatrix(matrix);
        for (int i = 0; i < bounds[3]; ++i) {
            // The row terms depend only on the destination row, so they are computed once per row.
            final double rowX = matrix[0][1] * (i + bounds[1]);
            final double rowY = matrix[1][1] * (i + bounds[1]);
            final int rowOffset = i * bounds[2];
            for (int j = 0; j < bounds[2]; ++j) {
                final int sourceX = (int)Math.round(matrix[0][0] * (j + bounds[0]) + rowX + matrix[0][2]);
                final int sourceY = (int)Math.round(matrix[1][0] * (j + bounds[0]) + rowY + matrix[1][2]);
                if (sourceX >= 0 && sourceX < sourceWidth && sourceY >= 0) {
                    if (sourceY < sourceHeight) {
                        result[rowOffset + j] = source[sourceY * sourceWidth + sourceX];
                    }
                }
            }
        }
        return result;
    }

    /**
     * With a transform, the position is mapped to device pixels, and the point size becomes the
     * font size times the scale factor times a fixed constant, truncated. Example: the default
     * 1200 font at scale factor 10 gives 4.5, drawn at 4 points; at factor 1 it gives 0.45, which
     * truncates to zero, so the text is skipped.
     */
    public final void drawText(final String text, final double x, final double y) {
        final double[] position = new double[2];
        position[0] = x;
        position[1] = y;
        Font textFont = this.font;
        if (this.transform != null) {
            this.transform.transform(position, 0, position, 0, 1);
            double fontScale;
            // A non-negative fontSize replaces the transform's scale factor.
            if (this.fontSize >= 0.0) {
                fontScale = this.fontSize;
            }
            else {
                fontScale = OutlineBuilder.safeSqrt(Math.abs(this.transform.getDeterminant()));
            }
            final int size;
            if ((size = (int)(this.font.getSize() * fontScale * 0.0003750000149011612)) == 0) {
                return;
            }
            textFont = new Font(this.font.getName(), this.font.getStyle(), size);
        }
        this.graphics2D.setFont(textFont);
        // Text is drawn in the fill colour, and not at all when that colour is null.
        if (this.fillColor != null) {
            this.graphics2D.setColor(this.fillColor);
            this.graphics2D.drawString(text, (int)position[0], (int)position[1]);
        }
    }

    /**
     * Returns null for an image with zero width or height; otherwise it returns the pixels as
     * default RGB ints in row order. If grabbing is interrupted, a message is printed and the
     * array is returned as it stands.
     */
    private int[] grabPixels(final Image image) {
        final int width = image.getWidth(this);
        final int height = image.getHeight(this);
        if (width == 0 || height == 0) {
            return null;
        }
        final int[] pixels = new int[width * height];
        final PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try {
            pixelGrabber.grabPixels();
        }
        catch (InterruptedException ex) {
            System.out.println("PixelErzeugung fehlerhaft");
        }
        return pixels;
    }
}
