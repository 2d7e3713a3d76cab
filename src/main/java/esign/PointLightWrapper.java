/*
 * Holds the settings of a point light as plain fields behind getters and setters, and setting a
 * value only stores it. Attenuation and direction start as (0, 0, 1) and radius and intensity as
 * 100, while location and color start from the no-argument Vector3f2 constructor. The getters hand
 * out the stored vectors themselves, so changing a returned vector changes this light.
 */
package esign;

/**
 * A point light of the Shout3D backend; it only holds its values (for the light map).
 */
public final class PointLightWrapper extends LightSource implements PointLightNode {

    private Vector3f2 location = new Vector3f2();
    private Vector3f2 attenuation = new Vector3f2(0, 0, 1);
    private Vector3f2 direction = new Vector3f2(0, 0, 1);
    private Vector3f2 color2 = new Vector3f2();
    private float radius = 100;
    private float intensity2 = 100;

    @Override
    public final Vector3f2 getLocation() {
        // Returns the stored vector itself, not a copy.
        return location;
    }

    @Override
    public final float getRadius() {
        return radius;
    }

    @Override
    public final Vector3f2 getAttenuation() {
        return attenuation;
    }

    @Override
    public final Vector3f2 getDirection() {
        return direction;
    }

    /**
     * Keeps the caller's vector by reference, so later edits to that vector reach this light.
     */
    @Override
    public final void setLocation(Vector3f2 location) {
        this.location = location;
    }

    @Override
    public final void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public final void setAttenuation(Vector3f2 attenuation) {
        this.attenuation = attenuation;
    }

    @Override
    public final void setDirection(Vector3f2 direction) {
        this.direction = direction;
    }

    /**
     * Stores the color that getColor2 returns.
     */
    @Override
    public final void setColor(Vector3f2 color) {
        color2 = color;
    }

    @Override
    public final Vector3f2 getColor2() {
        return color2;
    }

    /**
     * Stores the value that getIntensity returns.
     */
    @Override
    public final void setIntensity2(float intensity) {
        intensity2 = intensity;
    }

    @Override
    public final float getIntensity() {
        return intensity2;
    }
}
