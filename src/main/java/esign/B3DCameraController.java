/*
 * Drives an X3D viewpoint from events on a 2D view and mirrors the resulting camera back into that
 * view. The listener built in the constructor is the entry point. Its callbacks store mode, target
 * point, heading, scale, avatar position and panel size in fields. On a size change it runs
 * refreshViewport, refreshBorder and updateCamera in that order, so viewBounds and cameraPosition
 * are current before the camera is placed. updateCamera acts only in modes 10 and 11 and writes a
 * pose to the viewpoint unless sendUpdates is off. onCameraChanged redraws the frustum
 * cross-section overlay in the viewer's SVG document and moves the viewer's cursor to the camera's
 * ground position.
 */
package esign;

import com.belretra.util.ApplicationConfig;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;
import java.awt.Dimension;

public final class B3DCameraController extends CameraController {

    private int mode;
    private double borderHeight;
    /**
     * Peak extra height of the mode 10 camera above borderHeight; size events in mode 10 recompute
     * it from domeHeight, scale and zoomBase.
     */
    private double domeAmplitude = 10;
    private double domeHeight = 10;
    /**
     * Factor by which the mode 10 view rectangle is enlarged about the panel center; updateCursor
     * divides by it to shrink the cursor mapping.
     */
    private double zoom = 2;
    private double centerHeight;
    private double avatarSize;
    private Vector2d targetPoint = new Vector2d(0, 0);
    /**
     * World position of panel coordinate (0,0); projectX and projectY add it after scaling.
     */
    private Vector2d avatarPosition;
    /**
     * Origin of the zoomed projection; stays null, and mode 10 does nothing, until updateViewport
     * has seen both an avatar position and a panel size.
     */
    private Vector2d cameraPosition;
    private double heading;
    private double angleDown = 0;
    private double scale = 1;
    private double viewScale = 1;
    private double groundHeight;
    private double offsetX;
    private double offsetY;
    private double offsetZ;
    //x, y, w, h, xc, yc, zc
    private double[] viewBounds = new double[7];
    private Dimension panelSize;
    public ModelListenerAdapter listener;
    public Scene2 viewer = null;
    private PolygonElement overlay;
    /**
     * Written by updateOverlayBorder from baseMatrix and the current viewpoint pose, then cut to
     * get the overlay polygon.
     */
    private double[][] cameraMatrix = new double[5][3];
    private double[][] baseMatrix = new double[5][3];
    /**
     * Gates all overlay work; while false, updateOverlayBorder returns at once and setBorderColor
     * only stores the color.
     */
    private boolean enabled = false;
    /**
     * Set by a property change and consumed by the next size change in mode 10, which then fixes
     * zoomBase to the scale at that moment.
     */
    private boolean autoZoom = false;
    private double zoomBase = 1;
    /**
     * Computed once in the constructor from the field of view and baseMatrix, and reused for every
     * overlay cross-section.
     */
    private int[][] borderMask;
    // Farbe des Rahmens
    private Color borderColor = null;
    private boolean focusOnWindow = false;
    /**
     * While false, updateCamera still computes a pose and center but does not write the pose to
     * the viewpoint.
     */
    private boolean sendUpdates = true;

