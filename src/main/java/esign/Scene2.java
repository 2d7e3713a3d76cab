/*
 * Keeps a 2D SVG scene, a root with four group layers, and maps between panel pixels and world
 * coordinates through one affine transform. The repainter installed on the DrawingPanel clears the
 * panel, then draws the grid, the root and the document's control layer in world coordinates,
 * refreshing transforms whenever the document is dirty. A press fixes the mode for the gesture
 * (the default command); a drag then moves the cursor, pans, or draws a rubber band that zooms or
 * selects on release. Every view change goes through setTransform, which tells the scale listeners
 * and repaints. Cursor moves tell the model listeners the view's scale and top-left world point.
 */
package esign;

import com.belretra.xml.Node;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * The 2D scene controller: holds the SvgDocument (its layers and, above them, the control layer) that
 * a DrawingPanel paints, maps screen to world coordinates and runs the view commands
 * (0 move cursor, 1 zoom, 2 pan, 3 select). Subclasses override the mouse and key hooks.
 */
public class Scene2 implements MouseListener, MouseMotionListener, KeyListener {
    /** metres per screen pixel (96 dpi), to give the real scale of the drawing */
    private static final double PIXEL_SIZE = 0.0254 / 96;
    /**
     * Number of group layers under the root; getLayer accepts indices 0 to 3 only.
     */
    private static final int LAYERS = 4;

    public DrawingPanel drawingPanel;
    public SvgDocument document;
    public GroupNode[] layers;
    public NamedElement activeElement;
    /**
     * Command of the gesture in progress (0 cursor, 1 zoom, 2 pan, 3 select); mousePressed and
     * mouseReleased reset it to defaultViewCommand.
     */
    public int interactionMode;
    public int defaultViewCommand = 3;
    /**
     * Scratch point in the row layout transformPoints uses: row 0 holds x and row 1 holds y;
     * screenToWorld leaves its result here.
     */
    public double[][] worldPoint = new double[2][1];
    public double[][] tempPoints = new double[2][2];
    /** world to panel transformation */
    public AffineTransform2D transform = new AffineTransform2D(100, 0, 0, 100, 20, 20);
    public Vector scaleListeners = new Vector();
    /** the listeners of the cursor, as B3DCameraController.listener takes it */
    public Vector modelListeners = new Vector();
    /**
     * Panel position of the cursor; −1 means no cursor has been placed, which containsCursor
     * treats as no hit.
     */
    public int cursorX = -1;
    public int cursorY = -1;
    /**
     * Anchor of the current drag; panning moves it to each new mouse position, so each step shifts
     * the view by the increment only.
     */
    private int pressX;
    private int pressY;
    private boolean dragged;

    public Scene2(final DrawingPanel drawingPanel) {
        this.drawingPanel = drawingPanel;
        this.document = new SvgDocument();
        // The root holds the layers; the document's control layer is drawn separately, after the
        // root.
        final SvgRootElement root = new SvgRootElement(null, this.document);
        this.document.appendChild(root);
        this.layers = new GroupNode[LAYERS];
        // Layers are appended in index order, so layer 0 is the root's first child.
        for (int i = 0; i < LAYERS; ++i) {
            root.appendChild(this.layers[i] = new GroupNode(null, this.document));
        }
        // The panel paints through this element, whose draw renders the whole scene each time.
        drawingPanel.setRepainter(new NamedElement(null, this.document) {
            @Override
            public void draw(final DrawingPanel d, final boolean repaint) {
                // A paint rebuilds when the caller asks or a change marked the document dirty; the
                // flag is cleared before drawing, so a change made while drawing marks the next
                // paint.
                final boolean rebuild = repaint || Scene2.this.document.dirty;
                Scene2.this.document.dirty = false;
                if (rebuild) {
                    root.broadcast(root, "transform");
                }
                // A null transform lets clear cover the whole panel in pixels before the world
                // transform is set for the grid and the root.
                d.setTransform(null);
                d.clear();
                d.setTransform(new AffineTransform2D(Scene2.this.transform));
                d.drawGrid();
                root.draw(d, rebuild);
                // The world transform is set again before the control layer and once more at the
                // end, so the handles and later drawing start from it, whatever the root's drawing
                // left on the panel.
                d.setTransform(new AffineTransform2D(Scene2.this.transform));
                Scene2.this.document.getControlLayer().draw(d, rebuild);
                d.setTransform(new AffineTransform2D(Scene2.this.transform));
            }
        });
        // Until a view change, the panel uses the default transform: world point (1, 1) lands on
        // panel (120, 120) with scale 100 and offset 20.
        drawingPanel.setTransform(new AffineTransform2D(this.transform));
        drawingPanel.addMouseListener(this);
        drawingPanel.addMouseMotionListener(this);
        drawingPanel.addKeyListener(this);
    }

