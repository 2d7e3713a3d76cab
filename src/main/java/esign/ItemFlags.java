package esign;

import com.belretra.parquet.pattern.InstallableItem;

import java.io.File;

/**
 * Laying properties of items; an instance is an item given by its key, size (m) and texture files.
 */
public class ItemFlags extends TextureBand {
    public double length, width;
    public String textureId;
    public String[] paths;
    public int alignment, kind;

    public ItemFlags(String key) {
        super(key);
    }

    public double getLength() { return length; }

    public double getWidth() { return width; }

    public String[] getFilePaths(File documentFile) { return paths; }

    public int getAlignment() { return alignment; }

    public int getPosition() { return kind; }

    /** Items in free lengths (shortest below longest): rows are laid through and cut where they end. */
    public static boolean isFullCover(InstallableItem item) {
        return item.getMinLength() < item.getMaxLength();
    }

    /** Items laid and priced by their length (free lengths). */
    public static boolean isLengthAligned(AlignableItem item) {
        return isFullCover(item);
    }
}
