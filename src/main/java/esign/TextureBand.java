/*
 * An InstallableItem that knows only its key. Each size getter returns 0, the alignment and
 * position getters return 0, the object getters return null, and getFilePaths returns an empty
 * array.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;

import java.io.File;

/**
 * An item known only by its key (read without a catalog to look it up in).
 */
public class TextureBand implements InstallableItem {
    public String key;

    public TextureBand(String key) {
        this.key = key;
    }

    public String getKey() { return key; }

    public Object getData() { return null; }

    public double getDepth() { return 0; }

    public double getHeight() { return 0; }

    public double getLength() { return 0; }

    public double getWidth() { return 0; }

    public String getUnitName() { return null; }

    /**
     * An empty array, not null, so callers can loop over the result.
     */
    public String[] getFilePaths(File documentFile) { return new String[0]; }

    public int getAlignment() { return 0; }

    public int getPosition() { return 0; }

    public Object getProduct() { return null; }

    public double getMaxLength() { return 0; }

    public double getMinLength() { return 0; }

    public String getSurface() { return null; }
}