    public SvgDocument getDocument() {
        return this.document;
    }

    public DrawingPanel getGraphicsManager() {
        return this.drawingPanel;
    }

    public GroupNode getLayer(final int i) {
        return this.layers[i];
    }

    /** The real scale of the drawing on screen (1:100 gives 0.01). */
    public double getScale() {
        // sqrt(|det|) is the pixels per world unit of a uniform scale; the default 100 gives 100 ×
        // 0.0254 / 96 ≈ 0.026, about 1:38.
        return Math.sqrt(Math.abs(this.transform.getDeterminant())) * PIXEL_SIZE;
    }

    public AffineTransform2D getWorldToPanelTransformation() {
        return this.transform;
    }

    public void addScaleListener(final ViewerScaleListener l) {
        this.scaleListeners.addElement(l);
    }

    public void removeScaleListener(final ViewerScaleListener l) {
        this.scaleListeners.removeElement(l);
    }

    /** Adds a listener of the cursor: it follows the cursor in its dome mode (type 2). */
    public void addModelListener(final ModelListenerAdapter l) {
        this.modelListeners.addElement(l);
        // A new listener is first told the current selection, then gets an added event of type 2.
        l.onSelectionChanged(this);
        final ModelEvent event = new ModelEvent();
        event.type = 2;
        l.onAdded(event);
    }

    /** Puts the panel point (x, y) in world coordinates into worldPoint. */
    public void screenToWorld(final int x, final int y) {
        this.worldPoint[0][0] = x;
        this.worldPoint[1][0] = y;
        // Applies the inverse of the world-to-panel transform in place; with the default
        // transform, panel (120, 70) becomes world (1, 0.5).
        this.transform.createInverse().transformPoints(this.worldPoint, 0, this.worldPoint, 0, 1);
    }

    /** The element at the panel point (x, y): the handles of the control layer first. */
    public NamedElement contains(final int x, final int y) {
        this.screenToWorld(x, y);
        final NamedElement root = (NamedElement)this.document.getDocumentElement();
        final GroupNode control = this.document.getControlLayer();
        // Both trees get the transform broadcast before hit testing, as the repainter does before
        // a rebuilding paint.
        root.broadcast(root, "transform");
        control.broadcast(control, "transform");
        // The control layer is tried first, so a handle wins over the element it lies on.
        NamedElement element = control.hitTest(this.worldPoint[0][0], this.worldPoint[1][0]);
        if (element == null) {
            element = root.hitTest(this.worldPoint[0][0], this.worldPoint[1][0]);
        }
        // Marks the document dirty so the next paint rebuilds.
        this.document.dirty = true;
        return element;
    }

    public boolean containsCursor(final int x, final int y) {
        // True within 8 pixels of the cursor on both axes: a cursor at (100, 100) is hit by (108,
        // 92) but not by (109, 100).
        return this.cursorX >= 0 && Math.abs(x - this.cursorX) <= 8 && Math.abs(y - this.cursorY) <= 8;
    }

    /** The user data of the element or of the nearest parent that has one. */
    public Object findUserData(final NamedElement element) {
        // Walks from the element up through its parents; a null element gives null.
        for (Node node = element; node != null; node = node.parent) {
            if (node instanceof NamedElement && ((NamedElement)node).userData != null) {
                return ((NamedElement)node).userData;
            }
        }
        return null;
    }

    public void setSelectedElement(final GroupNode element) {
        this.activeElement = element;
        this.repaint();
    }

