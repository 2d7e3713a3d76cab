/*
 * Lays one bar type over a 3 m by 2 m floor region and checks that every rendered bar corner stays
 * inside the region and that the bars together cover its 6 m² area.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InteractiveImageGeneratorTest {
    @Test
    void parquetIsLaidIntoThePhotoRegion() {
        InteractiveImageGenerator generator = new InteractiveImageGenerator();
        ItemFlags bar = new ItemFlags("oak");
        bar.length = 1.0;
        bar.width = 0.1;
        bar.paths = new String[] {"oak.jpg"};
        generator.segmentStack.getPrimaryItem(0).primary.setItem(0, bar);
        double[][] floor = {{0, 0}, {3, 0}, {3, 2}, {0, 2}};
        generator.setReferenceSource(PolygonRegion.fromPolygon(floor));

        assertEquals(0, generator.computeRenderCount());
        TextureData result = generator.renderResults[0];
        assertTrue(result.points.length > 20, "bars laid: " + result.points.length);
        assertEquals(result.points.length, result.barTextureIndex.length);
        assertEquals(4, result.values[0].length, "the region outline goes to the renderer");
        double covered = 0;
        for (float[] p : result.points) {
            // Each bar is a polygon of five floats per corner with x and y first; the shoelace sum
            // over its corners adds twice its signed area.
            int n = p.length / 5;
            for (int k = 0; k < n; k++) {
                assertTrue(p[k * 5] > -1e-3 && p[k * 5] < 3.001 && p[k * 5 + 1] > -1e-3 && p[k * 5 + 1] < 2.001);
                covered += p[k * 5] * p[(k + 1) % n * 5 + 1] - p[(k + 1) % n * 5] * p[k * 5 + 1];
            }
        }
        // All bars together must cover 3 × 2 = 6 within 0.01.
        assertEquals(6.0, Math.abs(covered) / 2, 0.01);
    }
}
