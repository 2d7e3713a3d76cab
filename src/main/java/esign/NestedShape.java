/*
 * Edits a polyline model that can nest inside other shapes, keeping the model's point list and its
 * shape in step. When the points change or a child is removed, updateFromPoints rebuilds whichever
 * side is not driving the model, converting through the viewer's projection with toModelShape or
 * toScreenShape. It then climbs to the outermost enclosing NestedShape, whose applyLevel gives
 * each shape its nesting depth and refreshes its renderer shape and colour, and finally rebuilds
 * the view. The updating flag, shared with propertyChange, makes point events raised by that
 * update itself be ignored.
 */
package esign;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.beans.PropertyChangeEvent;
import java.util.List;

public class NestedShape extends ShapeEditPart {

    public boolean updating;
    /**
     * Nesting depth set by applyLevel, 0 for the outermost shape; it selects the highlight colour.
     */
    private int level;

    /**
     * Depths cycle through these colours, so depth 3 is red again.
     */
    private final static Color[] LEVEL_COLORS = new Color[] { Color.RED, Color.GREEN, Color.BLUE };

    @Override
    public final SceneNode createRenderer() {
        return new PathRenderer();
    }

    private PolylineModel getShapeModel() {
        return (PolylineModel)getModel();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        if ("points".equals(prop)) {
            if (!updating)
                updateFromPoints();
        }
        else if ("ChildRemoved".equals(prop)) {
            // After the superclass has handled the removal, the levels and the view are refreshed.
            super.propertyChange(evt);
            // update again after a child was removed
            updateFromPoints();
        }
        else {
            super.propertyChange(evt);
        }
    }

    @Override
    public final void updateFromPoints() {
        PolylineModel model = getShapeModel();
        // When not shape-driven, the point list is the source and the shape is derived; otherwise
        // the shape is the source and the points are rewritten.
        if (!model.isShapeDriven()) {
            // update shape from model points
            Element2 points = model.points;
            CoordinatePath tracing = new CoordinatePath();
            Position sp = new Position();
            for (int i = 0; i < points.size; i++) {
                points.getPoint(sp, i);
                tracing.addPoint(sp.x, sp.y);
            }
            // The points are taken as screen coordinates and unprojected onto the model plane.
            Shape s = toModelShape(tracing);
            model.shape = s;
        }
        else {
            // update model points from shape
            Shape s = model.shape;
            s = toScreenShape(s);
            Element2 poly = ShapeElement.toPolygon(s);
            updating = true;
            model.setPoints(poly);
            updating = false;
        }
        // apply the levels from the outermost nested shape down to all children
        NestedShape main = this;
        // Walks up while the parent is a NestedShape; main ends as the outermost one, or as this
        // when the parent is of another type.
        while (true) {
            EditPart parent = main.getParent();
            if (parent != null && parent instanceof NestedShape) {
                main = (NestedShape)parent;
            }
            else {
                parent = null;
            }
            if (parent == null)
                break;
        }
        main.applyLevel(0);

        // force a recreation of the view
        ((SceneView)getViewer()).rebuild();
    }

    public final void applyLevel(int i) {
        // Children are handled first, at depth i + 1, and then this shape's transform, renderer
        // shape and colour.
        List l = getChildren();
        Object o;
        for (int ii = 0; ii < l.size(); ii++) {
            o = l.get(ii);
            if (o instanceof NestedShape) {
                ((NestedShape)o).applyLevel(i + 1);
            }
        }
        PolylineModel model = getShapeModel();
        DiagramShape shape = model;
        model.updateTransform();

        PathRenderer renderer = (PathRenderer)getSceneNode();
        renderer.shape = new CustomShape(shape.transform);
        level = i;
        updateColor();
    }

    public final void updateColor() {
        PathRenderer renderer = (PathRenderer)getSceneNode();
        // The colour shows only while highlighted; null clears it.
        if (highlight != 0) {
            renderer.setColor(LEVEL_COLORS[level % LEVEL_COLORS.length]);
        }
        else {
            renderer.setColor(null);
        }
    }

    @Override
    public final void refreshView() {
        super.refreshView();
        updateColor();
        ((SceneView)getViewer()).rebuild();
    }

    public final Shape toScreenShape(Shape modelShape) {
        SceneView view = (SceneView)getViewer();
        SceneRenderer renderer = view.getRenderer();
        double factor = view.getScale();
        // Projection yields renderer pixels; scaling by 1 / view scale turns them into view
        // coordinates, and the transform is skipped at scale 1.
        double m = 1 / factor;
        AffineTransform local = null;
        if (m != 1.0d)
            local = AffineTransform.getScaleInstance(m, m);
        double[][] polygons = BoundsCodec.toPolylines(modelShape.getPathIterator(null));
        Matrix4 m4 = Matrix4.identity();
        double x, y;
        Vector2d screen;
        for (int i = 0; i < polygons.length; i++) {
            double[] polygon = polygons[i];
            final int segs = polygon.length;
            for (int j = 0; j < segs; j += 2) {
                x = polygon[j];
                y = polygon[j + 1];
                // we do projection -> world to screen coords
                screen = renderer.project((float)x, (float)y, m4);
                // Projection uses an identity matrix; a point that cannot be projected falls back
                // to (0, 0).
                if (screen == null)
                    screen = new Vector2d(0.0F, 0.0F);
                polygon[j] = screen.x;
                // Flips y against the renderer height: with height 600, a projected y of 100
                // becomes 500, and at scale 2 the point (200, 500) ends as (100, 250).
                polygon[j + 1] = renderer.getHeight() - screen.y;
            }
            if (local != null)
                local.transform(polygon, 0, polygon, 0, segs / 2);
        }
        Shape screenShape = BoundsCodec.toShape(polygons);
        return screenShape;
    }

