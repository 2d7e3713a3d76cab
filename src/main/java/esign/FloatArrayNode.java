package esign;

/**
 * A texture coordinate node: an array of 2D points.
 */
public interface FloatArrayNode extends FloatArrayHolder, TexCoords {
}
