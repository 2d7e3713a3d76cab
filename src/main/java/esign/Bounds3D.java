package esign;

/**
 * An axis-aligned box: corner x, y, z and extents width (x), height (y), depth (z).
 */
public final class Bounds3D {
    public double x, y, z, width, height, depth;

    public Bounds3D() {
    }

    public Bounds3D(double x, double y, double z, double width, double height, double depth) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    /** Tests whether the given box overlaps or touches this one. */
    public boolean intersects(double x, double y, double z, double width, double height, double depth) {
        return x <= this.x + this.width && this.x <= x + width
            && y <= this.y + this.height && this.y <= y + height
            && z <= this.z + this.depth && this.z <= z + depth;
    }

    /** Returns the smallest box enclosing this one and b. */
    public Bounds3D union(Bounds3D b) {
        double minX = Math.min(x, b.x), minY = Math.min(y, b.y), minZ = Math.min(z, b.z);
        return new Bounds3D(minX, minY, minZ, Math.max(x + width, b.x + b.width) - minX,
                            Math.max(y + height, b.y + b.height) - minY, Math.max(z + depth, b.z + b.depth) - minZ);
    }
}
