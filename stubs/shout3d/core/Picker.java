// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

/** Picks nothing: the stand-in has no geometry engine. */
public class Picker {
    public void setPickInfo(int info, boolean enabled) {
    }

    public Node[] pickClosest(int x, int y) {
        return null;
    }

    public Node[] pickClosestFromTo(float[] from, float[] to) {
        return null;
    }

    public float[] getPickInfo(int info) {
        return new float[3];
    }
}
