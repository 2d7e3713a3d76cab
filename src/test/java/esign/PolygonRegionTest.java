/*
 * Checks PolygonRegion boolean operations and point tests, using areas computed with the shoelace
 * formula over the region's loops.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PolygonRegionTest
{
    private static double area(PolygonRegion r)
    {
        double sum = 0;
        // Signed loop areas are added before abs, so a hole counts negative only if toArrays gives
        // it the winding opposite to its outline.
        for (double[][] loop : r.toArrays())
        {
            double a = 0;
            for (int i = 0; i < loop.length; i++)
            {
                double[] p = loop[i], q = loop[(i + 1) % loop.length];
                a += p[0] * q[1] - q[0] * p[1];
            }
            sum += a / 2;
        }
        return Math.abs(sum);
    }

    @Test
    void booleanOperationsOfOverlappingRectangles()
    {
        PolygonRegion a = PolygonRegion.fromRect(0, 0, 2, 2);
        PolygonRegion b = PolygonRegion.fromRect(1, 1, 2, 2);
        // Two 2 by 2 squares overlap in a 1 by 1 square: 7 is their union, 1 their overlap, and 3
        // the first minus the second.
        assertEquals(7.0, area(PolygonRegion.combine(a, b, 0)), 1e-9);
        assertEquals(1.0, area(PolygonRegion.combine(a, b, 1)), 1e-9);
        assertEquals(3.0, area(PolygonRegion.combine(a, b, 2)), 1e-9);
    }

    @Test
    void pointInRegionWithHole()
    {
        PolygonRegion r = PolygonRegion.fromPolygons(new double[][][] {
            {{0, 0}, {10, 0}, {10, 10}, {0, 10}},
            {{3, 3}, {7, 3}, {7, 7}, {3, 7}}});
        // contains takes fixed-point coordinates, so each one goes through toFixed; (5, 5) lies in
        // the hole and (12, 5) lies outside.
        assertTrue(r.contains(PolygonRegion.toFixed(1), PolygonRegion.toFixed(1)));
        assertFalse(r.contains(PolygonRegion.toFixed(5), PolygonRegion.toFixed(5)));
        assertFalse(r.contains(PolygonRegion.toFixed(12), PolygonRegion.toFixed(5)));
        // 100 for the outline minus 16 for the hole.
        assertEquals(84.0, area(r), 1e-9);
    }
}
