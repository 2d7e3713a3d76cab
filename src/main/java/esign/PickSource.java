package esign;

/**
 * Picks the nodes of the 3D scene under a screen point or along a ray.
 */
public interface PickSource {

    /** @return the path of nodes to the closest object under the point, or null */
    TypedNamed[] pick(int x, int y);

    /** @return the path of nodes to the closest object hit on the way from one point to another, or null */
    TypedNamed[] setRay(Vector3f2 from, Vector3f2 to);

    /** @return the point hit by the last pick, or null */
    Vector3f2 getIntersection();
}
