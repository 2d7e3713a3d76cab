/*
 * Maps a Java 3D pick, made from screen coordinates or from a ray, back onto the loader's BaseNode
 * tree and returns the matching node path as X3D nodes. pick and setRay each store the closest hit
 * in the shared pickResult field and then call toNodePath. getIntersection reads that same field,
 * so it reflects whichever pick ran last. toNodePath descends from a root node through Transform,
 * Group and Switch children, then appends the picked object and its geometry.
 */
package com.belretra.x3d.java3d;

import com.belretra.util.Log;
import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.MFNode;
import com.sun.j3d.loaders.vrml97.impl.SFNode;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickIntersection;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import esign.PickSource;
import esign.TypedNamed;
import esign.Vector3f2;

import java.util.Vector;

import javax.media.j3d.Link;
import javax.media.j3d.Node;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.SceneGraphPath;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * PickSource implementation for a Java3DBrowser.
 */
public class Picker implements PickSource {

    public Java3DBrowser browser;
    public PickTool pickTool;
    public PickCanvas pickCanvas;
    public PickResult pickResult = null;

    public Picker(Java3DBrowser browser) {
        this.browser = browser;

        pickCanvas = new PickCanvas(this.browser.viewerPanel.canvas, this.browser.viewerPanel.locale);
        // GEOMETRY mode with zero tolerance tests the shapes' actual geometry, not their bounds,
        // with no slack around the pointer location.
        pickCanvas.setMode(PickTool.GEOMETRY);
        pickCanvas.setTolerance(0.0f);

        // A second tool on the same locale serves ray picks from setRay, independent of the
        // canvas.
        pickTool = new PickTool(this.browser.viewerPanel.locale);
    }

    @Override
    public final TypedNamed[] pick(int x, int y) {
        pickCanvas.setShapeLocation(x, y);
        // pickClosest yields null when nothing is hit, and toNodePath then returns null.
        pickResult = pickCanvas.pickClosest();
        return toNodePath();
    }

    /**
     * Return the nodes along the currently picked path.
     */
    public final TypedNamed[] toNodePath() {
        if (pickResult == null) {
            return null;
        }

        SceneGraphPath sgp = pickResult.getSceneGraphPath();
        int n = sgp.nodeCount();
        if (n == 0) {
            Log.warn("Picker.toNodePath(): path has 0 length, stopping.");
            return null;
        }

        // Room for every path node plus the picked node and its geometry, two more than the path
        // length.
        Vector nodes = new Vector(n + 2);
        BaseNode topNode = null;

        // Top-level node matching the first node of the path
        BaseNode[] directChildren = browser.viewerPanel.rootNodes;
        for (int i = 0; i < directChildren.length; i++) {
            if (directChildren[i].a() == sgp.getNode(0)) {
                topNode = directChildren[i];
                nodes.add(topNode);
            }
        }

        if (topNode == null) {
            Log.warn("Picker.toNodePath(): Couldn't find first node, stopping.");
            return null;
        }

        // Index 0 was already matched against the root nodes, so descent starts at 1.
        for (int i = 1; i < n; i++) {
            Node nodejava3d = sgp.getNode(i);
            // skip Link nodes
            if (nodejava3d instanceof Link) {
                continue;
            }

            // topNode serves as the cursor: each found child becomes the parent searched for the
            // next path node.
            topNode = findChildNode(topNode, nodejava3d);
            if (topNode == null) {
                Log.warn("Picker.toNodePath(): Couldn't find path node, stopping.");
                return null;
            }
            nodes.add(topNode);
        }

        // Last node: the picked object
        Node nodejava3d = pickResult.getObject();
        BaseNode bnode = findChildNode(topNode, nodejava3d);
        if (bnode == null) {
            Log.warn("Picker.toNodePath(): Couldn't find picked node, stopping.");
            return null;
        }
        nodes.add(bnode);

        // Add last geometry inside the shape node
        nodes.add(((SFNode) bnode.b("geometry")).e);

        // Now convert these nodes to X3D and return
        return X3DNode.createNodes(nodes, browser);
    }

    /**
     * Searches children for Transform and Group and choice for Switch; any other node type, or no
     * matching child, gives null.
     */
    public static BaseNode findChildNode(BaseNode node, Node j3dchild) {
        BaseNode[] children = null;
        if (node.getType().equals("Transform") || node.getType().equals("Group")) {
            children = ((MFNode) node.b("children")).b;
        } else if (node.getType().equals("Switch")) {
            children = ((MFNode) node.b("choice")).b;
        }

        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                SceneGraphObject obj = children[i].a();
                if (obj instanceof Link) {
                    // Link entries are compared through their shared group's first child, because
                    // the path skips Link nodes and continues below them.
                    obj = ((Link) obj).getSharedGroup().getChild(0);
                }
                if (obj == j3dchild) {
                    return children[i];
                }
            }
        }

        return null;
    }

    @Override
    public final TypedNamed[] setRay(Vector3f2 origin, Vector3f2 direction) {
        Point3d start = new Point3d(origin.x, origin.y, origin.z);
        Vector3d dir = new Vector3d(direction.x, direction.y, direction.z);
        // The direction argument is treated as a point the ray passes through, e.g. origin (0,0,0)
        // and direction (0,0,-5) give (0,0,-5), normalized to (0,0,-1).
        dir.sub(start);
        dir.normalize();

        pickTool.setShapeRay(start, dir);
        pickResult = pickTool.pickClosest();
        return toNodePath();
    }

    @Override
    public final Vector3f2 getIntersection() {
        Vector3f2 ret = null;

        // Without a pick result or any intersection, null is returned. Otherwise the first
        // intersection's virtual-world point is narrowed to floats.
        if (pickResult != null && pickResult.numIntersections() > 0) {
            PickIntersection pi = pickResult.getIntersection(0);
            Point3d point = pi.getPointCoordinatesVW();
            ret = new Vector3f2((float) point.x, (float) point.y, (float) point.z);
        }

        return ret;
    }
}
