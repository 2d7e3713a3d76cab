package esign;

import com.belretra.parquet.pattern.InstallableItem;

/**
 * Laying properties of items.
 */
public class ItemFlags {
    /** Items in free lengths (shortest below longest): rows are laid through and cut where they end. */
    public static boolean isFullCover(InstallableItem item) {
        return item.getMinLength() < item.getMaxLength();
    }

    /** Items laid and priced by their length (free lengths). */
    public static boolean isLengthAligned(AlignableItem item) {
        return isFullCover(item);
    }
}
