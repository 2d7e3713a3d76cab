package esign;

import com.belretra.util.Utilities;

public class Settings {

    public Appearance2 primary;
    public Vector2d secondary;
    public double weight;

    public final void copyFrom( Settings other, boolean clip ) {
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
        boolean p = ( primary != null && other.primary != null && primary.isEqualTo( other.primary ) ) || primary == other.primary;
        return p && Utilities.equals( secondary, other.secondary ) && weight == other.weight;
    }
}
