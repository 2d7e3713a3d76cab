// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

public class Viewpoint extends Node {
    public final Field<float[]> position = new Field<float[]>(new float[] {0, 0, 10});
    public final Field<float[]> orientation = new Field<float[]>(new float[] {0, 0, 1, 0});
    public final Field<Float> fieldOfView = new Field<Float>(new Float(0.785398f));
    public final Field<String> description = new Field<String>("");
}
