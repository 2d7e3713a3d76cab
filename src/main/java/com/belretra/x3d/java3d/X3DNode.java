/*
 * Base wrapper that pairs a loader BaseNode with its Java3DBrowser, plus static factories that
 * turn loader nodes into typed wrappers and back. createNode chooses a subclass by matching
 * node.getType() exactly against a fixed list of type names. The createNodes overloads apply it
 * over an array or Vector, and toBaseNodes unwraps the node field again. getType and the subclass
 * accessors call checkInitialized first, so a wrapper made with the no-argument constructor throws
 * until node is assigned.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;

import esign.TypedNamed;

import java.util.Vector;

public abstract class X3DNode implements TypedNamed
{
    /**
     * Transient, so Java serialization drops it, and a deserialized wrapper has a null node until
     * it is reassigned.
     */
    public transient BaseNode node = null;
    public Java3DBrowser browser = null;

    public X3DNode()
    {
    }

    public X3DNode(BaseNode node, Java3DBrowser browser)
    {
        this.node = node;
        this.browser = browser;
    }

    @Override
    public final java.lang.String getName()
    {
        // Skips checkInitialized, so a null node gives a plain NullPointerException with no
        // message.
        return node.Y;
    }

    @Override
    public final java.lang.String getType()
    {
        checkInitialized();
        return node.getType();
    }

    @Override
    public boolean equals(Object x)
    {
        boolean flag = false;
        if (x instanceof X3DNode)
        {
            X3DNode x1 = (X3DNode)x;
            // Compares by identity, so wrappers of the same BaseNode are equal even when their
            // subclasses or browsers differ, and two wrappers with null nodes are equal too.
            if (node == x1.node)
                flag = true;
        }
        return flag;
    }

    @Override
    public int hashCode()
    {
        // Unlike equals, this throws NullPointerException when node is null.
        return node.hashCode();
    }

    public final void checkInitialized()
    {
        if (node == null)
            throw new NullPointerException(getClass().getName() + " node is not initialized!");
    }

    public static TypedNamed createNode(BaseNode node, Java3DBrowser browser)
    {
        // A null node gives a null wrapper rather than an exception.
        if (node == null)
            return null;
        X3DNode node1 = null;
        java.lang.String s;
        // For example, a type of "Shape" yields a Shape wrapper. Matching is case-sensitive, and
        // an unlisted type prints a message and returns null.
        if ((s = node.getType()).equals("Appearance"))
            node1 = new Appearance(node, browser);
        else if (s.equals("Background"))
            node1 = new Background(node, browser);
        else if (s.equals("Coordinate"))
            node1 = new Coordinate(node, browser);
        else if (s.equals("DirectionalLight"))
            node1 = new DirectionalLight(node, browser);
        else if (s.equals("Group"))
            node1 = new Group(node, browser);
        else if (s.equals("ImageTexture"))
            node1 = new ImageTexture(node, browser);
        else if (s.equals("IndexedFaceSet"))
            node1 = new IndexedFaceSet(node, browser);
        else if (s.equals("IndexedLineSet"))
            node1 = new IndexedLineSet(node, browser);
        else if (s.equals("Material"))
            node1 = new Material(node, browser);
        else if (s.equals("Shape"))
            node1 = new Shape(node, browser);
        else if (s.equals("Switch"))
            node1 = new Switch(node, browser);
        else if (s.equals("TextureCoordinate"))
            node1 = new TextureCoordinate(node, browser);
        else if (s.equals("TouchSensor"))
            node1 = new TouchSensor(node, browser);
        else if (s.equals("Transform"))
            node1 = new Transform(node, browser);
        else 
        if (s.equals("Viewpoint"))
            node1 = new Viewpoint(node, browser);
        else if (s.equals("NavigationInfo"))
            node1 = new NavigationInfo(node, browser);
        else
        {
            System.out.println("No X3DNode for type: " + s);
        }
        return node1;
    }

    public static TypedNamed[] createNodes(BaseNode nodes[], Java3DBrowser browser)
    {
        if (nodes == null || nodes.length == 0)
            return null;
        // The result has the input's length and may hold null entries for unknown types. Null or
        // empty input gives null, not an empty array.
        TypedNamed retval[] = new TypedNamed[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            retval[i] = createNode(nodes[i], browser);
        return retval;
    }

    public static TypedNamed[] createNodes(Vector vector, Java3DBrowser browser)
    {
        if (vector == null || vector.size() == 0)
            return null;
        TypedNamed retval[] = new TypedNamed[vector.size()];
        for (int i = 0; i < vector.size(); i++)
            retval[i] = createNode((BaseNode)vector.elementAt(i), browser);
        
        return retval;
    }

    public static BaseNode[] toBaseNodes(TypedNamed inodes[])
    {
        if (inodes == null || inodes.length == 0)
            return null;
        
        BaseNode retval[] = new BaseNode[inodes.length];
        for (int i = 0; i < inodes.length; i++)
            retval[i] = ((X3DNode) inodes[i]).node;
        
        return retval;
    }
}
