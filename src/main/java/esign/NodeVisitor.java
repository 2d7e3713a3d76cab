package esign;

import java.awt.geom.Path2D;
import java.util.ArrayList;

/**
 * Light raster of a horizontal floor polygon (grid), or a face that casts shadows on it (patch).
 */
public class NodeVisitor {

    /** maps world points to grid points (column, row, height) */
    public Matrix4 projection;
    /** world size of a grid cell */
    public float gridSize;
    public int rowCount;
    public int columnCount;
    /** light intensity of each cell, 0 to 1 */
    public float[][] intensities;
    /** plane of the polygon: normal x, y, z and distance */
    public float[] normals;
    public float[][] vertices;
    private LightSource2[] lights = new LightSource2[0];
    private float minX, minZ;

    /** A grid of w x h cells over the polygon. */
    public NodeVisitor(float[][] vertices, float[] normal, int w, int h) {
        this.vertices = vertices;
        normals = normal;
        columnCount = w;
        rowCount = h;
        intensities = new float[h][w];
        float maxX = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        minX = Float.MAX_VALUE;
        minZ = Float.MAX_VALUE;
        for (int i = 0; i < vertices.length; i++) {
            minX = Math.min(minX, vertices[i][0]);
            maxX = Math.max(maxX, vertices[i][0]);
            minZ = Math.min(minZ, vertices[i][2]);
            maxZ = Math.max(maxZ, vertices[i][2]);
        }
        gridSize = Math.max((maxX - minX) / w, (maxZ - minZ) / h);
        if (gridSize <= 0)
            gridSize = 1;
        projection = Matrix4.identity();
        projection.setElement(0, 0, 1 / gridSize);
        projection.setElement(0, 3, -minX / gridSize);
        projection.setElement(1, 1, 0);
        projection.setElement(1, 2, 1 / gridSize);
        projection.setElement(1, 3, -minZ / gridSize);
        projection.setElement(2, 1, 1);
        projection.setElement(2, 2, 0);
    }

    /** A face (patch) of a mesh over the grid. */
    public NodeVisitor(float[][] faceVertices, int index, NodeVisitor grid, LightSource2[] lights, float opacity) {
        vertices = faceVertices;
        normals = computeNormal(faceVertices);
        if (lights != null)
            this.lights = lights;
    }

    public void addOverlays(LightSource2[] lights) {
        this.lights = lights;
    }

    /** Computes the intensities of the cells from the lights. */
    public void rasterize() {
        float[] n = normals != null ? normals : new float[] {0, 1, 0, 0};
        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < columnCount; c++) {
                float x = minX + (c + 0.5f) * gridSize, z = minZ + (r + 0.5f) * gridSize;
                float y = n[1] != 0 ? -(n[0] * x + n[2] * z + (n.length > 3 ? n[3] : 0)) / n[1] : 0;
                float sum = 0;
                for (int i = 0; i < lights.length; i++)
                    if (lights[i].isOn())
                        sum += Math.min(lights[i].getMaxIntensity() > 0 ? lights[i].getMaxIntensity() : 1,
                                light(lights[i], x, y, z, n));
                intensities[r][c] = Math.min(1, sum);
            }
    }

    private static float light(LightSource2 l, float x, float y, float z, float[] n) {
        if (l instanceof PointLightNode) {
            PointLightNode p = (PointLightNode) l;
            Vector3f2 d = p.getLocation().subtract(new Vector3f2(x, y, z));
            float dist = d.length();
            if (dist > p.getRadius() || dist == 0)
                return 0;
            Vector3f2 a = p.getAttenuation();
            float att = a.x + a.y * dist + a.z * dist * dist;
            float cos = (n[0] * d.x + n[1] * d.y + n[2] * d.z) / dist;
            return cos <= 0 ? 0 : l.getMinIntensity() * cos / Math.max(1, att);
        }
        if (l instanceof LightNode) {
            Vector3f2 d = ((LightNode) l).getDirection();
            float cos = -(n[0] * d.x + n[1] * d.y + n[2] * d.z) / Math.max(1e-6f, d.length());
            return Math.max(0, l.getMinIntensity() * cos);
        }
        return 0;
    }

    /** @return the plane (normal x, y, z, distance) of the polygon, or null if it has no area */
    public static float[] computeNormal(float[][] v) {
        float x = 0, y = 0, z = 0;
        for (int i = 0; i < v.length; i++) {
            float[] a = v[i], b = v[(i + 1) % v.length];
            x += (a[1] - b[1]) * (a[2] + b[2]);
            y += (a[2] - b[2]) * (a[0] + b[0]);
            z += (a[0] - b[0]) * (a[1] + b[1]);
        }
        float l = (float) Math.sqrt(x * x + y * y + z * z);
        if (l == 0)
            return null;
        x /= l;
        y /= l;
        z /= l;
        return new float[] {x, y, z, -(x * v[0][0] + y * v[0][1] + z * v[0][2])};
    }

    /** Keeps the direction of the light in the coordinates of the matrix. */
    public static void applyFalloff(Matrix4 m, LightNode light) {
        Vector3f2 d = new Vector3f2(light.getDirection().toFloatArray());
        m.rotateInPlace(d);
        light.setCachedDirection(d);
    }

    /** Point lights are computed per cell in rasterize: nothing to prepare. */
    public static void applyFalloff(Matrix4 m, LightSource2 light, float falloff) {
    }

    /** @return the cells (row, column) of the grid in the shadow this patch casts from the point light, or null */
    public int[][] computeGrid(NodeVisitor grid, LightSource2 light) {
        if (!(light instanceof PointLightNode) || grid.normals == null)
            return null;
        Vector3f2 l = ((PointLightNode) light).getLocation();
        float[] n = grid.normals;
        Path2D.Float shadow = new Path2D.Float();
        for (int i = 0; i < vertices.length; i++) {
            float[] v = vertices[i];
            float dl = n[0] * l.x + n[1] * l.y + n[2] * l.z + n[3], dv = n[0] * v[0] + n[1] * v[1] + n[2] * v[2] + n[3];
            if (dl - dv <= 0)
                return null;
            float t = dl / (dl - dv);
            float[] p = grid.projection.transformPoints(new float[] {l.x + t * (v[0] - l.x), l.y + t * (v[1] - l.y),
                    l.z + t * (v[2] - l.z)});
            if (i == 0)
                shadow.moveTo(p[0], p[1]);
            else
                shadow.lineTo(p[0], p[1]);
        }
        ArrayList cells = new ArrayList();
        for (int r = 0; r < grid.rowCount; r++)
            for (int c = 0; c < grid.columnCount; c++)
                if (shadow.contains(c + 0.5, r + 0.5))
                    cells.add(new int[] {r, c});
        return (int[][]) cells.toArray(new int[cells.size()][]);
    }

    /** Takes the number of shadow samples of the light; the raster takes one sample per cell. */
    public void setSample(LightSource2 light, int samples) {
    }
}
