/*
 * Presents the browser's live camera as a viewpoint. Only the description comes from the node.
 * Position, orientation and field of view are read from and written to the viewer panel's view
 * transform and view, not the node's own fields. Each setter reads the current transform, replaces
 * one part and writes it back, so the parts it does not set are kept.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFString;

import esign.ViewNode;
import esign.Vector3f2;
import esign.Vector4f;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class Viewpoint extends BindableNode implements ViewNode
{
    /**
     * Scratch objects reused by every call; each call overwrites them before reading, so no value
     * carries over between calls.
     */
    private Transform3D transform3D;
    private Vector3f translation;
    private AxisAngle4f axisAngle;
    private Quat4f quat;
    
    public Viewpoint(BaseNode node, Java3DBrowser browser)
    {
        super(node, browser);
        transform3D = new Transform3D();
        translation = new Vector3f();
        axisAngle = new AxisAngle4f();
        quat = new Quat4f();
    }

    @Override
    public final String getDescription()
    {
        checkInitialized();
        return ((SFString) node.b("description")).string;
    }

    @Override
    public final Vector3f2 getPosition()
    {
        checkInitialized();
        browser.viewerPanel.viewTransform.getTransform(transform3D);
        // Pulls only the translational part of the view transform.
        transform3D.get(translation);
        return new Vector3f2(translation.x, translation.y, translation.z);
    }

    @Override
    public final Vector4f getOrientation()
    {
        checkInitialized();
        browser.viewerPanel.viewTransform.getTransform(transform3D);
        // The rotation comes out as a quaternion and is then turned into axis-angle form, so the
        // result is (axis x, y, z, angle in radians).
        transform3D.get(quat);
        axisAngle.set(quat);
        return new Vector4f(axisAngle.x, axisAngle.y, axisAngle.z, axisAngle.angle);
    }

    @Override
    public final float getFieldOfView()
    {
        checkInitialized();
        // The Java 3D field of view is a double in radians, narrowed here to float.
        return (float) browser.viewerPanel.view.getFieldOfView();
    }

    @Override
    public final void setPosition(Vector3f2 p)
    {
        checkInitialized();
        // Reading the current transform first keeps its rotation and scale, because setTranslation
        // replaces only the translation.
        browser.viewerPanel.viewTransform.getTransform(transform3D);
        translation.set(p.x, p.y, p.z);
        transform3D.setTranslation(translation);
        browser.viewerPanel.viewTransform.setTransform(transform3D);
    }

    @Override
    public final void setOrientation(Vector4f p)
    {
        checkInitialized();
        browser.viewerPanel.viewTransform.getTransform(transform3D);
        axisAngle.set(p.x, p.y, p.z, p.alpha);
        // setRotation keeps the translation just read, so only the orientation changes.
        transform3D.setRotation(axisAngle);
        browser.viewerPanel.viewTransform.setTransform(transform3D);
    }

    @Override
    public final void setPositionAndOrientation(Vector3f2 p, Vector4f p1)
    {
        checkInitialized();
        browser.viewerPanel.viewTransform.getTransform(transform3D);
        translation.set(p.x, p.y, p.z);
        // Translation and rotation are both applied to one transform and written back in a single
        // setTransform call.
        transform3D.setTranslation(translation);
        axisAngle.set(p1.x, p1.y, p1.z, p1.alpha);
        transform3D.setRotation(axisAngle);
        browser.viewerPanel.viewTransform.setTransform(transform3D);
    }

    @Override
    public final void setFieldOfView(float f)
    {
        checkInitialized();
        // The value is taken in radians, as Java 3D View expects.
        browser.viewerPanel.view.setFieldOfView(f);
    }
}
