// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

public class Transform extends Group {
    public final Field<float[]> translation = new Field<float[]>(new float[3]);
    public final Field<float[]> rotation = new Field<float[]>(new float[] {0, 0, 1, 0});
    public final Field<float[]> scale = new Field<float[]>(new float[] {1, 1, 1});
    public final Field<float[]> scaleOrientation = new Field<float[]>(new float[] {0, 0, 1, 0});
    public final Field<float[]> center = new Field<float[]>(new float[3]);
}
