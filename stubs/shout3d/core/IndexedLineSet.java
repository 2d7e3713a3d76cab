// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

public class IndexedLineSet extends Node {
    public final Field<Node> coord = new Field<Node>(null);
    public final Field<int[]> coordIndex = new Field<int[]>(new int[0]);
}