    public Shape toModelShape(Shape screenShape) {
        // the screen shape may be out of the visible area...
        // we do cut the result then...
        SceneView view = (SceneView)getViewer();
        SceneRenderer renderer = view.getRenderer();
        double factor = view.getScale();
        AffineTransform local = null;
        if (factor != 1.0d)
            local = AffineTransform.getScaleInstance(factor, factor);
        // Visible area in view coordinates: an 800 by 600 renderer at scale 2 gives 400 by 300; a
        // shape reaching past it is intersected with it before unprojection.
        double editWidth = renderer.getWidth() / factor, editHeight = renderer.getHeight() / factor;
        Rectangle bounds = screenShape.getBounds();
        if (bounds.x < 0 || bounds.y < 0 || bounds.x + bounds.width >= editWidth || bounds.y + bounds.height >= editHeight) {
            Area cut = new Area(screenShape);
            Area view2 = new Area(new Rectangle(0, 0, (int)editWidth, (int)editHeight));
            cut.intersect(view2);
            screenShape = cut;
        }
        // Scaling by the view scale converts back to renderer pixels, the inverse of
        // toScreenShape.
        double[][] polygons = BoundsCodec.toPolylines(screenShape.getPathIterator(local));
        Vector3f2 model;
        Matrix4 m4 = Matrix4.identity();
        for (int i = 0; i < polygons.length; i++) {
            double[] polygon = polygons[i];
            final int segs = polygon.length;
            for (int j = 0; j < segs; j += 2) {
                // we do unprojection -> screen to world coords
                final int ix = (int)polygon[j];
                final int iy = (int)polygon[j + 1];

                // Coordinates are truncated to whole pixels, and y is flipped as in toScreenShape;
                // the model x and z become the 2D x and y.
                model = renderer.unproject(ix, renderer.getHeight() - iy, m4);
                // copy to screen shape
                if (model == null)
                    model = new Vector3f2(0.0F, 0.0F, 0.0F);
                polygon[j] = model.x;
                polygon[j + 1] = model.z;
            }
        }
        Shape modelShape = BoundsCodec.toShape(polygons);
        return modelShape;
    }

    /**
     * Same conversion as toModelShape but without clipping to the visible area, returning the
     * polylines instead of a Shape.
     */
    public final double[][] toPointArray(Shape screenShape) {
        SceneView view = (SceneView)getViewer();
        SceneRenderer renderer = view.getRenderer();
        double factor = view.getScale();
        AffineTransform local = null;
        if (factor != 1.0d)
            local = AffineTransform.getScaleInstance(factor, factor);
        double[][] polygons = BoundsCodec.toPolylines(screenShape.getPathIterator(local));
        double x, y;
        Vector3f2 model;
        Matrix4 m4 = Matrix4.identity();
        for (int i = 0; i < polygons.length; i++) {
            double[] polygon = polygons[i];
            final int segs = polygon.length;
            for (int j = 0; j < segs; j += 2) {
                x = polygon[j];
                y = polygon[j + 1];
                // we do unprojection -> screen to world coords
                int ix = (int)x;
                int iy = (int)y;

                model = renderer.unproject(ix, renderer.getHeight() - iy, m4);
                // copy to screen shape
                if (model == null)
                    model = new Vector3f2(0.0F, 0.0F, 0.0F);
                polygon[j] = model.x;
                polygon[j + 1] = model.z;
            }
        }
        return polygons;
    }

    /**
     * coords holds x0, y0, x1, y1; the result turns the x axis toward the second point and moves
     * the origin to the first, or is null when the points coincide. Example: (0, 0, 3, 4) gives
     * direction (0.6, 0.8), so (1, 0) maps to (0.6, 0.8).
     */
    public static AffineTransform createRotation(double[] coords) {
        double a = coords[2] - coords[0];
        double b = coords[3] - coords[1];
        double length = a * a + b * b;
        if (length < 0) {
            length = 0;
        }
        else {
            length = Math.sqrt(length);
        }
        if (length != 0) {
            a /= length;
            b /= length;
            AffineTransform atf = new AffineTransform();
            atf.setTransform(a, b, -b, a, coords[0], coords[1]);
            return atf;
        }
        return null;
    }

}
