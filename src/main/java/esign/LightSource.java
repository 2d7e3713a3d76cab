/*
 * Light node adapter that keeps its on state, color, intensity and intensity factor in public
 * fields. The getters return these fields directly, and the setters overwrite them.
 */
package esign;

import java.awt.Color;

import shout3d.core.Node;

public class LightSource extends NodeAdapter implements LightSource2 {

  /**
   * Returned by getMaxIntensity and overwritten by setSoftness, so softness and maximum intensity
   * share this one field.
   */
  public float intensityFactor = 0.2f;
  /**
   * Defaults to white.
   */
  public Color color = new Color(255, 255, 255);
  /**
   * Returned by getMinIntensity and set by setIntensity.
   */
  public float intensity = 1;
  /**
   * The light starts switched on.
   */
  public boolean on = true;

  public LightSource() {
    super();
  }


  public LightSource(final Node node) {
    super(node);
  }

  // ---------------------------------------------------------------------
  // implementation of LightSource2
  // ---------------------------------------------------------------------
  @Override
  public boolean isOn() {
    return on;
  }


  @Override
  public Color getColor() {
    return color;
  }


  @Override
  public float getMinIntensity() {
    return intensity;
  }


  @Override
  public final float getMaxIntensity() {
    return intensityFactor;
  }


  @Override
  public final void setSoftness(final float intensityFactor) {
    this.intensityFactor = intensityFactor;
  }


  @Override
  public void setIntensity(final float intensity) {
    this.intensity = intensity;
  }


  @Override
  public void applyFalloff(final Matrix4 matrix, final float f) {
  }


  @Override
  public void setSample(final NodeVisitor sampler, final int idx) {
  }


  @Override
  public int[][] computeGrid(final NodeVisitor source,
                             final NodeVisitor shadow) {
    return null;
  }

}
