// Stands in for JAI codec's com.sun.media.jai.codec.TIFFField (not served by any registry here).
package com.sun.media.jai.codec;

public class TIFFField {
    private final javax.imageio.plugins.tiff.TIFFField field;

    TIFFField(javax.imageio.plugins.tiff.TIFFField field) {
        this.field = field;
    }

    public int getAsInt(int index) {
        return field.getAsInt(index);
    }

    public long[] getAsRational(int index) {
        return field.getAsRational(index);
    }
}