    public void setDefaultViewCommand(final int n) {
        this.defaultViewCommand = n;
        // The current mode changes too, so the command applies at once, not only from the next
        // press.
        this.interactionMode = n;
    }

    public void moveCursor(final int x, final int y, final boolean notify) {
        this.cursorX = x;
        this.cursorY = y;
        this.drawingPanel.moveCursor(x, y, null);
        // Listeners are told only on request and once the panel has a width, so a panel not yet
        // laid out sends no events.
        if (notify && this.drawingPanel.getWidth() > 0) {
            // the target point in panel pixels; the scale (metres per pixel) and the world point of the panel's corner map it
            final ModelEvent event = new ModelEvent();
            event.targetPoint = new Vector2d(x, y);
            event.panelSize = this.drawingPanel.getContainer().getSize();
            // Here the scale is world units per pixel, the reverse of the pixels-per-unit ratio
            // inside getScale: 100 pixels per unit gives 0.01.
            event.scale = 1 / Math.sqrt(Math.abs(this.transform.getDeterminant()));
            final double[][] corner = new double[2][1];
            // Inverting the panel origin (0, 0) gives the world point at the panel's top-left
            // corner; with the default transform it is (−0.2, −0.2).
            this.transform.createInverse().transformPoints(corner, 0, corner, 0, 1);
            event.avatarPosition = new Vector2d(corner[0][0], corner[1][0]);
            // Listeners are walked from last to first; each gets the remove, property and size
            // calls in that order, with the same event.
            for (int i = this.modelListeners.size() - 1; i >= 0; --i) {
                final ModelListenerAdapter l = (ModelListenerAdapter)this.modelListeners.elementAt(i);
                l.onRemoved(event);
                l.onPropertyChanged(event);
                l.onSizeChanged(event);
            }
        }
    }

    public void setDefaultCursorPosition() {
        // Places the cursor at the panel centre and notifies the listeners.
        this.moveCursor(this.drawingPanel.getWidth() / 2, this.drawingPanel.getHeight() / 2, true);
    }

    /** Fits the view to the drawing and tells the scale listeners. */
    public void rescaleViews() {
        final NamedElement root = (NamedElement)this.document.getDocumentElement();
        // Refreshes the transforms, as contains does, before the bounds are read.
        root.broadcast(root, "transform");
        final DoubleRectangle bounds = root.getBounds();
        final int width = this.drawingPanel.getWidth();
        final int height = this.drawingPanel.getHeight();
        // Fitting needs bounds, a panel larger than its 40-pixel margin and a drawing with some
        // extent; otherwise the current transform is applied again, so the panel and listeners
        // still get it.
        if (bounds != null && width > 40 && height > 40 && bounds.width + bounds.height > 0) {
            // The scale leaves 20 pixels on each side, and 1e-6 guards a drawing of zero width or
            // height; the offsets centre the bounds. A 440 × 240 panel and 10 × 5 bounds at the
            // origin give scale 40 and offsets (20, 20).
            final double scale = Math.min((width - 40) / Math.max(bounds.width, 1e-6), (height - 40) / Math.max(bounds.height, 1e-6));
            this.setTransform(new AffineTransform2D(scale, 0, 0, scale, (width - bounds.width * scale) / 2 - bounds.x * scale, (height - bounds.height * scale) / 2 - bounds.y * scale));
        }
        else {
            this.setTransform(this.transform);
        }
    }

    private void setTransform(final AffineTransform2D transform) {
        this.transform = transform;
        // Each view change passes here: the panel first, then the scale listeners from last to
        // first, then a rebuilding repaint.
        this.drawingPanel.setTransform(new AffineTransform2D(transform));
        final double scale = this.getScale();
        for (int i = this.scaleListeners.size() - 1; i >= 0; --i) {
            ((ViewerScaleListener)this.scaleListeners.elementAt(i)).viewerScaleChanged(scale);
        }
        this.repaint();
    }

    /** Zooms by factor around the panel point (x, y). */
    private void zoom(final double factor, final int x, final int y) {
        // The zoom matrix keeps the panel point fixed, since f·x + (x − f·x) = x; with f = 2
        // around x = 100, panel x 150 moves to 200.
        final AffineTransform2D t = new AffineTransform2D(factor, 0, 0, factor, x - factor * x, y - factor * y);
        t.concatenate(this.transform);
        this.setTransform(t);
    }

