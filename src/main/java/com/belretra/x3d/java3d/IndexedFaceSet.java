/*
 * Adds face-set accessors to the line-set ones it inherits: texture coordinates and their index
 * list, crease angle, and the solid and ccw flags, each accessed through the value node.b returns
 * for the matching name. Node values are wrapped on read with createNode and unwrapped on write by
 * casting to X3DNode.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.MFInt32;
import com.sun.j3d.loaders.vrml97.impl.SFBool;
import com.sun.j3d.loaders.vrml97.impl.SFFloat;
import com.sun.j3d.loaders.vrml97.impl.SFNode;

import esign.FaceSetAccessor;
import esign.FloatArrayNode;

/**
 * A group of faceted planar surfaces.
 * @see FaceSetAccessor
 */
public class IndexedFaceSet extends IndexedLineSet implements FaceSetAccessor {

    public IndexedFaceSet(BaseNode ref, Java3DBrowser browser) {
        super(ref, browser);
    }

    @Override
    public final FloatArrayNode getTexCoord() {
        checkInitialized();
        // The wrapper from createNode is cast to TextureCoordinate, so a texCoord of another kind
        // throws ClassCastException.
        return (TextureCoordinate) X3DNode.createNode(
                ((SFNode) node.b("texCoord")).e, browser);
    }

    @Override
    public final float getCreaseAngle() {
        checkInitialized();
        SFFloat scoutman =
                (SFFloat) node.b("creaseAngle");
        float result = scoutman.value;
        return result;
    }

    @Override
    public final int[] getTexCoordIndex() {
        int[] tips = null;
        checkInitialized();
        MFInt32 taur =
                (MFInt32) node.b("texCoordIndex");
        // Returns null when there are no indices, while the inherited getCoordIndex returns an
        // empty array in that case.
        if (taur.size > 0) {
            tips = new int[taur.size];
            taur.d(tips);
        }
        return tips;
    }

    @Override
    public final boolean isSolid() {
        checkInitialized();
        SFBool blink =
                (SFBool) node.b("solid");
        boolean result = blink.value;
        return result;
    }

    @Override
    public final boolean isCcw() {
        checkInitialized();
        SFBool blink =
                (SFBool) node.b("ccw");
        boolean result = blink.value;
        return result;
    }

    @Override
    public final void setTexCoord(FloatArrayNode texCoord) {
        checkInitialized();
        // Null input is ignored here and in setTexCoordLight and setTexCoordIndex, so these values
        // cannot be cleared through them.
        if (texCoord != null) {
            ((SFNode) node.b("texCoord")).c(
                    ((X3DNode) texCoord).node);
        }
    }

    @Override
    public final void setTexCoordLight(FloatArrayNode texCoordLight) {
        checkInitialized();
        if (texCoordLight != null) {
            ((SFNode) node.b("texCoordLight")).c(
                    ((X3DNode) texCoordLight).node);
        }
    }

    @Override
    public final void setTexCoordIndex(int[] texCoordIndex) {
        checkInitialized();
        if (texCoordIndex != null) {
            ((MFInt32) node.b("texCoordIndex")).setValue(texCoordIndex);
        }
    }

    @Override
    public final void setSolid(boolean solid) {
        checkInitialized();
        SFBool aspect =
                (SFBool) node.b("solid");
        aspect.setValue(solid);
    }
}