    /**
     * Creates a new B3DCameraController using a given viewpoint.
     *
     * @param viewpoint the viewpoint
     */
    public B3DCameraController(X3DBrowser browser, ViewNode viewpoint) {
        super(browser, viewpoint);

        listener = new ModelListenerAdapter() {

            @Override
            public final void onAdded(ModelEvent event) {
                // event.type is stored first, then types 2 and 1 are replaced by modes 10 and 11;
                // any other type stays as the mode, and updateCamera then places nothing.
                B3DCameraController.setMode(B3DCameraController.this, event.type);

                if (event.type == 2) {
                    B3DCameraController.setMode(B3DCameraController.this, 10);
                } else if (event.type == 1) {
                    B3DCameraController.setMode(B3DCameraController.this, 11);
                }

                B3DCameraController.this.updateCamera();
            }

            @Override
            public final void onRemoved(ModelEvent event) {
                // Target and heading are applied before updateCamera so the new pose uses both;
                // heading only affects mode 11.
                B3DCameraController.setTargetPoint(B3DCameraController.this, event.targetPoint);
                B3DCameraController.setHeading(B3DCameraController.this, event.heading);
                B3DCameraController.this.updateCamera();
            }

            @Override
            public final void onChanged() {
                // Redraws the overlay and notifies listeners from the current viewpoint without
                // recomputing the camera pose.
                B3DCameraController.refreshBorder(B3DCameraController.this);
                B3DCameraController.this.notifyCameraListeners(new CameraEvent(B3DCameraController.this.viewpoint.getPosition(), B3DCameraController.this.viewpoint.getOrientation(), B3DCameraController.this.center));
            }

            @Override
            public final void onSizeChanged(ModelEvent event) {
                B3DCameraController.setScale(B3DCameraController.this, event.scale);
                B3DCameraController.setAvatarPosition(B3DCameraController.this, event.avatarPosition);

                // Example: domeHeight 10 and a pending autoZoom when scale is 2 give zoomBase 2
                // and amplitude 10; a later scale of 4 gives amplitude 20. A scale of 0 falls back
                // to zoomBase 1, which avoids dividing by zero.
                if (B3DCameraController.getMode(B3DCameraController.this) == 10) {
                    if (B3DCameraController.isAutoZoom(B3DCameraController.this)) {
                        B3DCameraController.setZoomBase(B3DCameraController.this, B3DCameraController.getScale(B3DCameraController.this) == 0 ? 1 : B3DCameraController.getScale(B3DCameraController.this));
                    }

                    B3DCameraController.setAutoZoom(B3DCameraController.this, false);
                    B3DCameraController.setDomeAmplitude(B3DCameraController.this, (B3DCameraController.getDomeHeight(B3DCameraController.this) * B3DCameraController.getScale(B3DCameraController.this)) / B3DCameraController.getZoomBase(B3DCameraController.this));
                }

                // The viewport must be refreshed before updateCamera, because mode 10 reads
                // viewBounds, viewScale and cameraPosition.
                B3DCameraController.refreshViewport(B3DCameraController.this);
                B3DCameraController.refreshBorder(B3DCameraController.this);
                B3DCameraController.this.updateCamera();

                // Focus is requested again after the update so that keyboard input keeps going to
                // the X3D component.
                if (B3DCameraController.isFocusOnWindow(B3DCameraController.this)) {
                    B3DCameraController.this.browser.getComponent().requestFocus();
                }
            }

            @Override
            public final void onPropertyChanged(ModelEvent event) {
                // Only stores the size and arms autoZoom; the viewport is recomputed on the next
                // size change.
                B3DCameraController.setPanelSize(B3DCameraController.this, event.panelSize);
                B3DCameraController.setAutoZoom(B3DCameraController.this, true);
            }

            @Override
            public final void onVisibilityChanged(ModelEvent event) {
                // Type 0 resumes and type 1 suspends pose output; any other type leaves
                // sendUpdates unchanged.
                if (event.type == 0) {
                    B3DCameraController.setSendUpdates(B3DCameraController.this, true);
                } else if (event.type == 1) {
                    B3DCameraController.setSendUpdates(B3DCameraController.this, false);
                }
            }

            @Override
            public final void onSelectionChanged(Scene2 scene) {
                // This scene supplies the document and cursor used by setEnabled, setBorderColor,
                // updateOverlayBorder and updateCursor.
                B3DCameraController.this.viewer = scene;
            }

        };

        // Each property overrides its field default only when present; a value that is not a
        // number makes Double.valueOf throw NumberFormatException and aborts construction.
        String prop;
        prop = ApplicationConfig.getProperty("B3DCamera.BorderHeight");
        if (prop != null) {
            borderHeight = Double.valueOf(prop).doubleValue();
        }

        prop = ApplicationConfig.getProperty("B3DCamera.DomeHeight");
        if (prop != null) {
            domeHeight = Double.valueOf(prop).doubleValue();
        }

        prop = ApplicationConfig.getProperty("B3DCamera.CenterHeight");
        if (prop != null) {
            centerHeight = Double.valueOf(prop).doubleValue();
        }

        prop = ApplicationConfig.getProperty("B3DCamera.Zoom");
        if (prop != null) {
            zoom = Double.valueOf(prop).doubleValue();
        }

        prop = ApplicationConfig.getProperty("B3DCamera.AvatarSize");
        if (prop != null) {
            avatarSize = Double.valueOf(prop).doubleValue();
        }

        prop = ApplicationConfig.getProperty("B3DCamera.GroundHeight");
        if (prop != null) {
            groundHeight = Double.valueOf(prop).doubleValue();
        }

        prop = ApplicationConfig.getProperty("B3DCamera.AngleDown");
        if (prop != null) {
            angleDown = Double.valueOf(prop).doubleValue();
        }

        prop = ApplicationConfig.getProperty("B3DCamera.focusOnX3DWindow");
        if (prop != null) {
            // Only the exact strings "true" and "TRUE" enable focusing; any other value keeps the
            // default false.
            if (prop.equals("true") || prop.equals("TRUE")) {
                focusOnWindow = true;
            }
        }

        borderMask = Util3D.frustumFaces(this.viewpoint.getFieldOfView(), new Dimension(50,50), 1.0, baseMatrix);
    }

