/*
 * Declares a directional light's direction, plus a cached direction that callers can store and
 * read back.
 */
package esign;

/**
 * A directional light.
 */
public interface LightNode extends LightSource2 {

    Vector3f2 getDirection();

    Vector3f2 getCachedDirection();

    void setCachedDirection(Vector3f2 direction);
}
