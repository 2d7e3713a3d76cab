package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class Settings {

    public Appearance2 primary;
    public Vector2d secondary;
    public double weight;

    /**
     * With clip set, the copy gets its own Appearance2; otherwise both objects share one primary.
     * secondary is always copied into a new Vector2d.
     */
    public final void copyTo( Settings other, boolean clip ) {
        Appearance2 p = primary;
        if ( p != null && clip ) {
            p = new Appearance2();
            primary.copyTo( p );
        }
        other.primary = p;
        other.secondary = secondary != null ? new Vector2d( secondary ) : null;
        other.weight = weight;
    }

    public final boolean equalsState( Settings other ) {
        if ( other == this ) {
            return true;
        }
        // Two null primaries count as equal, and a null primary never matches a non-null one.
        boolean p = ( primary != null && other.primary != null && primary.isEqualTo( other.primary ) ) || primary == other.primary;
        // weight is compared with ==, so a NaN weight never equals another Settings.
        return p && Utilities.equals( secondary, other.secondary ) && weight == other.weight;
    }

    // the rests of cut items a layout keeps for reuse, and the remnants it throws away
    private HashMap stock = new HashMap();
    public ArrayList remnants = new ArrayList();

    public final void clear() {
        stock.clear();
        remnants.clear();
    }

    /**
     * The returned list is the live stock entry for the item. A lookup alone stores an empty list.
     */
    public final ArrayList stockFor( InstallableItem item ) {
        ArrayList list = (ArrayList) stock.get( item );
        if ( list == null ) {
            stock.put( item, list = new ArrayList() );
        }
        return list;
    }

    public final void addStock( SeamCut cut ) {
        stockFor( cut.item ).add( cut );
    }

    public final void addRemnant( SeamCut cut ) {
        remnants.add( cut );
    }

    /** Keeps count pieces of the given shape for reuse. */
    public final void fillStock( InstallableItem item, double[][][] polygons, int count ) {
        for ( int i = 0; i < count; i++ ) {
            addStock( new SeamCut( item, PolygonRegion.fromPolygons( polygons ) ) );
        }
    }

    /** Takes a kept piece at least as large as the box (length x width). */
    public final boolean removeMatchingPiece( InstallableItem item, BoundingBox box ) {
        // box.width is matched against the cut length and box.height against the width. Direction
        // and end are not checked.
        return take( item, box.width, box.height, null, null );
    }

    /** Takes a kept rest for a piece length x width; mode 3 (items without alignment) in either direction. */
    public final boolean tryTakePiece( InstallableItem item, double length, double width, int blendMode, boolean forward, int mode ) {
        return take( item, length, width, mode == 3 ? null : Boolean.valueOf( forward ), null );
    }

    /** Like tryTakePiece, but the rest must also come from the same end of its bar. */
    public final boolean tryTakePieceStrict( InstallableItem item, double length, double width, int blendMode, boolean forward, int mode, boolean atStart ) {
        return take( item, length, width, mode == 3 ? null : Boolean.valueOf( forward ), mode == 3 ? null : Boolean.valueOf( atStart ) );
    }

    /**
     * The first fitting cut in list order is removed. A null forward or atStart accepts either
     * value. Sizes allow 0.001 of slack, so for a length of 2.5 a cut of 2.4995 still fits.
     */
    private boolean take( InstallableItem item, double length, double width, Boolean forward, Boolean atStart ) {
        ArrayList list = stockFor( item );
        for ( int i = 0; i < list.size(); i++ ) {
            SeamCut cut = (SeamCut) list.get( i );
            if ( ( forward == null || cut.forward == forward.booleanValue() ) && ( atStart == null || cut.atStart == atStart.booleanValue() )
                    && cut.cutLength > length - 0.001 && cut.width > width - 0.001 ) {
                list.remove( i );
                return true;
            }
        }
        return false;
    }
}
