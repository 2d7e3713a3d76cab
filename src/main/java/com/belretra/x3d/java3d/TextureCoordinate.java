/*
 * Wraps a scene node as a list of texture coordinates, moving its "point" value, cast to MFVec2f,
 * in and out as a flat float array.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.MFVec2f;

import esign.FloatArrayNode;

public class TextureCoordinate extends Coordinate implements FloatArrayNode
{
    public TextureCoordinate(BaseNode node, Java3DBrowser browser)
    {
        super(node, browser);
    }

    @Override
    public final void setValues(float p[])
    {
        checkInitialized();
        // A null array is ignored, so the stored points stay as they were.
        if (p != null)
            ((MFVec2f) node.b("point")).setValue(p);
    }
    
    @Override
    public final float[] getValues()
    {
        checkInitialized();
        MFVec2f mfvec2f;
        // The array holds two floats per point, so a getSize() of 3 gives a 6-float array.
        float p[] = new float[(mfvec2f = (MFVec2f) node.b("point")).getSize() * 2];
        mfvec2f.b(p);
        return p;
    }
}
