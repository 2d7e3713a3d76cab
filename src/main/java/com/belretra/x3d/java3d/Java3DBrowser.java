package com.belretra.x3d.java3d;

import com.belretra.util.ApplicationConfig;
import com.belretra.x3d.X3DBrowser;
import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFBool;

import esign.BoundaryHolder;
import esign.ColoredItem;
import esign.DataException;
import esign.EmptyHolder;
import esign.FaceSetAccessor;
import esign.FloatArrayHolder;
import esign.FloatArrayNode;
import esign.GroupNode2;
import esign.ImageLink;
import esign.PickSource;
import esign.PointLightNode;
import esign.PointSource;
import esign.ShapeEvent;
import esign.ShapeNode;
import esign.TransformNode2;
import esign.TypedNamed;
import esign.X3DHelpPanel;

import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the "Browser" functionalty of X3D in Java3D.
 */
public class Java3DBrowser extends X3DBrowser implements Runnable {

    public Java3DViewerPanel viewerPanel = null;

    /**
     * Track listeners of TouchSensor events.
     */
    public Hashtable sensorListeners = new Hashtable();
    private String currentUrl = null;

    @Override
    public void run() {
    }

    @Override
    public final Panel createPanel(String url) {
        // The viewer panel is built only once; later calls reuse it and keep the first URL, which
        // is the one load() reads.
        if (viewerPanel == null) {
            // With loadState at 2, a failed loadUrl throws DataException instead of firing event
            // 2.
            loadState = 2;
            viewerPanel = new Java3DViewerPanel(this);
            viewerPanel.initialize();
            // This needs the initialized panel, because the maximum degree is read from its
            // canvas.
            applyAnisotropicFilter();
            currentUrl = url;
        }
        // disabled by default
        String state = ApplicationConfig.getProperty("X3DHelpPanel.enabled");
        // Only a case-insensitive "true" enables the help panel, and each such call wraps the
        // viewer in a new one.
        if (state == null || !state.toUpperCase().equals("TRUE")) {
            return viewerPanel;
        }
        helpPanel = new X3DHelpPanel(this, viewerPanel);
        return helpPanel;
    }

    /**
     * Loads the URL given to createPanel and activates the scene.<br>
     */
    @Override
    public final void load() {
        try {
            // On failure the scene is not activated and event 0 is not fired; the error only goes
            // to the stack trace.
            loadUrl(currentUrl);
        } catch (DataException ex) {
            ex.printStackTrace();
            return;
        }
        viewerPanel.activateScene();
        fireEvent(new ShapeEvent(this, 0));
    }

    /**
     * Loads the scene at the given URL.
     */
    public final void loadUrl(String url) throws DataException {
        try {
            // Any exception from loadFile is caught, runtime ones included, and event 1 fires only
            // on success.
            this.viewerPanel.loadFile(url);
        } catch (Exception e) {
            if (loadState == 2) {
                throw new DataException("Java3DBrowser: failed to load URL " + url);
            }
            fireEvent(new ShapeEvent(this, 2));
            return;
        }
        fireEvent(new ShapeEvent(this, 1));
    }

    @Override
    public final TypedNamed[] loadNodes(String url) throws DataException {
        BaseNode[] veribest = viewerPanel.loadNodes(url);
        // A null or empty result counts as a failed load.
        if (veribest == null || veribest.length == 0) {
            throw new DataException("Java3DBrowser: failed to load URL " + url);
        }
        // Event 1 is fired before the nodes are wrapped.
        fireEvent(new ShapeEvent(this, 1));

        return X3DNode.createNodes(veribest, this);
    }

    /**
     * Finds a node by its name.
     * @param name the name of the node in the scene graph
     * @return the node found
     */
    @Override
    public final TypedNamed findNode(String name) {
        BaseNode object = null;
        object = viewerPanel.findNode(name);
        return X3DNode.createNode(object, this);
    }

