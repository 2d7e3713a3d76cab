/*
 * Presents a scene light through LightSource2, reading the on state, color, intensity and ambient
 * intensity from the wrapped node's fields when a node is present. When there is no node, it reads
 * from local defaults instead. Intensity is exposed as the minimum intensity, and ambient
 * intensity as the maximum. Both setters write the same field their getter reads, or the matching
 * default when there is no node. The falloff, grid and sample methods do no work here.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFBool;
import com.sun.j3d.loaders.vrml97.impl.SFColor;
import com.sun.j3d.loaders.vrml97.impl.SFFloat;

import esign.LightSource2;
import esign.Matrix4;
import esign.NodeVisitor;

import java.awt.Color;

public class Light extends X3DNode
implements LightSource2{
	
	private boolean defaultOn = true;
	private float defaultIntensity = 1.0f;
	private float defaultAmbientIntensity = 0.2f;
	private Color defaultColor = new Color(255,255,255);
	
	public Light()
    {
		super();
    }

    public Light(BaseNode baseNode, Java3DBrowser browser)
    {
	    super(baseNode, browser);
    }

	/* (non-Javadoc)
	 * @see esign.LightSource2#isOn()
	 */
	@Override
	public final boolean isOn() {
		// Without a node, the default stays true, because nothing in this class changes it.
		if (node == null) return defaultOn;
		return ((SFBool) node.b("on")).value;		
	}
	/* (non-Javadoc)
	 * @see esign.LightSource2#getColor()
	 */
	@Override
	public final Color getColor() {
		// Without a node, the color is always white.
		if (node == null) return defaultColor;
		
	    SFColor field = null;
        checkInitialized();
	   	float[] colors = ((SFColor)node.b("color")).a_24;
	   	// The float Color constructor expects components from 0 to 1, so 1, 0.5, 0 becomes (255,
	   	// 128, 0); a value outside that range makes it throw.
	   	return new Color(colors[0], colors[1], colors[2]);
	}
	/* (non-Javadoc)
	 * @see esign.LightSource2#getMinIntensity()
	 */
	@Override
	public final float getMinIntensity() {
		if (node == null) return defaultIntensity;
		return ((SFFloat) node.b("intensity")).value;		
	}
	/* (non-Javadoc)
	 * @see esign.LightSource2#getMaxIntensity()
	 */
	@Override
	public final float getMaxIntensity() {
		// Maximum intensity comes from ambientIntensity (default 0.2), not from intensity.
		if (node == null) return defaultAmbientIntensity;
	    return ((SFFloat) node.b("ambientIntensity")).value;
	}
	/* (non-Javadoc)
	 * @see esign.LightSource2#setIntensity(float)
	 */
	@Override
	public final void setIntensity(float intensity) {
   		if (node == null) {
   			defaultIntensity = intensity;
   			return;
   		}
   		((SFFloat) node.b("intensity")).setValue( intensity);
 
	}
	/* (non-Javadoc)
	 * @see esign.LightSource2#setSoftness(float)
	 */
	@Override
	public final void setSoftness(float softness) {
		if (node == null) {
       		// Softness is stored as ambient intensity, so getMaxIntensity returns it afterwards.
       		this.defaultAmbientIntensity = softness;
       		return;
   		}
   		((SFFloat) node.b("ambientIntensity")).setValue( softness);
	}
	
	@Override
	public void applyFalloff(Matrix4 p, float falloff) {
	}

	@Override
    public int[][] computeGrid(NodeVisitor visitor, NodeVisitor visitor1) {
    	return null;
	}

	@Override
    public void setSample(NodeVisitor visitor, int samp) {
    }
}
