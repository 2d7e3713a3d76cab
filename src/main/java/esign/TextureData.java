/*
 * A plain holder for point coordinates, texture names, per-bar texture indices, a three-level
 * value array and an optional list. The constructors keep the references they are given and do not
 * copy them.
 */
package esign;

import java.util.List;

public final class TextureData {

    /**
     * Every field is null, so callers must assign the fields before reading them.
     */
    public TextureData() {
        points = (float[][])null;
        textureNames = null;
        barTextureIndex = null;
        values = (double[][][])null;
        entries = null;
    }

    /**
     * Each field is first set to null and then overwritten with its argument, while entries stays
     * null.
     */
    public TextureData(float[][] points, String[] textureNames, int[] barTextureIndex, double[][][] values) {
        this.points = (float[][])null;
        this.textureNames = null;
        this.barTextureIndex = null;
        this.values = (double[][][])null;
        entries = null;
        this.points = points;
        this.textureNames = textureNames;
        this.barTextureIndex = barTextureIndex;
        this.values = values;
    }

    /**
     * The same as the four-argument form, except that entries keeps the given list instead of
     * null.
     */
    public TextureData(float[][] points, String[] textureNames, int[] barTextureIndex, double[][][] values, List l) {
        this.points = (float[][])null;
        this.textureNames = null;
        this.barTextureIndex = null;
        this.values = (double[][][])null;
        entries = null;
        this.points = points;
        this.textureNames = textureNames;
        this.barTextureIndex = barTextureIndex;
        this.values = values;
        entries = l;
    }

    public float points[][];
    public String textureNames[];
    public int barTextureIndex[];
    public double values[][][];
    public List entries;
}