    /**
     * Enabled/disabled camera focus framing.
     *
     * @param value the new state
     */
    public final void setEnabled(boolean value) {
        // Enabling redraws the overlay and cursor immediately; disabling detaches the overlay from
        // the SVG root and marks the document dirty so the repaint drops it.
        enabled = value;

        if (enabled) {
            onCameraChanged();
        } else {
            viewer.getDocument().getSvgRoot().overlay = null;
            viewer.getDocument().dirty = true;
            viewer.getGraphicsManager().getContainer().repaint();
            overlay = null;
        }
    }

    /**
     * Sets the frame color.
     *
     * @param value the new color
     */
    public final void setBorderColor(Color value) {
        borderColor = value;

        // When disabled, the color is kept for later, because updateOverlayBorder creates its
        // polygon lazily from borderColor.
        if (!enabled) return;

        SvgDocument dom = viewer.getDocument();
        overlay = new PolygonElement(null, dom);
        overlay.setStrokeWidth(0.01d);
        overlay.setStrokeColor(Color.black);
        overlay.setFillColor(borderColor);
        dom.getSvgRoot().overlay = overlay;
    }

    private void updateViewport() {
        // Example: scale 1, avatar (0,0), panel 100x100, zoom 2 gives center (50,50), dx = -50,
        // cameraPosition (-50,-50), viewScale 2 and bounds x = -50, w = 200. The view rectangle
        // spans -50..150, so it is enlarged about the panel center rather than about its corner.
        if (avatarPosition != null && panelSize != null) {
            viewBounds[4] = projectX(scale, avatarPosition, panelSize.width / 2.0);
            viewBounds[5] = groundHeight;
            viewBounds[6] = projectY(scale, avatarPosition, panelSize.height / 2.0);

            double dx = viewBounds[4] * (1 - zoom);
            double dy = viewBounds[6] * (1 - zoom);

            viewScale = scale * zoom;
            cameraPosition = new Vector2d((zoom * avatarPosition.x) + dx, (zoom * avatarPosition.y) + dy);

            viewBounds[0] = projectX(viewScale, cameraPosition, 0);
            viewBounds[1] = projectY(viewScale, cameraPosition, 0);
            viewBounds[2] = viewScale * panelSize.width;
            viewBounds[3] = viewScale * panelSize.height;
        }
    }

    private static double projectX(double factor, Vector2d origin, double value) {
        return factor * value + origin.x;
    }

    private static double projectY(double factor, Vector2d origin, double value) {
        return factor * value + origin.y;
    }

    private Vector2d projectPoint(double factor, Vector2d origin, Vector2d point) {
        return new Vector2d(projectX(factor, origin, point.x), projectY(factor, origin, point.y));
    }

    private float[] computeRotation(double fx, double fy, double fz) {
        double dxz = Math.sqrt((fx * fx) + (fz * fz));
        double dxyz =  Math.sqrt((fx * fx) + (fy * fy) + (fz * fz));
        // qz is the cosine of the horizontal direction measured from +z, with 1 when the offset is
        // vertical; qy is the cosine of the elevation. sx and sy carry the signs of x and y that
        // the cosines lose.
        double qz = (dxz > 0) ? (fz / dxz) : 1.0;
        double qy = dxz / dxyz;
        double sx = (fx < 0) ? -1.0 : 1.0;
        double sy = (fy < 0) ? -1.0 : 1.0;
        float[] rot = quatFromDirs(qz, qy, sx, sy);

        return rot;
    }

