// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

public class IndexedFaceSet extends IndexedLineSet {
    public final Field<Node> texCoord = new Field<Node>(null);
    public final Field<int[]> texCoordIndex = new Field<int[]>(new int[0]);
    public final Field<Float> creaseAngle = new Field<Float>(0f);
    public final Field<Boolean> solid = new Field<Boolean>(true);
    public final Field<Boolean> ccw = new Field<Boolean>(true);
}
