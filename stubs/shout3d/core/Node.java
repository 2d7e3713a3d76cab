// Plain stand-in for the Shout3D 2.x engine (proprietary, not served by any registry): it keeps the scene
// objects and calls the observers, so that the project's Shout3D backend compiles and runs; it draws nothing.
package shout3d.core;

public class Node {
    String defName;

    public String getDEFName() {
        return defName;
    }

    public void setDEFName(String name) {
        defName = name;
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    public boolean isOfType(String type) {
        for (Class c = getClass(); c != Node.class; c = c.getSuperclass())
            if (c.getSimpleName().equals(type))
                return true;
        return false;
    }
}
