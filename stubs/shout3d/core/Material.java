// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

public class Material extends Node {
    public final Field<float[]> diffuseColor = new Field<float[]>(new float[] {0.8f, 0.8f, 0.8f});
    public final Field<float[]> emissiveColor = new Field<float[]>(new float[3]);
    public final Field<Float> transparency = new Field<Float>(0f);
}
