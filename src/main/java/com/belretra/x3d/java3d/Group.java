/*
 * Mirrors a loader group's "children" MFNode as TypedNamed wrappers and keeps the viewer panel's
 * registrations in step with it. Changes build a BaseNode array and store it back into that
 * MFNode. While the loader node is live, added nodes are registered with viewerPanel and removed
 * ones unregistered. addChild and removeChild cast their argument to X3DNode.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.MFNode;

import esign.GroupNode2;
import esign.TypedNamed;

import java.util.Vector;

/**
 * Wraps a Java3D loader Group node and keeps the viewer's node
 * registration in step with its children.
 */
public class Group extends X3DNode implements GroupNode2 {




    public Group(com.sun.j3d.loaders.vrml97.impl.BaseNode ref,
            Java3DBrowser browser) {
        super(ref, browser);
    }

    @Override
    public final TypedNamed[] getChildren() {
        BaseNode[] children2 = null;
        TypedNamed[] result = null;

        checkInitialized();
        
        MFNode children = (MFNode) node.b("children");
        children2 = children.b;
        // Returns null, not an empty array, when the group has no children.
        if (children2 != null && children2.length > 0) {
            result = X3DNode.createNodes(children2, browser);
        }
        return result;
    }

    @Override
    public final TypedNamed getChild(String name) {
        checkInitialized();
        MFNode children = (MFNode) node.b("children");
        BaseNode[] children2 = children.b;

        if (name != null) {
            if (children2 != null && children2.length != 0) {
                BaseNode myItem = null;
                for (int i = 0; i < children2.length; i++) {
                    // Compares name with each child's Y value and takes the first match; if none
                    // matches, myItem stays null and is still handed to createNode.
                    if (name.equals((children2[i]).Y)) {
                        myItem = (BaseNode) children2[i];
                        break;
                    }
                }
                return X3DNode.createNode(myItem, browser);
            }
        }
        // A null name or an empty child list returns null without a search.
        return null;
    }

    /**
     * Replaces the children; null or empty input removes them all.
     * @param extraKids the new children
     */
    @Override
    public final void setChildren(TypedNamed[] extraKids) {
        if (extraKids == null || extraKids.length == 0) {
            removeAllChildren();
        } else {
            MFNode myKids = (MFNode) node.b("children");

            BaseNode[] regulars = myKids.b;
            // Registration bookkeeping happens only while the loader node is live; otherwise the
            // array is swapped without touching the panel.
            boolean instanceMode = node.a().isLive();
            // Old children are unregistered before the new array is stored and the new ones
            // registered after, so the panel is not left holding nodes that left the group.
            if (regulars != null && (regulars.length > 0) && instanceMode) {
                // All are unregistered in one fell swoop.
                browser.viewerPanel.unregisterNodes(regulars);
            }
            BaseNode[] copies = X3DNode.toBaseNodes(extraKids);
            myKids.c(copies);
            if (instanceMode) {
                // All are registered in one fell swoop.
                browser.viewerPanel.registerNodes(copies);
            }
        }
    }

    @Override
    public final void addChild(TypedNamed extraKid) {
        checkInitialized();
        if (extraKid == null) {
            return;
        }
        // The argument must be an X3DNode; any other TypedNamed implementation throws
        // ClassCastException here.
        X3DNode gracious = (X3DNode) extraKid;
        boolean instanceMode = node.a().isLive();
        BaseNode dinner = gracious.node;

        // When live, the node is registered before it is appended to children.
        if (instanceMode) {
            browser.viewerPanel.registerNode(dinner);
        }

        MFNode parents = (MFNode) node.b("children");
        parents.i(dinner);
    }

    /**
     * Appends the given nodes to the children.
     * @param extraKids nodes
     */
    @Override
    public final void addChildren(TypedNamed[] extraKids) {
        checkInitialized();
        if (extraKids == null || extraKids.length == 0) {
            return;
        }
        MFNode parents = null;
        BaseNode[] regulars = null;
        BaseNode[] babies = X3DNode.toBaseNodes(extraKids);
        boolean instanceMode = node.a().isLive();

        if (instanceMode) {
            browser.viewerPanel.registerNodes(babies);
        }
        parents = (MFNode) node.b("children");
        regulars = parents.b;

        BaseNode[] fosters;

        int len1 = 0;
        if (regulars != null) {
            len1 = regulars.length;
        }
        // Builds a fresh array with old children first: 2 existing plus 3 new gives length 5, with
        // the new nodes at indices 2 to 4.
        int len = len1 + babies.length;
        fosters = new BaseNode[len];
        if (len1 > 0) {
            System.arraycopy(regulars, 0, fosters, 0, len1);
        }

        System.arraycopy(babies, 0, fosters, len1, babies.length);
        parents.c(fosters);
    }

    @Override
    public final void removeChild(TypedNamed removeThis) {
        checkInitialized();
        MFNode children = (MFNode) node.b("children");
        BaseNode[] children2 = children.b;
        if (removeThis == null || children2 == null || children2.length == 0) {
            return;
        }

        Vector v = new Vector();
        boolean remove = false;
        boolean instanceMode = node.a().isLive();
        for (int i = 0; i < children2.length; i++) {
            // Matches by reference to the wrapped node, not by name or equals, and unregisters the
            // match when live.
            if (((X3DNode) removeThis).node != children2[i]) {
                v.addElement(children2[i]);
            } else {
                remove = true;
                if (instanceMode) {
                    browser.viewerPanel.unregisterNode(children2[i]);
                }
            }
        }
        if (remove) {
            // For children [A, B, C] with B removed, v holds A and C and the new array has length
            // 2; if nothing matched, the children are left as they were.
            BaseNode[] children3 = new BaseNode[children2.length - 1];
            v.copyInto(children3);
            children.c(children3);
        }
    }

    /**
     * Removes every node from this group and unregisters them if the
     * group is live.
     */
    @Override
    public final void removeAllChildren() {


        MFNode children = (MFNode) node.b("children");
        BaseNode[] children2 = children.b;
        boolean instanceMode = node.a().isLive();

        if (children2 != null && (children2.length > 0) && instanceMode) {
            // All are unregistered in one fell swoop.
            browser.viewerPanel.unregisterNodes(children2);
        }

        children.clear();

        // Passes "children" and 0.0 to node.a after clearing, the same call ImageTexture.setUrl
        // makes for "url".
        node.a("children", 0.0);
    }
}
