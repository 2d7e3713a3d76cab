/*
 * Wraps a scene node as a transform group with typed access to its rotation, translation, scale,
 * scale orientation and center values. Each getter copies the current value into a new esign
 * vector, and each setter converts its argument with toFloatArray and passes it to setValue. Every
 * method first runs checkInitialized, so a wrapper with no node throws NullPointerException before
 * it reads or writes anything.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFRotation;
import com.sun.j3d.loaders.vrml97.impl.SFVec3f;

import esign.TransformNode2;
import esign.Vector3f2;
import esign.Vector4f;

import java.util.Hashtable;

public class Transform extends Group implements TransformNode2
{
    public Transform(BaseNode node, Java3DBrowser browser)
    {
        super(node, browser);
        new Hashtable();
    }

    @Override
    public final Vector4f getRotation()
    {
        checkInitialized();
        // The rotation is returned as a four-component vector built from the SFRotation value.
        return new Vector4f(((SFRotation) node.b("rotation")).x);
    }

    @Override
    public final Vector3f2 getTranslation()
    {
        checkInitialized();
        return new Vector3f2(((SFVec3f) node.b("translation")).value);
    }

    @Override
    public final Vector3f2 getScale()
    {
        checkInitialized();
        return new Vector3f2(((SFVec3f) node.b("scale")).value);
    }

    @Override
    public final Vector4f getScaleOrientation()
    {
        checkInitialized();
        return new Vector4f(((SFRotation) node.b("scaleOrientation")).x);
    }

    @Override
    public final Vector3f2 getCenter()
    {
        checkInitialized();
        return new Vector3f2(((SFVec3f) node.b("center")).value);
    }

    @Override
    public final void setRotation(Vector4f p)
    {
        // A null argument throws NullPointerException once the initialization check has passed.
        checkInitialized();
        ((SFRotation) node.b("rotation")).setValue(p.toFloatArray());
    }

    @Override
    public final void setTranslation(Vector3f2 p)
    {
        checkInitialized();
        ((SFVec3f) node.b("translation")).setValue(p.toFloatArray());
    }

    @Override
    public final void setScale(Vector3f2 p)
    {
        checkInitialized();
        ((SFVec3f) node.b("scale")).setValue(p.toFloatArray());
    }

    @Override
    public final void setCenter(Vector3f2 p)
    {
        checkInitialized();
        ((SFVec3f) node.b("center")).setValue(p.toFloatArray());
    }
}
