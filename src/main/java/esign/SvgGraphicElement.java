/*
 * Base for SVG graphic nodes. It keeps each node's own transform, style (stroke, fill, font,
 * visibility), cached bounds and optional clip outlines, and hit-tests points and rectangles
 * against them. `buildTransform` combines the node's transform with those of its graphic ancestors
 * into a world transform, which bounds and hit tests use. Style and transform setters broadcast
 * "style" or "transform", which marks the stroke outline for rebuilding or clears the cached
 * bounds. `draw` and `renderNode` save the panel state, apply this node's transform and style,
 * call the subclass's `paint`, and then restore the panel. `renderNode` also rebuilds the stroked
 * clip outline that hit tests rely on.
 */
package esign;

import com.belretra.xml.Document;
import com.belretra.xml.Node;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class of graphic SVG elements
 */

public abstract class SvgGraphicElement extends NamedElement
    {
    ////////////////////
    // Methods
    
    /**
     * Returns a new transformation matrix, that contains the combined
     * transformations of all parent nodes and the transform of this node
     */
    public final AffineTransform2D buildTransform()
        {
        // Starts from a copy of the node's own transform, or a new `AffineTransform2D` if it has
        // none, so the node's field is never modified.
        AffineTransform2D destination;

        if (transform == null)
            destination = new AffineTransform2D();
        else
            destination = new AffineTransform2D(transform);

        // Ancestors are visited from the nearest parent up to the root, and each transform is
        // pre-concatenated in that order. Non-graphic ancestors are skipped, but the walk
        // continues past them.
        for (Node node = parent; node != null; node = node.parent)
            {
            if (node instanceof SvgGraphicElement)
                {
                SvgGraphicElement graphicNode;

                graphicNode = (SvgGraphicElement) node;
                if (graphicNode.transform != null)
                    {
                    destination.preConcatenate(graphicNode.transform);
                    }
                }
            }

        return destination;
        }

    @Override
    public DoubleRectangle getBounds()
        {
        // The result is cached until `refreshLayout` clears it. Because the world transform is
        // applied, the bounds are in the same coordinates as the points passed to the hit tests.
        if (bounds == null)
            {
            if (clipReference != null)
                {
                AffineTransform2D matrix;

                matrix = buildTransform();

                // Set the drawing tolerance to zero to emulate a bounds check
                clipReference.setTolerance(0);

                bounds = clipReference.toShape(matrix);
                }
            else if (clipShape != null)
                {
                AffineTransform2D matrix;

                matrix = buildTransform();
                // The world transform is copied into the shared static `AffineTransform` through a
                // six-value buffer, because `createTransformedShape` needs a
                // `java.awt.geom.AffineTransform`. These statics are overwritten on every use.
                matrix.getMatrix(matrixBuffer);
                tempTransform.setTransform(matrixBuffer[0], matrixBuffer[1], matrixBuffer[2],
                        matrixBuffer[3], matrixBuffer[4], matrixBuffer[5]);

                Shape s;

                s = tempTransform.createTransformedShape(clipShape);

                Rectangle2D r;

                r = s.getBounds2D();

                bounds = new DoubleRectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight());
                }
            else
                {
                bounds = computeBounds();
                }
            }
        return bounds;
        }

    @Override
    public final void refreshLayout()
        {
        // The cached bounds are cleared first, so the next `getBounds` call recomputes them.
        bounds = null;

        super.refreshLayout();
        }

    @Override
    public NamedElement hitTest(double x, double y)
        {
        NamedElement element;

        element = null;

        // With an outline reference, the query point is mapped back into local coordinates by the
        // inverse world transform and only this node is tested; children are not tested.
        if (clipReference != null)
            {
            AffineTransform2D matrix;
            double[][] points;

            matrix = buildTransform();
            matrix = matrix.createInverse();

            // The point array holds one row of x values and one row of y values, here with a
            // single column.
            points = new double[][] { { x }, { y } };

            matrix.transformPoints(points, 0, points, 0, 1);

            x = points[0][0];
            y = points[1][0];

            if (containsPointInClip(x, y))
                element = this;
            }
        else
            {
            DoubleRectangle r;

            // Without an outline reference, the world-space bounds act as a quick reject before
            // the children are tested.
            r = getBounds();
            if (r != null && r.contains(x, y))
                element = hitTestChildren(x, y);
            }

        return element;
        }

    /**
     * Requires `clipReference` to be non-null. A filled element is tested against its right curve,
     * or its left curve if there is no right curve; an unfilled one against the joined curve. It
     * returns false when the chosen curve is absent.
     */
    public final boolean containsPointInClip(double x, double y)
        {
        if (fillColor != null)
            {
            if (clipReference.rightCurve != null)
                return clipReference.rightCurve.contains(x, y);
            else if (clipReference.leftCurve != null)
                return clipReference.leftCurve.contains(x, y);
            }
        else if (clipReference.joinedCurve != null)
            {
            return clipReference.joinedCurve.contains(x, y);
            }

        return false;
        }

    /**
     * Point test for elements whose clip geometry is a `Shape`: the point is mapped into local
     * coordinates and tested against the fill and stroke outlines.
     */
    public final NamedElement hitTestClipped(double x, double y)
        {
        NamedElement element;

        element = null;

        if (clipShape != null)
            {
            AffineTransform2D matrix;
            double[][] points;

            matrix = buildTransform();
            matrix = matrix.createInverse();

            points = new double[][] { { x }, { y } };
            matrix.transformPoints(points, 0, points, 0, 1);

            x = points[0][0];
            y = points[1][0];

            if (strokeContainsPoint(x, y))
                element = this;
            }
        else
            {
            DoubleRectangle r;

            r = getBounds();
            if (r != null && r.contains(x, y))
                element = hitTestChildren(x, y);
            }

        return element;
        }

    /**
     * Coordinates are local. For filled elements, `clipShape` must be non-null.
     */
    public final boolean strokeContainsPoint(double x, double y)
        {
        if (fillColor != null)
            {
            // Check if either of two areas contains the point
            boolean contained;

            // Hit test for the contour, which may be stroked
	        contained = false;
            // `clipStrokeShape` exists only after `renderNode` has built it with a non-zero width.
            // Example: with width 2, a point 0.5 units outside the path edge still hits, because
            // the stroke extends 1 unit to each side.
            if (clipStrokeShape != null)
                contained = clipStrokeShape.contains(x, y);
	        if (!contained)
                {
		        // Hit test for the contained fill
		        contained = clipShape.contains(x, y);
                }

	        return contained;
            }
        else if (clipStrokeShape != null)
            {
            return clipStrokeShape.contains(x, y);
            }

        return false;
        }

    @Override
    public final NamedElement hitTestRect(double x, double y, double width, double height)
        {
        NamedElement element;

        element = null;

        if (clipReference != null)
            {
            AffineTransform2D matrix;
            double[][] points;

            matrix = buildTransform();
            matrix = matrix.createInverse();

            // The four corners of the query rectangle are mapped into local coordinates. Under
            // rotation they no longer form an axis-aligned box, so the test uses the box that
            // encloses them.
            points = new double[][] { { x, x + width, x + width, x }, { y, y, y + height, y + height } };
            matrix.transformPoints(points, 0, points, 0, 4);

            PolygonShape shape;
            DoubleRectangle bounds;

            shape = new PolygonShape(points[0], points[1], 4);
            bounds = shape.getBounds();

            PolygonShape clipCurve;

            clipCurve = null;
            if (fillColor != null)
	            {
	            if (clipReference.rightCurve != null)
                    clipCurve = clipReference.rightCurve;
	            else if (clipReference.leftCurve != null)
		            clipCurve = clipReference.leftCurve;
	            }
            else if (clipReference.joinedCurve != null)
                {
                clipCurve = clipReference.joinedCurve;
                }

            if (clipCurve != null)
            	{
                double[][] coordinates;

                // Hit test the outline of the clip curve
                coordinates = clipCurve.getCoordinates();

                GeneralPath path;

                path = new GeneralPath();
                // The clip curve's points are copied into a path at float precision, starting with
                // the first point. The path is then closed so that `intersects` treats it as a
                // filled area.
                for (int i = 0; i < coordinates[0].length; i++)
                    {
                    if (i == 0)
                        {
                        path.moveTo((float) coordinates[0][i], (float) coordinates[1][i]);
                        }
                    else
                        {
                        path.lineTo((float) coordinates[0][i], (float) coordinates[1][i]);
                        }
                    }
                // The path must be closed
                path.closePath();

                if (path.intersects(bounds.x, bounds.y, bounds.width, bounds.height))
                    element = this;
                }
            }
        else if (clipShape != null)
            {
            AffineTransform2D matrix;
            double[][] points;

            matrix = buildTransform();
            matrix = matrix.createInverse();

            points = new double[][] { { x, x + width, x + width, x }, { y, y, y + height, y + height } };
            matrix.transformPoints(points, 0, points, 0, 4);

            PolygonShape shape;
            DoubleRectangle bounds;

            shape = new PolygonShape(points[0], points[1], 4);
            bounds = shape.getBounds();

            boolean intersects;

            intersects = false;
            // Like the point test: a filled element is hit by its stroke or its interior, an
            // unfilled one only by its stroke.
            if (fillColor != null)
	            {
                if (clipStrokeShape != null)
                    {
                    intersects = clipStrokeShape.intersects(
                            bounds.x, bounds.y, bounds.width, bounds.height);
                    }
	          	if (!intersects)
		            {
		            // Secondly we hit test the enclosed area
		            intersects = clipShape.intersects(bounds.x, bounds.y, bounds.width, bounds.height);
	                }
	            }
            else if (clipStrokeShape != null)
                {
                intersects = clipStrokeShape.intersects(bounds.x, bounds.y, bounds.width, bounds.height);
	            }

            if (intersects)
                element = this;
            }
        else
            {
            DoubleRectangle bounds;

            bounds = getBounds();
            // `bounds.intersects` uses the untransformed rectangle, because the cached bounds are
            // already in world coordinates.
            if (bounds != null && bounds.intersects(x, y, width, height))
                element = hitTestRectChildren(x, y, width, height);
            }
        return element;
        }

    @Override
    public void broadcast(NamedElement container, String message)
        {
        // A "transform" message clears the cached bounds; a "style" message only marks the stroke
        // outline for rebuilding on the next `renderNode`.
        if (message.equals("transform"))
            refreshLayout();
        else if (message.equals("style"))
            markStrokeDirty();

        super.broadcast(container, message);
        }

    public final void markStrokeDirty()
        {
        strokeDirty = true;
        }

    public final void setStrokeWidth(double strokeWidth)
        {
        // Has the value changed?
        if (this.strokeWidth == strokeWidth)
            return;
        this.strokeWidth = strokeWidth;
        broadcast(this, "style");
        }

    public final void setStrokeColor(Color color)
        {
        strokeColor = color;
        // Setting a color, even null, stops inheriting from the panel. A null stroke color then
        // means "do not stroke" when drawing.
        strokeColorInherited = false;
        broadcast(this, "style");
        }

    public final void setFillColor(Color color)
        {
        fillColor = color;
        // The fill color being null or not decides which branch the hit tests take.
        fillColorInherited = false;
        broadcast(this, "style");
        }

    public final void setFontSize(double fontSize)
        {
        // Has the value changed?
        if (this.fontSize == fontSize)
            return;
        this.fontSize = fontSize;
        // The font is rebuilt from the size, truncated to an integer, so 12.7 gives a 12-point
        // font.
        font = new Font("Default", Font.PLAIN, (int) fontSize);
        broadcast(this, "style");
        }

    public final void setTransform(AffineTransform2D transform)
        {
        this.transform = transform;
        // Marks the owning document as modified. The "transform" broadcast then clears the cached
        // bounds.
        ownerDocument.dirty = true;

        broadcast(this, "transform");
        }

    public final void setVisibility(int visibility)
        {
        // The value is an index into `VISIBILITY_VALUES`; 2 ("hidden") suppresses `paint`.
        this.visibility = visibility;
        broadcast(this, "style");
        }

    @Override
    public void draw(DrawingPanel d, boolean preBake)
        {
        double scale;
        Color strokeColor;
        Color fillColor;
        Font font;
        AffineTransform2D cumulativeTransform;

        cumulativeTransform = null;

        // The panel's scale, colors and font are saved here so they can be restored after
        // painting, whatever this node changes.
        scale = d.getScale();
        strokeColor = d.getLineColor();
        fillColor = d.getFillColor();
        font = d.getTextFont();

        if (d.getTransform() != null)
            {
            AffineTransform2D panelTransform;

            panelTransform = d.getTransform();
            // A copy of the panel transform is kept for restoring afterwards. When the panel had
            // no transform, the copy stays null and the panel is reset to null.
            cumulativeTransform = new AffineTransform2D(panelTransform);
            if (transform != null)
                {
                d.applyTransform(transform);
                }
            }
        else if (transform != null)
            {
            // A copy is installed so that the panel never holds this node's own transform object.
            d.setTransform(new AffineTransform2D(transform));
            }

        // -1 means no stroke width of its own; the panel's current scale stays in effect.
        if (strokeWidth != -1)
            d.setScale(strokeWidth);
        if (!strokeColorInherited)
            {
            d.setLineColor(this.strokeColor);
            }
        if (!fillColorInherited)
            {
            d.setFillColor(this.fillColor);
            }
        if (this.font != null)
            {
            d.setTextFont(this.font);
            }

        if (preBake)
            {
            double v;

            // When pre-baking, the outline tolerance follows the current line width, or is 0 when
            // there is no line color.
            v = d.getScale();
            if (d.getLineColor() == null)
                {
                // Do not stroke
                v = 0;
                }
            if (clipReference != null)
                {
                clipReference.setTolerance(v);
                }
            }

        // 2 is "hidden"
        if (visibility != 2)
            {
            paint(d, preBake);
            }

        // The restore runs even for hidden elements, so sibling nodes always start from the
        // parent's state.
        d.setScale(scale);
        d.setLineColor(strokeColor);
        d.setFillColor(fillColor);
        d.setTextFont(font);

        d.setTransform(cumulativeTransform);
        }

    public abstract void paint(DrawingPanel d, boolean preBake);

    public final void renderNode(DrawingPanel d, boolean preBake)
        {
        Graphics2D g;

        g = d.getGraphics2D();

        // Nodes whose world bounds miss the panel's clip return here, before any panel or graphics
        // state has been changed.
        if (!d.intersectsClip(getBounds()))
            return;

       	double scale;
        Color strokeColor;
        Color fillColor;
        Font font;

        AffineTransform2D cumulativeTransform;
        AffineTransform at;

		cumulativeTransform = null;
		at = null;

        scale = d.getScale();
        strokeColor = d.getLineColor();
        fillColor = d.getFillColor();
        font = d.getTextFont();

        // Combine the panel transform with the transform of this node
        if (d.getTransform() != null)
            {
            AffineTransform2D panelTransform;

            panelTransform = d.getTransform();
            cumulativeTransform = new AffineTransform2D(panelTransform);
            if (transform != null)
                {
                d.applyTransform(transform);
                }
            }
        else if (transform != null)
            {
            d.setTransform(new AffineTransform2D(transform));
            }

        // The graphics transform is saved and then replaced with the combined panel transform,
        // copied through the shared static buffer, so that `paint` draws in this node's
        // coordinates.
        at = g.getTransform();
        AffineTransform2D t;

        t = d.getTransform();

        if (t != null)
            {
            t.getMatrix(matrixBuffer);
            tempTransform.setTransform(matrixBuffer[0], matrixBuffer[1], matrixBuffer[2],
                    matrixBuffer[3], matrixBuffer[4], matrixBuffer[5]);

            g.setTransform(tempTransform);
            }

        if (strokeWidth != -1)
            d.setScale(strokeWidth);
        if (!strokeColorInherited)
            {
            d.setLineColor(this.strokeColor);
            }
        if (!fillColorInherited)
            {
            d.setFillColor(this.fillColor);
            }
        if (this.font != null)
            {
            d.setTextFont(this.font);
            }

        // The stroke outline is rebuilt only after a style change or on the first render, since
        // `strokeDirty` starts true. The width is the current scale; a width of 0 (no line color)
        // removes the outline.
        if (strokeDirty)
            {
            double v;

            v = d.getScale();
            if (d.getLineColor() == null)
                {
                // Do not stroke
                v = 0;
                }
            if (clipShape != null)
                {
                if (v != 0)
                    {
                    clipStrokeShape = new BasicStroke((float) v).createStrokedShape(clipShape);
                    }
                else
                    {
                    // Do not stroke
                    clipStrokeShape = null;
                    }
                }
            // The flag is cleared even when there is no `clipShape`.
            strokeDirty = false;
            }

        // 2 is "hidden"
        if (visibility != 2)
            {
            paint(d, preBake);
            }

        d.setScale(scale);
        d.setLineColor(strokeColor);
        d.setFillColor(fillColor);
        d.setTextFont(font);

        d.setTransform(cumulativeTransform);
        g.setTransform(at);
        }

    @Override
    public boolean parseAttributes(Hashtable attributes)
        {
        String value;

        value = (String) attributes.get("transform");
        if (value != null)
            {
            Vector transforms;
            int transformCount;

            // The transforms in the attribute are concatenated left to right into a fresh
            // transform. An attribute that yields no transforms leaves any existing transform in
            // place.
            transforms = SvgParser.parseTransforms(value);
            transformCount = transforms.size();
            if (transformCount > 0)
                {
                // Cumulate the transforms:
                this.transform = new AffineTransform2D();

                for (int i = 0; i < transformCount; i++)
                    this.transform.concatenate((AffineTransform2D) transforms.elementAt(i));
                }
            }

        value = (String) attributes.get("style");
        if (value != null)
            {
            Hashtable styles;

            styles = ColorUtil.parseStyle(value);
            parseStyle(styles);
            }

        // The superclass gets the same attribute table after this class has handled "transform"
        // and "style".
        return super.parseAttributes(attributes);
        }

    /**
     * Parses a length in user units, returns NaN if the value is not a plain number
     */
    private static double parseLength(String value)
        {
        // Example: " 3 px " is trimmed, the "px" suffix is removed and it is trimmed again, giving
        // 3.0. "1em" or "50%" give NaN.
        value = value.trim();
        if (value.endsWith("px"))
            value = value.substring(0, value.length() - 2).trim();
        try
            {
            return Double.parseDouble(value);
            }
        catch (NumberFormatException e)
            {
            return Double.NaN;
            }
        }

    /**
     * Each property is applied only when present, through its setter, so every change broadcasts a
     * message. A stroke width or font size that is not a plain number is ignored.
     */
    public final void parseStyle(Hashtable attributes)
        {
        String value;

        value = (String) attributes.get("stroke");
        if (value != null)
            {
            setStrokeColor(ColorUtil.decodeColor(value));
            }

        value = (String) attributes.get("stroke-width");
        if (value != null)
            {
            double length = parseLength(value);
            if (!Double.isNaN(length))
                setStrokeWidth(length);
            }

        value = (String) attributes.get("fill");
        if (value != null)
            {
            setFillColor(ColorUtil.decodeColor(value));
            }

        value = (String) attributes.get("font-size");
        if (value != null)
            {
            double length = parseLength(value);
            if (!Double.isNaN(length))
                setFontSize(length);
            }

        value = (String) attributes.get("visibility");
        if (value != null)
            {
            // Matching is exact and case-sensitive, so "hidden" gives 2, while an unknown value
            // such as "Hidden" leaves the visibility unchanged.
            for (int i = 0; i < VISIBILITY_VALUES.length; i++)
                {
	            if (VISIBILITY_VALUES[i].equals(value))
		            {
		            setVisibility(i);
	                }
                }
            }
        }

    ////////////////////
    // Construction and life
    
	/**
	* Constructs an SVG graphic element with the given tag name and owner document
	*/
    public SvgGraphicElement(String tagName, Document ownerDocument)
        {
        super(tagName, ownerDocument);
        }

    public SvgGraphicElement()
        {
        }

    ////////////////////
    // Variables
    
	public AffineTransform2D transform;
	/**
	 * Cached world-space bounds; null until `getBounds` computes them and again after
	 * `refreshLayout`.
	 */
	public DoubleRectangle bounds;

	/**
	 * When set, this outline takes precedence over `clipShape` for bounds and hit tests; its
	 * curves are used directly as local-space areas.
	 */
	public OutlineBuilder clipReference;
	public Shape clipShape;
	/**
	 * Derived from `clipShape` in `renderNode`; null when there is no stroke or before the first
	 * render.
	 */
	public Shape clipStrokeShape;

	/**
	* Specifies whether the stroke style has changed since the last rendering
	*/
	public boolean strokeDirty = true;

	/**
	* Specifies the visibility of an element as an index into the visibility values
	* @see #VISIBILITY_VALUES
	*/
	public int visibility = 0;

	/**
	 * Used for drawing only while `strokeColorInherited` is false.
	 */
	public Color strokeColor;

	/*
	* False once a stroke color has been set on this element
	*/
	public boolean strokeColorInherited = true;
	public Color fillColor;

	/*
	* False once a fill color has been set on this element
	*/
	public boolean fillColorInherited = true;

	/**
	* The width to use for the stroke on the drawn element, -1 if not set
	*/
	public double strokeWidth = -1;
	/**
	 * The last size set; `font` is rebuilt from it.
	 */
	public double fontSize;
	public Font font;

    ////////////////////
    // Class variables
    
    public static AffineTransform tempTransform;
    /**
     * Shared scratch storage for every instance, created once in the static block. Values written
     * into it must be consumed before the next use.
     */
    public static double [] matrixBuffer;


    ////////////////////
    // Constants

	public static final String[] VISIBILITY_VALUES = 
        {
    	"inherit", "visible", "hidden", "collapse"
        };


    /**
     * Creates the shared scratch transform and the six-value matrix buffer before any instance can
     * use them.
     */
    static
        {
    	tempTransform = new AffineTransform();
    	matrixBuffer = new double[6];
        }
    }
