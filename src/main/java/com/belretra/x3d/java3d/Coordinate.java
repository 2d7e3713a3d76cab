/*
 * Exposes a coordinate node's "point" MFVec3f as a flat float array of x, y, z triples for both
 * reading and writing.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.MFVec3f;

import esign.FloatArrayHolder;

/**
 * An array of 3D coordinates.
 * @see FloatArrayHolder
 */
public class Coordinate extends X3DNode implements FloatArrayHolder {

    public Coordinate(BaseNode ref, Java3DBrowser browser) {
        super(ref, browser);
    }

    @Override
    public void setValues(float[] coord) {
        checkInitialized();
        // Null input is ignored, leaving the points as they were.
        if (coord != null) {
            MFVec3f point = (MFVec3f) node.b("point");
            point.setValue(coord);
        }
    }

    @Override
    public float[] getValues() {
        checkInitialized();
        MFVec3f point = (MFVec3f) node.b("point");
        // Three floats per point, so 4 points give a 12-element array.
        float[] result = new float[point.getSize() * 3];
        point.b(result);
        return result;
    }

}
