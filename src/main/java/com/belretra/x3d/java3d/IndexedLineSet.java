/*
 * Accessors for an indexed line set: the coordinate node is exchanged as a Coordinate wrapper and
 * the coordinate indices as an int array, both through the values node.b returns for "coord" and
 * "coordIndex".
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.MFInt32;
import com.sun.j3d.loaders.vrml97.impl.SFNode;

import esign.FloatArrayHolder;
import esign.IndexedGeometryNode;

/**
 * A group of straight planar segments.
 * @see IndexedGeometryNode
 */
public class IndexedLineSet extends X3DNode implements IndexedGeometryNode {

    public IndexedLineSet(BaseNode ref, Java3DBrowser browser) {
        super(ref, browser);
    }

    @Override
    public final FloatArrayHolder getCoord() {
        checkInitialized();
        // Casts the createNode result to Coordinate, so coord must wrap to that class.
        return (Coordinate) X3DNode.createNode(
                ((SFNode) node.b("coord")).e, browser);
    }

    @Override
    public final int[] getCoordIndex() {
        checkInitialized();
        MFInt32 iarray =
                (MFInt32) node.b("coordIndex");
        // Always returns an array; with no indices it has length 0 and the copy is skipped.
        int[] tips = new int[iarray.size];
        if (tips.length > 0) {
            iarray.d(tips);
        }
        return tips;
    }

    @Override
    public final void setCoord(FloatArrayHolder coord) {
        checkInitialized();
        // A null coord is ignored and the node keeps its current coordinates.
        if (coord != null) {
            ((SFNode) node.b("coord")).c(((X3DNode) coord).node);
        }
    }

    @Override
    public final void setCoordIndex(int[] coordIndex) {
        checkInitialized();
        if (coordIndex != null) {
            ((MFInt32) node.b("coordIndex")).setValue(coordIndex);
        }
    }

}