    public final void updateCamera() {
        if (focusOnWindow) {
            browser.getComponent().requestFocus();
        }

        // Mode 11 places the camera at the target point, lifted avatarSize above the ground, and
        // takes its direction from heading and angleDown rather than from an offset.
        if (mode == 11) {
            if (avatarPosition == null || targetPoint == null || viewpoint == null) return;

            float cx = (float) projectX(scale, avatarPosition, targetPoint.x);
            float cy = (float) (groundHeight + avatarSize);
            float cz = (float) projectY(scale, avatarPosition, targetPoint.y);

            // rotate camera
            double dx = (heading < 0) ? -1.0 : 1.0;
            double dy = (angleDown < 0) ? -1.0 : 1.0;
            double dz = Math.cos(heading);
            double dxyz = Math.cos(angleDown);
            float[] rot = quatFromDirs(dz, dxyz, dx, dy);

            if (sendUpdates) {
                viewpoint.setPositionAndOrientation(new Vector3f2(cx, cy, cz), new Vector4f(rot));
            }
        } else if (mode == 10) {
            if (cameraPosition == null || targetPoint == null || viewpoint == null) return;

            // The mode 10 camera is placed on a dome over the view rectangle. dz and dx map the
            // target's position across the width and height to 0..PI. Their sines are 0 at the
            // edges and 1 in the middle. Example: a target at the exact middle is raised by the
            // full domeAmplitude, and one on an edge by none.
            Vector2d viewOffset = projectPoint(viewScale, cameraPosition, targetPoint);
            double greenX = viewOffset.x;
            double greenZ = viewOffset.y;
            double dz = (greenX - viewBounds[0]) * Math.PI / viewBounds[2];
            double dx = (greenZ - viewBounds[1]) * Math.PI / viewBounds[3];
            double greenY = viewBounds[5] + borderHeight + domeAmplitude * Math.sin(dz) * Math.sin(dx);
            double orangeX = viewBounds[4];
            double orangeY = viewBounds[5] + centerHeight;
            double orangeZ = viewBounds[6];

            // The camera looks from its dome position toward this fixed point, centerHeight above
            // the ground at the panel center.
            setCenter(new Vector3f2((float) orangeX, (float) orangeY, (float) orangeZ));
            offsetX = greenX - orangeX;
            offsetY = greenY - orangeY;
            offsetZ = greenZ - orangeZ;

            float[] rotation = computeRotation(offsetX, offsetY, offsetZ);

            if (sendUpdates) {
                viewpoint.setPositionAndOrientation(new Vector3f2((float) greenX, (float) greenY, (float) greenZ), new Vector4f(rotation));
            }
        }
    }

    /**
     * Recalculate and update view.
     */
    @Override
    public final void onCameraChanged() {
        updateOverlayBorder();
        updateCursor();
        notifyCameraListeners(new CameraEvent(viewpoint.getPosition(), viewpoint.getOrientation(), center));
    }

    private void updateOverlayBorder() {
        if (!enabled) return;

        // Recomputed on every call so that the overlay follows the viewpoint's current position
        // and orientation.
        cameraMatrix = Util3D.transformFrustumCorners(viewpoint.getPosition().toFloatArray(), viewpoint.getOrientation().toFloatArray(), baseMatrix);
        double[][] border = Util3D.crossSectionPoints(cameraMatrix, borderMask, 0);
        SvgDocument dom = viewer.getDocument();

        if (overlay == null) {
            overlay = new PolygonElement(null, dom);
            overlay.setStrokeWidth(0.01d);
            overlay.setStrokeColor(Color.black);
            overlay.setFillColor(borderColor);
            dom.getSvgRoot().overlay = overlay;
        }

        // An empty cross-section leaves the previous polygon and skips the repaint.
        if (border[0].length > 0) {
            overlay.setPoints(border);
            dom.dirty = true;
            viewer.getGraphicsManager().getContainer().repaint();
        }
    }

