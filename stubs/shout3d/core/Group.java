// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

import java.util.ArrayList;
import java.util.Arrays;

public class Group extends Node {
    public final Field<Node[]> children = new Field<Node[]>(new Node[0]);

    public void addChildren(Node[] nodes) {
        ArrayList l = new ArrayList(Arrays.asList(children.getValue()));
        l.addAll(Arrays.asList(nodes));
        children.setValue((Node[]) l.toArray(new Node[l.size()]));
    }

    public void removeChildren(Node[] nodes) {
        ArrayList l = new ArrayList(Arrays.asList(children.getValue()));
        l.removeAll(Arrays.asList(nodes));
        children.setValue((Node[]) l.toArray(new Node[l.size()]));
    }
}
