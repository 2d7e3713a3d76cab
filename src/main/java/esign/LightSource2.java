package esign;

import java.awt.Color;

/**
 * A light source for rendering.
 */

public interface LightSource2
    extends ExtendedListener {

    // public

    /** Returns true if the light source is enabled for effect. */
    public boolean isOn();

    /** Returns the lighting color. */
    public Color getColor();

    // Public

    /** Returns the minimum intensity. */
    public float getMinIntensity();

    /** Returns the maximum intensity. */
    public float getMaxIntensity();

    // Editor

    /** Sets the lighting intensity. */
    public void setIntensity(float intensity);

    /** Sets the lighting softness. */
    public void setSoftness(float softness);

    // Protected

    public void applyFalloff(Matrix4 matrix, float softness);

    public int[][] computeGrid(NodeVisitor intensity, NodeVisitor bounds);

    public void setSample(NodeVisitor bounds, int samples);

} // interface LightSource2
