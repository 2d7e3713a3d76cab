/*
 * Public array fields carrying raw bytes, floor area, bar and texture data.
 */
package com.belretra.arcon;

public class ArconData {
  public byte[] rawData;
  public float[][] floorArea;
  public float[][] bars;
  public int[] barTextureIndex;
  public String[] textureNames;
}
