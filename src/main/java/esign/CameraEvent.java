package esign;

/**
 * The camera was placed.
 */
public class CameraEvent {

    public Vector3f2 position;
    public Vector4f orientation;
    /** the point the camera looks at */
    public Vector3f2 target;

    public CameraEvent(Vector3f2 position, Vector4f orientation, Vector3f2 target) {
        this.position = position;
        this.orientation = orientation;
        this.target = target;
    }
}