    @Override
    public final TypedNamed[] getRootNodes() {
        return X3DNode.createNodes(viewerPanel.rootNodes, this);
    }

    @Override
    public final GroupNode2 createGroup() {
        // The create methods from here on, except createPointLight and createPicker, all follow
        // this pattern and read viewerPanel.loader, so createPanel must have run first.
        com.sun.j3d.loaders.vrml97.impl.Group group = new com.sun.j3d.loaders.vrml97.impl.Group(
                this.viewerPanel.loader.a);
        group.a_7();
        return new Group(group, this);
    }

    @Override
    public final TransformNode2 createTransform() {
        com.sun.j3d.loaders.vrml97.impl.Transform transform = new com.sun.j3d.loaders.vrml97.impl.Transform(
                this.viewerPanel.loader.a);
        transform.a_7();
        return new Transform(transform, this);
    }

    @Override
    public final PointSource createSwitch() {
        com.sun.j3d.loaders.vrml97.impl.Switch ourTea = new com.sun.j3d.loaders.vrml97.impl.Switch(
                this.viewerPanel.loader.a);
        ourTea.a_7();
        return new Switch(ourTea, this);
    }

    /**
     * Creates an empty shape.<br>
     * @return a new Shape
     */
    @Override
    public final ShapeNode createShape() {
        com.sun.j3d.loaders.vrml97.impl.Shape seashell = new com.sun.j3d.loaders.vrml97.impl.Shape(
                this.viewerPanel.loader.a);
        seashell.a_7();
        return new Shape(seashell, this);
    }

    /**
     * @return a new Appearance
     */
    @Override
    public final BoundaryHolder createAppearance() {
        com.sun.j3d.loaders.vrml97.impl.Appearance protect = new com.sun.j3d.loaders.vrml97.impl.Appearance(
                this.viewerPanel.loader.a);
        protect.a_7();
        return new Appearance(protect, this);
    }

    /**
     * @return a new Material
     */
    @Override
    public final ColoredItem createMaterial() {
        com.sun.j3d.loaders.vrml97.impl.Material fleshling = new com.sun.j3d.loaders.vrml97.impl.Material(
                this.viewerPanel.loader.a);
        fleshling.a_7();
        return new Material(fleshling, this);
    }

    /**
     * @return a new ImageTexture
     */
    @Override
    public final ImageLink createImageTexture() {
        com.sun.j3d.loaders.vrml97.impl.ImageTexture culturedItem =
                new com.sun.j3d.loaders.vrml97.impl.ImageTexture(
                this.viewerPanel.loader.a);
        culturedItem.a_7();
        return new ImageTexture(culturedItem, this);
    }

    /**
     * @return a new IndexedFaceSet
     */
    @Override
    public final FaceSetAccessor createIndexedFaceSet() {
        com.sun.j3d.loaders.vrml97.impl.IndexedFaceSet facets = new com.sun.j3d.loaders.vrml97.impl.IndexedFaceSet(
                this.viewerPanel.loader.a);
        facets.a_7();
        return new IndexedFaceSet(facets, this);
    }

    /**
     *  @return a new Coordinate
     */
    @Override
    public final FloatArrayHolder createCoordinate() {
        com.sun.j3d.loaders.vrml97.impl.Coordinate pointSet = new com.sun.j3d.loaders.vrml97.impl.Coordinate(
                this.viewerPanel.loader.a);
        pointSet.a_7();
        return new Coordinate(pointSet, this);
    }

    @Override
    public final FloatArrayNode createTextureCoordinate() {
        com.sun.j3d.loaders.vrml97.impl.TextureCoordinate uvSet =
                new com.sun.j3d.loaders.vrml97.impl.TextureCoordinate(
                this.viewerPanel.loader.a);
        uvSet.a_7();
        return new TextureCoordinate(uvSet, this);
    }

    @Override
    public final PointLightNode createPointLight() {
        return new PointLight();
    }

