package com.belretra.x3d;

import com.belretra.generic_client.X3DControl;
import com.belretra.util.ApplicationConfig;

import esign.BoundaryHolder;
import esign.CameraController;
import esign.ColoredItem;
import esign.DataException;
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

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.util.Vector;

/**
 * This class provides a large number of methods for
 * manipulating the 3D world.<br><br>
 * The methods starting with "create" are used
 * to create new nodes.<br>
 * @see com.belretra.generic_client.X3DControl
 */
public abstract class X3DBrowser {

    /**
     * Reads the X3DBrowser.animateViews setting.
     */
    public X3DBrowser() {
        super();
        new Vector();
        String animate = ApplicationConfig.getProperty("X3DBrowser.animateViews");
        if (animate != null) {
            if (animate.toUpperCase().equals("FALSE")) {
                animateViews = false;
            }
        }
    }

    /**
     * Creates the panel in which the viewer is displayed.
     * @param url the scene to load
     * @return the panel showing the viewer
     */
    public abstract Panel createPanel(String url);

    /**
     * @param url the scene to load
     * @return the panel showing the viewer
     */
    public final Panel getPanel(String url) {
        return createPanel(url);
    }

    /**
     * answer the actual GUI object that provides the panel
     * @return the component that contains the actual viewer
     */
    public abstract Component getComponent();

    public abstract void load();

    public final void addListener(X3DControl control) {
        listeners.addElement(control);
    }

    /**
     * Loads the nodes at the given URL.
     * @param url the location of the nodes
     * @return the loaded nodes
     * @exception DataException if nothing could be loaded from the url
     */
    public abstract TypedNamed[] loadNodes(String url) throws DataException;

    /**
     * Finds a node by its name.
     * @param name the name of the node in the scene graph
     * @return the node found
     */
    public abstract TypedNamed findNode(String name);

    /**
     * return an array of all loaded top level nodes.  this would
     * be the entire scene graph
     * @return all the nodes of the scene
     */
    public abstract TypedNamed[] getRootNodes();

    /**
     * Notifies all listeners of the event based on its id.
     * @param event the event to pass on
     */
    public final void fireEvent(ShapeEvent event) {
        Vector v = (Vector) listeners.clone();
        for (int i = 0; i < v.size(); i++) {
            X3DControl listener = (X3DControl) v.elementAt(i);
            switch (event.id) {
                case 1:
                    listener.markInitialized();
                    break;
                default:
                    break;
            }
        }
    }


    //------
    /**
     * Create a PickSource
     * @return a new X3D picker
     */
    public abstract PickSource createPicker();

    //------
    // Factory methods

    /**
     * Create a Group Node
     * @return a new X3D Group
     */
    public abstract GroupNode2 createGroup();

    /**
     * Creates a transform group
     * @return a new custom Transform
     */
    public abstract TransformNode2 createTransform();

    /**
     * Creates a switch group
     * @return a new custom Switch
     */
    public abstract PointSource createSwitch();

    /**
     * Creates a shape
     * @return a new shape
     */
    public abstract ShapeNode createShape();

    /**
     * Creates an appearance
     * @return a new custom Appearance
     */
    public abstract BoundaryHolder createAppearance();

    /**
     * Creates a material
     * @return a new custom Material
     */
    public abstract ColoredItem createMaterial();

    /**
     * Creates an image texture
     * @return a new custom ImageTexture
     */
    public abstract ImageLink createImageTexture();

    /**
     * Creates an IndexedFaceSet
     * @return a new IndexedFaceSet
     */
    public abstract FaceSetAccessor createIndexedFaceSet();

    /**
     * Creates an coordinate set
     * @return a new Coordinate
     */
    public abstract FloatArrayHolder createCoordinate();

    /**
     * Creates a texture coordinate set
     * @return a new TextureCoordinate
     */
    public abstract FloatArrayNode createTextureCoordinate();

    /**
     * Creates a pointlight
     * @return a new PointLightNode
     */
    public abstract PointLightNode createPointLight();

    /**
     * Creates an image of the given size
     * @return the new image
     */
    public abstract Image createImage(int width, int height);


    public int loadState = 0;
    public Applet applet = null;
    public Vector listeners = new Vector();
    public CameraController viewer = null;
    public Panel helpPanel = null;
    public boolean animateViews = true;
}
