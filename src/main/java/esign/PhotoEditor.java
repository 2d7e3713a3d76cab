/*
 * Lets the user draw shapes over a photo. createComponent sets up the display, whose viewport
 * paints a copy of the photo. createControl builds the editor panel and adds that display to it: a
 * toggle button per palette tool, a layout policy that answers create-child requests with
 * createShape, and a layer that paints each polyline of the model in red. createShape fits the new
 * outline into the dragged rectangle as whole-pixel points. When a camera position is set, it also
 * projects those points onto the floor to give the shape's model outline.
 */
package esign;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;

/**
 * The photo shape editor: the shapes of an interior's scene drawn over its photo
 * with the tools of the shapes palette. The points of a new shape are photo pixels;
 * its outline (in model coordinates) is where the camera sees them on the floor.
 */
public final class PhotoEditor extends AbstractScene
{
    public BufferedImage photo;
    public Display display;
    /** the camera of the photo */
    public Vector3f2 position;
    public Vector4f orientation;
    /**
     * Passed with position and orientation to ImageCompositor.toFloor. No projection happens while
     * position is null.
     */
    public double fieldOfView = 60;

    public PhotoEditor(BufferedImage photo, GroupElement scene)
    {
        this.photo = photo;
        model = scene;
    }

    /** The scene's display: the photo under the scene's pane. */
    public Component createComponent()
    {
        // the whole photo, its transparent floor (as PSDConverter writes it) too
        int w = photo.getWidth(), h = photo.getHeight();
        // setRGB into a TYPE_INT_RGB image drops the alpha, so transparent photo pixels are shown
        // by their color.
        final BufferedImage shown = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        shown.setRGB(0, 0, w, h, photo.getRGB(0, 0, w, h, null, 0, w), 0, w);
        display = new Display();
        display.setViewport(new JViewport() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Drawn at minus the view position so the photo scrolls together with the view.
                g.drawImage(shown, -getViewPosition().x, -getViewPosition().y, null);
            }
        });
        return display;
    }

    /** Creates the editor: the palette's tool bar over the scene. */
    public final JComponent createControl()
    {
        JPanel panel = new JPanel(new BorderLayout());
        initialize(panel);
        // The cast relies on initialize having set valueProvider to a DefaultValueProvider.
        final DefaultValueProvider viewer = (DefaultValueProvider)valueProvider;
        viewer.setElementFactory(new ElementFactory());
        viewer.getDefaultSelection().setPropertyValue("LayoutEditPolicy", new BaseTool() {
            public Command2 getCursor(CommandEvent request) {
                // Only "create child" requests produce a command; every other request type gets
                // null.
                return "create child".equals(request.type) ? createShape((CreateChildRequest)request) : null;
            }
        });
        // Sizing the pane to the photo makes the scrollable area match the photo in pixels.
        viewer.pane.setPreferredSize(new Dimension(photo.getWidth(), photo.getHeight()));
        viewer.pane.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                viewer.redraw();
            }
        });
        ((ValueResolver)viewer.getResolvers().get(ValueResolver.LOCK)).resolve("Primary Layer").addChild(new RootFigure() {
            public void paintContent(Graphics2 graphics) {
                graphics.setForegroundColor(Color.red);
                paintShapes(graphics, (ContainerNode)model);
            }
        });
        JToolBar bar = new JToolBar();
        ButtonGroup group = new ButtonGroup();
        // Each palette entry is cast to PaletteTool, so a drawer holding any other kind of entry
        // throws ClassCastException. All buttons share one ButtonGroup, so only one tool is shown
        // pressed.
        for (Iterator i = createContent().children.iterator(); i.hasNext();) {
            for (Iterator j = ((Drawer)i.next()).children.iterator(); j.hasNext();) {
                final PaletteTool entry = (PaletteTool)j.next();
                JToggleButton button = new JToggleButton(entry.label);
                if (entry.image != null)
                    button.setIcon(new ImageIcon(entry.image));
                button.setToolTipText(entry.getDescription() != null ? entry.getDescription() : entry.label);
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Every click makes a fresh tool from the entry's class and properties.
                        host.setTool(entry.createInstance());
                    }
                });
                group.add(button);
                bar.add(button);
            }
        }
        panel.add(bar, BorderLayout.NORTH);
        panel.add(display, BorderLayout.CENTER);
        return panel;
    }

    /** @return the command that adds the new shape, its outline (as points) fitted into the dragged bounds */
    private Command2 createShape(CreateChildRequest request)
    {
        PolylineModel shape = (PolylineModel)request.newObject;
        shape.updateTransform();
        Rectangle2D outline = shape.outline.getBounds2D();
        IntRect bounds = request.source;
        // A zero-size drag on an axis keeps the scale at 1 on that axis. For example, outline
        // bounds (0, 0, 10, 5) and dragged bounds (100, 50, 40, 20) give sx = sy = 4 and a
        // translation of (100, 50), so the outline point (10, 5) lands at (140, 70).
        double sx = bounds.width > 0 ? bounds.width / outline.getWidth() : 1, sy = bounds.height > 0 ? bounds.height / outline.getHeight() : 1;
        AffineTransform fit = new AffineTransform(sx, 0, 0, sy, bounds.x - outline.getX() * sx, bounds.y - outline.getY() * sy);
        PointList points = new PointList();
        double[] c = new double[6];
        // A flatness of 1 keeps curves within a pixel. Close segments carry no point, so only
        // vertices are added, each rounded to whole pixels.
        for (PathIterator i = shape.outline.getPathIterator(fit, 1); !i.isDone(); i.next()) {
            if (i.currentSegment(c) != PathIterator.SEG_CLOSE)
                points.addPoint((int)Math.round(c[0]), (int)Math.round(c[1]));
        }
        shape.setPoints(points);
        // Stays null unless every point projects onto the floor.
        shape.shape = null;
        Path2D.Double floor = new Path2D.Double();
        // toFloor returning null for any point stops the loop and leaves the shape without a floor
        // outline.
        for (int i = 0; i < points.size && position != null && floor != null; i++) {
            double[] p = ImageCompositor.toFloor(points.pointAt(i).x, points.pointAt(i).y, photo.getWidth(), photo.getHeight(),
                    fieldOfView, position, orientation);
            if (p == null) floor = null;
            else if (i == 0) floor.moveTo(p[0], p[1]);
            else floor.lineTo(p[0], p[1]);
        }
        if (position != null && floor != null) {
            floor.closePath();
            shape.shape = floor;
        }
        shape.updateTransform();
        // The command gets the dragged bounds along with the shape and the model as parent.
        return new ShapeCreationCommand(shape, (ContainerNode)model, bounds);
    }

    private void paintShapes(Graphics2 graphics, ContainerNode parent)
    {
        for (Iterator i = parent.children.iterator(); i.hasNext();) {
            DiagramShape shape = (DiagramShape)i.next();
            // Only PolylineModel shapes are drawn, but the recursion descends into every child.
            // This requires every child to be a DiagramShape.
            if (shape instanceof PolylineModel)
                graphics.drawPolygon((PointList)((PolylineModel)shape).points);
            paintShapes(graphics, shape);
        }
    }
}
