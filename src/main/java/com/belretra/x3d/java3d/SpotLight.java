/*
 * Backs SpotLightNode for the Java3D backend. Location, direction, radius, attenuation, beam width
 * and cutoff angle are read from the delegate's fields, or come from fixed defaults when there is
 * no delegate. Colour, ambient colour, specular colour and intensity live only in this object's
 * fields and are not read from the node. Falloff, grid and sample operations are forwarded to
 * NodeVisitor.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.SFFloat;
import com.sun.j3d.loaders.vrml97.impl.SFVec3f;

import esign.NodeVisitor;
import esign.SpotLightNode;
import esign.Vector3f2;
import esign.Matrix4;

/**
 * Implementation of {@link esign.SpotLightNode} for the Java3D x3d backend.
 * 
 */
public class SpotLight extends Light implements SpotLightNode {

    // DEFAULT VALUES
    private float PI_VALUE = (float) Math.PI;
    private Vector3f2 defaultLocation = new Vector3f2();
    private Vector3f2 defaultDirection = new Vector3f2(0, 0, 1);
    private Vector3f2 color = new Vector3f2(0, 0, 1);
    private Vector3f2 ambientColor = new Vector3f2();
    private Vector3f2 specularColor = new Vector3f2(0, 0, 1);
    private float intensity = 100;
    private float defaultRadius = 100;
    /**
     * PI_VALUE must be declared above these fields, because field initializers run in order;
     * placed below them, it would still be 0 here. Beam width defaults to about 1.5708 radians and
     * cutoff to about 0.7854.
     */
    private float defaultBeamWidth = PI_VALUE / 2;
    private float defaultCutOffAngle = PI_VALUE / 4;
    private Vector3f2 defaultAttenuation = new Vector3f2(0,0,1);

    // ------------------------------------------------------------------------------------------
    // SpotLightNode Interface
    // ------------------------------------------------------------------------------------------
    
    public final Vector3f2 getLocation() {
        // Without a delegate, the stored default instance is returned, the same one on every call,
        // whereas the node path below builds a new Vector3f2 each time.
        if (node == null) return defaultLocation;
        return new Vector3f2(((SFVec3f)node.b("location")).value);
    }

    public final Vector3f2 getDirection() {
        if (node == null) return defaultDirection;
        return new Vector3f2(((SFVec3f)node.b("direction")).value);
    }

    public final float getRadius() {
        if (node == null) return defaultRadius;
        return ((SFFloat)node.b("radius")).value;
    }

    public final Vector3f2 getAttenuation() {
        if (node == null) return defaultAttenuation;
        return new Vector3f2(((SFVec3f)node.b("attenuation")).value);
    }

    public final float getBeamWidth() {
        if (node == null) return defaultBeamWidth;
        return ((SFFloat)node.b("beamWidth")).value;
    }

    public final float getCutOffAngle() {
        if (node == null) return defaultCutOffAngle;
        return ((SFFloat)node.b("cutOffAngle")).value;
    }
    
    public final void setColor(Vector3f2 col) {
        // The reference is stored as given, and a null is accepted and later returned by
        // getColor2.
        this.color = col;
    }
    
    public final Vector3f2 getColor2() {
        return this.color;
    }
    
    public final void setAmbientColor(Vector3f2 col) {
        this.ambientColor = col;
    }
    
    public final Vector3f2 getAmbientColor() {
        return this.ambientColor;
    }
    
    public final void setIntensity2(float inten) {
        this.intensity = inten;
    }
    
    public final float getIntensity() {
        return this.intensity;
    }
    
    public final void setSpecularColor(Vector3f2 col) {
        this.specularColor = col;
    }
    
    public final Vector3f2 getSpecularColor() {
        return this.specularColor;
    }
    
    @Override
    public final void applyFalloff(Matrix4 data, float r) {
        // Passes this light to the static NodeVisitor routine together with the matrix and value.
        NodeVisitor.applyFalloff(data, this, r);
    }
    
    @Override
    public final int[][] computeGrid(NodeVisitor loc, NodeVisitor s2) {
        // A null second visitor gives null rather than an exception, so callers must handle a
        // missing grid.
        if(s2 == null)
            return null;
        // Hands this light to the visitor, which computes the grid.
        return s2.computeGrid(loc, this);
    }
    
    @Override
    public final void setSample(NodeVisitor color, int value) {
        // A null visitor makes the call a silent no-op.
        if(color != null)
            color.setSample(this, value);
    }
    
}
