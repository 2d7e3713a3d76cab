/*
 * Wraps a Shout3D scene node so the rest of the program sees it through TypedNamed, taking the
 * name from the node's DEF name and the type from its type name. The static wrap picks a wrapper
 * subclass by the node's runtime class and falls back to a plain adapter. wrapAll and unwrapAll
 * convert whole arrays in each direction. Equality and hashing follow the wrapped node, so two
 * wrappers of one node compare equal.
 */
package esign;

import shout3d.core.Appearance;
import shout3d.core.Background;
import shout3d.core.Coordinate;
import shout3d.core.Group;
import shout3d.core.ImageTexture;
import shout3d.core.IndexedFaceSet;
import shout3d.core.Material;
import shout3d.core.Node;
import shout3d.core.Shape;
import shout3d.core.Switch;
import shout3d.core.TextureCoordinate;
import shout3d.core.TouchSensor;
import shout3d.core.Transform;
import shout3d.core.Viewpoint;

/**
 * Base of the wrappers of Shout3D nodes.
 */
public class NodeAdapter implements TypedNamed {

    /**
     * The wrapped node. It stays null after the no-argument constructor; in that case getName
     * returns null and getType throws.
     */
    public Node node;

    public NodeAdapter() {
    }

    public NodeAdapter(Node node) {
        this.node = node;
    }

    @Override
    public String getName() {
        return node == null ? null : node.getDEFName();
    }

    @Override
    public String getType() {
        checkNode();
        return node.getTypeName();
    }

    @Override
    public boolean equals(Object other) {
        // Compares the wrapped nodes by reference. An adapter whose node is null equals nothing,
        // not even itself, while hashCode gives it 0.
        return other instanceof NodeAdapter && node != null && ((NodeAdapter) other).node == node;
    }

    @Override
    public int hashCode() {
        return node == null ? 0 : node.hashCode();
    }

    public final void checkNode() {
        // Names the concrete class in the message, so a getter fails with a readable error before
        // it calls into a missing node.
        if (node == null)
            throw new NullPointerException(getClass().getName() + " node is not initialized!");
    }

    /** @return the wrapper of the node's type, or null for null */
    public static TypedNamed wrap(Node n) {
        if (n == null)
            return null;
        // The first matching instanceof wins, so a type tested earlier takes precedence over any
        // of its supertypes tested later. A node of none of these types gets a plain NodeAdapter.
        if (n instanceof Transform)
            return new TransformNode(n);
        if (n instanceof Group)
            return new GroupWrapper(n);
        if (n instanceof Switch)
            return new SwitchWrapper(n);
        if (n instanceof Shape)
            return new ShapeWrapper(n);
        if (n instanceof Appearance)
            return new AppearanceNode(n);
        if (n instanceof Material)
            return new MaterialNode(n);
        if (n instanceof ImageTexture)
            return new TextureNode(n);
        if (n instanceof IndexedFaceSet)
            return new FaceSetNode(n);
        if (n instanceof TextureCoordinate)
            return new TextureCoordinateNode(n);
        if (n instanceof Coordinate)
            return new CoordWrapper(n);
        if (n instanceof TouchSensor)
            return new TouchSensorNode(n);
        if (n instanceof Viewpoint)
            return new ViewpointWrapper(n);
        if (n instanceof Background)
            return new BackgroundWrapper(n);
        return new NodeAdapter(n);
    }

    public static TypedNamed[] wrapAll(Node[] nodes) {
        // A null array gives null, and null elements stay null because wrap returns null for them.
        if (nodes == null)
            return null;
        TypedNamed[] result = new TypedNamed[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            result[i] = wrap(nodes[i]);
        return result;
    }

    public static Node[] unwrapAll(TypedNamed[] nodes) {
        if (nodes == null)
            return null;
        Node[] result = new Node[nodes.length];
        // Each element must be a NodeAdapter or the cast throws ClassCastException. A null element
        // throws NullPointerException here.
        for (int i = 0; i < nodes.length; i++)
            result[i] = ((NodeAdapter) nodes[i]).node;
        return result;
    }
}
