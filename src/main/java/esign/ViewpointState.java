/*
 * Holds a named camera pose: the position, orientation and center of a stored view, kept as the
 * references given.
 */
package esign;

/**
 * A stored camera view.
 */
public class ViewpointState {

    public String m_name;
    public Vector3f2 position;
    public Vector4f orientation;
    public Vector3f2 center;

    public ViewpointState(String name, Vector3f2 position, Vector4f orientation, Vector3f2 center) {
        m_name = name;
        this.position = position;
        this.orientation = orientation;
        this.center = center;
    }
}
