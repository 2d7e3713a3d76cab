package esign;

/**
 * An indexed face set.
 */
public interface FaceSetAccessor extends IndexedGeometryNode {

    FloatArrayNode getTexCoord();

    float getCreaseAngle();

    int[] getTexCoordIndex();

    boolean isSolid();

    boolean isCcw();

    void setTexCoord(FloatArrayNode texCoord);

    /** Sets the texture coordinates of the light map. */
    void setTexCoordLight(FloatArrayNode texCoordLight);

    void setTexCoordIndex(int[] texCoordIndex);

    void setSolid(boolean solid);
}
