/*
 * Exposes a material node as a ColoredItem. Fill color maps to diffuseColor, line color to
 * emissiveColor, and transparency is read as it stands. Every accessor calls checkInitialized
 * before it touches the node. Setters turn an AWT color into 0 to 1 floats with toFloatArray and
 * ignore null.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.SFColor;
import com.sun.j3d.loaders.vrml97.impl.SFFloat;

import esign.ColoredItem;

import java.awt.Color;

public class Material 
extends X3DNode
implements ColoredItem
{

    public Material(BaseNode baseNode, Java3DBrowser browser)
    {
	    super(baseNode, browser);
    }

    @Override
    public final Color getFillColor() {
	    SFColor src = null;
        checkInitialized();
	   	float[] s = ((SFColor)node.b("diffuseColor")).a_24;
	   	// The diffuse components must lie between 0 and 1, or the Color constructor throws.
	   	return new Color((float)(s[0]), (float)(s[1]), (float)(s[2]));
	}

    @Override
    public final Color getLineColor() {
	    SFColor src = null;
        checkInitialized();
	   	float[] s = ((SFColor)node.b("emissiveColor")).a_24;
	   	return new Color((float)(s[0]), (float)(s[1]), (float)(s[2]));
	}

    @Override
    public final float getTransparency() {
        checkInitialized();
	    return ((SFFloat)node.b("transparency")).value;
	}

	/**
	 * Scales 0 to 255 channels to 0 to 1 and drops alpha, so a channel of 128 becomes about 0.502.
	 */
	private static float[] toFloatArray(Color color) {
		float[] result = new float[3];
		result[0] = (float)(color.getRed()/255.0);
		result[1] = (float)(color.getGreen()/255.0);
		result[2] = (float)(color.getBlue()/255.0);
		return result;
	}

	/* (non-Javadoc)
	 * @see ColoredItem#setFillColor(java.awt.Color)
	 */
    @Override
    public final void setFillColor(Color color) {
        checkInitialized();
		// A null color leaves the stored diffuse color unchanged.
		if (color != null)
		    ((SFColor)node.b("diffuseColor")).setValue(toFloatArray(color));
	}

    @Override
    public final void setLineColor(Color color) {
        checkInitialized();
		if (color != null)
		    ((SFColor)node.b("emissiveColor")).setValue(toFloatArray(color));
	}

}
