package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFVec3f;

import esign.LightNode;
import esign.Matrix4;
import esign.NodeVisitor;
import esign.Vector3f2;

/**
 * A directional light node.<br>
 * @see esign.LightNode
 */
public class DirectionalLight extends Light implements LightNode {

    private Vector3f2 cachedDirection;

    public DirectionalLight(BaseNode ref, Java3DBrowser b) {
        super(ref, b);
        cachedDirection = new Vector3f2(0, 0, 1.0f);
    }

    /**
     * @return the direction field of the light
     */
    @Override
    public final Vector3f2 getDirection() {
        SFVec3f sf = (SFVec3f) node.b("direction");
        return new Vector3f2(sf.value);
    }

    @Override
    public final Vector3f2 getCachedDirection() {
        return cachedDirection;
    }

    @Override
    public final void setCachedDirection(Vector3f2 cache) {
        cachedDirection = cache;
    }

    /**
     * Delegates to the visitor; the float argument is not used.
     * @param mat the matrix passed on
     * @param ait not used
     */
    @Override
    public final void applyFalloff(final Matrix4 mat, final float ait) {
        NodeVisitor.applyFalloff(mat, this);
    }

    /**
     * @return the grid computed by the occluder, or null without one
     */
    @Override
    public final int[][] computeGrid(NodeVisitor isolater, NodeVisitor occluder) {
        int[][] aildy = null;
        if (occluder != null) {
            aildy = occluder.computeGrid(isolater, this);
        }
        return aildy;
    }

    /**
     * Passes this light and the value to the given visitor, if any.
     * @param man
     * @param aew
     */
    @Override
    public final void setSample(NodeVisitor man, int aew) {
        if (man != null) {
            man.setSample(this, aew);
        }
    }
}
