package esign;

/**
 * A node that can be bound (made the active one of its kind).
 */
public interface Bindable extends TypedNamed {

    void setActive(boolean active);
}
