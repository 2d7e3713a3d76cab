package esign;

/**
 * A group node of the 3D scene.
 */
public interface GroupNode2 extends TypedNamed {

    TypedNamed[] getChildren();

    TypedNamed getChild(String name);

    void setChildren(TypedNamed[] children);

    void addChild(TypedNamed child);

    void addChildren(TypedNamed[] children);

    void removeChild(TypedNamed child);

    void removeAllChildren();
}
