package esign;

/**
 * One laid frieze course: its 3D node and the remainders handed on to the next course.
 */
public class PlacementResult2 {
    public TransformNode2 node;
    public PreviousTile remainders;

    public PlacementResult2(TransformNode2 node, PreviousTile remainders) {
        this.node = node;
        this.remainders = remainders;
    }
}
