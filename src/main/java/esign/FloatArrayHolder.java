package esign;

/**
 * A coordinate node: an array of 3D points.
 */
public interface FloatArrayHolder extends Mesh {
}