    private void repaint() {
        // Setting dirty makes the repainter rebuild transforms on the next paint.
        this.document.dirty = true;
        this.drawingPanel.repaint();
    }

    /** Selects the objects in the panel rectangle; subclasses do the selection. */
    public void selectArea(final int x, final int y, final int width, final int height) {
    }

    public void mousePressed(final MouseEvent e) {
        // Focus lets the key hooks receive events; each press starts a gesture in the default
        // command and leaves the press point in worldPoint for subclasses.
        this.drawingPanel.requestFocus();
        this.pressX = e.getX();
        this.pressY = e.getY();
        this.dragged = false;
        this.interactionMode = this.defaultViewCommand;
        this.screenToWorld(this.pressX, this.pressY);
    }

    public void processDragEvent(final MouseEvent e) {
        final int x = e.getX();
        final int y = e.getY();
        this.dragged = true;
        switch (this.interactionMode) {
            case 0:
                this.moveCursor(x, y, true);
                break;
            case 2:
                // Pans by the movement since the last event and then moves the anchor, so the
                // shifts add up to the whole drag.
                final AffineTransform2D t = AffineTransform2D.createTranslation(x - this.pressX, y - this.pressY);
                t.concatenate(this.transform);
                this.pressX = x;
                this.pressY = y;
                this.setTransform(t);
                break;
            default:
                // Modes 1 and 3 show a rubber band, normalized so that dragging up or left still
                // gives a positive size.
                this.drawingPanel.setOutline(new Rectangle(Math.min(x, this.pressX), Math.min(y, this.pressY), Math.abs(x - this.pressX), Math.abs(y - this.pressY)));
                this.drawingPanel.repaint();
        }
    }

    public void mouseReleased(final MouseEvent e) {
        // Only a drag in zoom or select mode ends in an action here; a plain click is left to
        // mouseClicked.
        if (this.dragged && (this.interactionMode == 1 || this.interactionMode == 3)) {
            final int x = Math.min(e.getX(), this.pressX);
            final int y = Math.min(e.getY(), this.pressY);
            final int width = Math.abs(e.getX() - this.pressX);
            final int height = Math.abs(e.getY() - this.pressY);
            this.drawingPanel.setOutline(null);
            if (this.interactionMode == 3) {
                this.selectArea(x, y, width, height);
            }
            else if (width > 2 && height > 2) {
                // Zooms to the dragged rectangle when it exceeds 2 pixels on both sides: the
                // factor fits it into the panel and the offset moves its corner to the origin. A
                // 200 × 100 rectangle at (100, 50) in an 800 × 600 panel gives factor min(4, 6) =
                // 4 and fills 800 × 400.
                final double factor = Math.min((double)this.drawingPanel.getWidth() / width, (double)this.drawingPanel.getHeight() / height);
                final AffineTransform2D t = new AffineTransform2D(factor, 0, 0, factor, -x * factor, -y * factor);
                t.concatenate(this.transform);
                this.setTransform(t);
            }
            this.drawingPanel.repaint();
        }
        // Every release ends the gesture and returns to the default command.
        this.interactionMode = this.defaultViewCommand;
    }

    public void mouseClicked(final MouseEvent e) {
        // mouseReleased has already reset the mode when the click arrives, so click zoom works
        // only while the default command is zoom; Shift or a button other than the first halves
        // the scale, otherwise it doubles.
        if (this.interactionMode == 1) {
            this.zoom((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0 || e.getButton() != MouseEvent.BUTTON1 ? 0.5 : 2.0, e.getX(), e.getY());
        }
    }

    public void mouseDragged(final MouseEvent e) {
        this.processDragEvent(e);
    }

    /**
     * These handlers are empty hooks for subclasses.
     */
    public void mouseMoved(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
    }

    public void mouseExited(final MouseEvent e) {
    }

    public void keyPressed(final KeyEvent e) {
    }

    public void keyReleased(final KeyEvent e) {
    }

    public void keyTyped(final KeyEvent e) {
    }
}