    private void updateCursor() {
        AffineTransform2D matrix = new AffineTransform2D(viewer.getWorldToPanelTransformation());
        // Example: zoom 2 and a panel 100 wide give scale 0.5 and dx 25, so x becomes 0.5x + 25
        // and 0..100 maps to 25..75, shrinking about the center. Mode 11 and a null panel size
        // both leave the transform unscaled.
        double border = mode == 11 ? 1 : zoom;
        double scale = (panelSize == null) ? 1.0 : 1 / border;
        double dx = (panelSize == null) ? 0.0 : ((1.0 - scale) * panelSize.width / 2.0);
        double dy = (panelSize == null) ? 0.0 : ((1.0 - scale) * panelSize.height / 2.0);
        matrix.preConcatenate(new AffineTransform2D(scale, 0.0, 0.0, scale, dx, dy));

        // The camera's x and z give its position on the ground plane, which is the 2D view's
        // plane.
        Vector2d point = new Vector2d(viewpoint.getPosition().x, viewpoint.getPosition().z);
        matrix.transform(point, point);
        viewer.moveCursor((int) point.x, (int) point.y, false);
    }

    /**
     * Set the camera mode,
     *
     * @param value the new mode
     */
    public static int setMode(B3DCameraController controller, int value) {
        // Like the other static setters, it only stores the value and returns it; no recomputation
        // happens until refreshViewport, refreshBorder or updateCamera is called.
        controller.mode = value;
        return value;
    }

    /**
     * Set the target point.
     *
     * @param value the new target point
     */
    public static Vector2d setTargetPoint(B3DCameraController controller, Vector2d value) {
        controller.targetPoint = value;
        return value;
    }

    /**
     * Set view direction of the camera.
     *
     * @param value the new direction
     */
    public static double setHeading(B3DCameraController controller, double value) {
        controller.heading = value;
        return value;
    }

    /**
     * Recalculate and update view frame.
     */
    public static void refreshBorder(B3DCameraController controller) {
        // Has no effect unless the overlay is enabled.
        controller.updateOverlayBorder();
    }

    /**
     * Set the scale of the view.
     *
     * @param value the new scale
     */
    public static double setScale(B3DCameraController controller, double value) {
        controller.scale = value;
        return value;
    }

    /**
     * Set avatar position.
     *
     * @param value the new position
     */
    public static Vector2d setAvatarPosition(B3DCameraController controller, Vector2d value) {
        controller.avatarPosition = value;
        return value;
    }

    /**
     * Get camera mode
     *
     * @return the camera mode
     */
    public static int getMode(B3DCameraController controller) {
        return controller.mode;
    }

    /**
     * Automatic zoom
     *
     * @return the state
     */
    public static boolean isAutoZoom(B3DCameraController controller) {
        return controller.autoZoom;
    }

    /**
     * Basic zoom
     *
     * @param value the new zoom value
     */
    public static double setZoomBase(B3DCameraController controller, double value) {
        controller.zoomBase = value;
        return value;
    }

    /**
     * Scale of the view.
     *
     * @return the scale
     */
    public static double getScale(B3DCameraController controller) {
        return controller.scale;
    }

    /**
     * Automatic zoom
     *
     * @param value the new state
     */
    public static boolean setAutoZoom(B3DCameraController controller, boolean value) {
        controller.autoZoom = value;
        return value;
    }

    /**
     * Change the Dome amplitude.
     *
     * @param value the new amplitude
     */
    public static double setDomeAmplitude(B3DCameraController controller, double value) {
        controller.domeAmplitude = value;
        return value;
    }

    /**
     * Get the Dome height.
     *
     * @return the Dome height of the camera
     */
    public static double getDomeHeight(B3DCameraController controller) {
        return controller.domeHeight;
    }

    /**
     * Basic zoom
     *
     * @return the zoom value
     */
    public static double getZoomBase(B3DCameraController controller) {
        return controller.zoomBase;
    }

    /**
     * Recalculate all viewport parameters.
     */
    public static void refreshViewport(B3DCameraController controller) {
        // Leaves viewBounds and cameraPosition unchanged until both an avatar position and a panel
        // size are set.
        controller.updateViewport();
    }

    /**
     * Get focusOnWindow
     *
     * @return focusOnWindow
     */
    public static boolean isFocusOnWindow(B3DCameraController controller) {
        return controller.focusOnWindow;
    }

    /**
     * Set the Dimension of the X3D Panel.
     *
     * @param value the size
     */
    public static Dimension setPanelSize(B3DCameraController controller, Dimension value) {
        controller.panelSize = value;
        return value;
    }

    /**
     * Set the flag that camera updates are passed to the viewpoint.
     *
     * @param value the new state
     */
    public static boolean setSendUpdates(B3DCameraController controller, boolean value) {
        controller.sendUpdates = value;
        return value;
    }

}
