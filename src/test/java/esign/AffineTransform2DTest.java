/*
 * Checks the order in which concatenated AffineTransform2D instances apply, how they map a point,
 * and the inverse mapping over point arrays.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AffineTransform2DTest
{
    @Test
    void rotationThenTranslationAppliedToPoint()
    {
        AffineTransform2D t = AffineTransform2D.createTranslation(10, 5);
        // (1, 0) rotated by 90 degrees about the origin gives (0, 1), and the translation by (10,
        // 5) then gives (10, 6).
        t.concatenate(AffineTransform2D.getRotateInstance(Math.PI / 2, 0, 0));   // rotate first, then translate
        Vector2d p = new Vector2d(1, 0);
        t.transform(p, p);
        assertEquals(10, p.x, 1e-12);
        assertEquals(6, p.y, 1e-12);

        double[][] points = {{1, 2}, {0, 0}};
        // Row 0 holds x values and row 1 y values; the inverse maps (10, 6) and (10, 7) back to
        // (1, 0) and (2, 0).
        t.createInverse().transformPoints(new double[][] {{10, 10}, {6, 7}}, 0, points, 0, 2);
        assertArrayEquals(new double[] {1, 2}, points[0], 1e-12);
        assertArrayEquals(new double[] {0, 0}, points[1], 1e-12);
    }
}
