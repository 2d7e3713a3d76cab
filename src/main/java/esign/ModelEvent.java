package esign;

import java.awt.Dimension;

/**
 * An event of the 2D view that drives the 3D camera (B3DCameraController).
 */
public class ModelEvent {

    public int type;
    public Vector2d targetPoint;
    public double heading;
    public double scale;
    public Vector2d avatarPosition;
    /**
     * The size of the 2D view panel the event refers to.
     */
    public Dimension panelSize;
}