    @Override
    public final PickSource createPicker() {
        return new Picker(this);
    }

    @Override
    public final Component getComponent() {
        // This is the canvas itself, even when createPanel returned the help panel.
        return viewerPanel.canvas;
    }

    /**
     * Handles a touch of the given sensor if it is enabled.<br>
     * @param obj
     */
    public final void notifyTouch(com.sun.j3d.loaders.vrml97.impl.TouchSensor obj) {
        // A disabled sensor, or one with no listener Vector in sensorListeners, is ignored.
        if (!((SFBool) obj.b("enabled")).value) {
            return;
        }
        Vector v = (Vector) sensorListeners.get(obj);
        if (v == null) {
            return;
        }
        EmptyHolder holder = new EmptyHolder();
        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            e.nextElement();
        }
    }

    /**
     * Captures the current view as an image.
     * @param w width
     * @param h height
     * @return an image of the current view
     */
    @Override
    public final Image createImage(int w, int h) {
        return viewerPanel.snapshot(w, h);
    }

    /**
     * Reads the Setup3D.anisotropicFilter setting and applies it, bounded by what the canvas
     * supports.
     */
    public final void applyAnisotropicFilter() {

        // When the canvas reports no maximum above 1, nothing is set and the global degree stays
        // as it was.
        float max = getMaxAnisotropicDegree();

        if (max > 1.0F) {
            float degree = max;
            String bonsai = ApplicationConfig.getProperty("Setup3D.anisotropicFilter");
            // A missing or empty setting keeps the maximum, "true" or "max" also give the maximum,
            // "false" gives 1, a number is clamped to [1, max], and anything unparseable gives 1.
            // With max 16, "4" gives 4, "32" gives 16 and "0.5" gives 1.
            if (bonsai != null && bonsai.length() > 0) {
                if (bonsai.equalsIgnoreCase("true") || bonsai.equalsIgnoreCase("max")) {
                    degree = max;
                } else if (bonsai.equalsIgnoreCase("false")) {
                    degree = 1.0F;
                } else // numeric degree given
                {
                    try {
                        degree = Float.parseFloat(bonsai);
                        if (degree > max) {
                            degree = max;
                        } else if (degree < 1.0F) {
                            degree = 1.0F;
                        }
                    } catch (NumberFormatException err) {
                        degree = 1.0F;
                    }
                }
            }
            setAnisotropicFilterDegree(degree);
        }
    }

    /**
     * @return the maximum degree of anisotropic filtering supported by the canvas,
     * or <code>1.0f</code> if it does not report one
     * @see #setAnisotropicFilterDegree
     */
    public final float getMaxAnisotropicDegree() {
        float max;
        Object value = viewerPanel.canvas.queryProperties().get(
                "textureAnisotropicFilterDegreeMax");
        if (value != null) {
            // A value present under this key is taken as a Float.
            max = ((Float) value).floatValue();
        } else {
            max = 1.0F;
        }
        return max;
    }

    /**
     * Sets the global degree of anisotropic filtering for image textures.
     * @param d the degree of anisotropic filtering; values below 1.0f are raised to 1.0f
     * @see #getAnisotropicFilterDegree
     * @see #getMaxAnisotropicDegree
     */
    public static void setAnisotropicFilterDegree(float d) {
        // Only the lower bound is enforced here; the upper clamp to the canvas maximum is done in
        // applyAnisotropicFilter.
        if (d < 1.0) {
            d = 1.0F;
        }
        // aa is static, so one degree is shared by every browser in the JVM.
        com.sun.j3d.loaders.vrml97.impl.ImageTexture.aa = d;
    }

    /**
     * Answer the global degree of anisotropic texture filtering.
     * @return the degree of anisotropic texture filtering that will be performed during rendering.
     * @see #setAnisotropicFilterDegree
     */
    public static float getAnisotropicFilterDegree() {
        return com.sun.j3d.loaders.vrml97.impl.ImageTexture.aa;
    }
}
