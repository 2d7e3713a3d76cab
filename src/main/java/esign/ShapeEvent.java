/*
 * Event that pairs a source with a public integer id; the constructors that take an id pass the
 * source to the one-argument constructor, then assign the id.
 */
package esign;

import java.util.EventObject;

/**
 * Event carrying an id.
 */
public final class ShapeEvent extends EventObject {
    private Object source;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    public int id = 0;

    public ShapeEvent(Object source) {
        super(source);
    }

    public ShapeEvent(Object source, int id) {
        this(source);
        this.id = id;
    }

    public ShapeEvent(Object source, int id, Object cursor, String key) {
        this(source);
        this.id = id;
    }

    @Override
    public final Object getSource() {
        return super.getSource();
    }

}
