/*
 * Adapts a Picker to PickSource. Each pick, whether from a screen point or along a ray between two
 * points, returns the closest nodes wrapped as TypedNamed. It also stores the picker's info 0 as a
 * point that getIntersection returns later.
 */
package esign;

import shout3d.core.Node;
import shout3d.core.Picker;

public final class PickerSelection implements PickSource {

    public Picker picker;
    private Vector3f2 pickedPoint = null;

    public PickerSelection( Picker picker ) {
        this.picker = picker;
        // Enables pick info 0, the entry that both pick methods read back after picking.
        this.picker.setPickInfo( 0, true );
    }

    @Override
    public final TypedNamed[] pick( int mouseX, int mouseY ) {
        Node[] closest = picker.pickClosest( mouseX, mouseY );
        float[] off = picker.getPickInfo( 0 );
        pickedPoint = new Vector3f2( off );
        return NodeAdapter.wrapAll( closest );
    }

    @Override
    public final TypedNamed[] setRay( Vector3f2 v, Vector3f2 v2 ) {
        float[] f = { v.x, v.y, v.z };
        float[] f2 = { v2.x, v2.y, v2.z };
        Node[] closest = picker.pickClosestFromTo( f, f2 );
        float[] off = picker.getPickInfo( 0 );
        pickedPoint = new Vector3f2( off );
        return NodeAdapter.wrapAll( closest );
    }

    @Override
    public final Vector3f2 getIntersection() {
        // Stays null until the first pick, and afterwards holds the point from the most recent
        // pick.
        return pickedPoint;
    }
}
