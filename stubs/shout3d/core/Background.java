// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

public class Background extends Node {
    public final Field<float[]> skyColor = new Field<float[]>(new float[3]);
}
