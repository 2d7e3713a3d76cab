package esign;

import com.belretra.util.IMarker;

/**
 * Gives the marker shown for a pattern row that takes the item of another row.
 */
public interface MarkerSource {
    /**
     * Returns the marker for the pattern row at this index.
     */
    IMarker getMarker(int index);
}
