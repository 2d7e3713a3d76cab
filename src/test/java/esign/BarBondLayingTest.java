/*
 * Lays a 3 m x 2 m rectangle with a bar bond pattern and checks the generated pieces. They must
 * stay inside the room and cover its 6 m², and InstallStats must count each piece once. The
 * installed total may exceed the room area by less than half.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.List;
import org.junit.jupiter.api.Test;

class BarBondLayingTest {
    @Test
    void rectangleLaidWithBarsGivesCoverAndWaste() {
        // a 3 m x 2 m room laid with 1 m x 0.1 m bars, "Stabverband 1:2"
        BarBondPattern layer = new BarBondPattern(1, 0, null, PatternConditionTest.bar(1.0, 0.1));
        layer.addBar(1.0, 0.1, null, new String[] {"oak"}, "Stab", Color.ORANGE);
        layer.setBarData(null, new String[] {"oak"}, null, -1, -1, -1, -1, "Rest", Color.GRAY);
        // Corners (0, 0) to (3, 2) give the 6 m² region checked next.
        layer.setRegion(PolygonRegion.fromPolygon(new double[][] {{0, 0}, {3, 0}, {3, 2}, {0, 2}}));
        assertEquals(6.0, BarLayout.areaOf(layer.region), 1e-6);
        // createGroup fills drawables with the laid pieces.
        layer.createGroup(null);

        List bars = layer.drawables;
        assertFalse(bars.isEmpty());
        double covered = 0;
        InstallStats stats = null;
        for (Object o : bars) {
            PatternRegion bar = (PatternRegion) o;
            covered += bar.getArea();
            // polygon[0] holds the x values and polygon[1] the y values; each vertex must lie in
            // the room within 1e-3.
            for (int i = 0; i < bar.polygon[0].length; i++) {
                assertTrue(bar.polygon[0][i] > -1e-3 && bar.polygon[0][i] < 3 + 1e-3);
                assertTrue(bar.polygon[1][i] > -1e-3 && bar.polygon[1][i] < 2 + 1e-3);
            }
            // The first piece seeds the stats and each later one is added to them.
            if (stats == null)
                stats = new InstallStats(bar);
            else
                stats.accumulate(bar);
        }
        // The pieces' own areas must sum to the room's 6 m² within 0.01.
        assertEquals(6.0, covered, 0.01);
        // every piece, cut or whole, uses a whole bar: installed area >= room area, the rest is waste
        double installed = stats.getTotalA() + stats.getTotalB();
        // Counts A and B together must include every piece.
        assertEquals(bars.size(), stats.getCountA() + stats.getCountB());
        // For example, 7.2 m² installed gives 7.2 / 6 - 1 = 0.2 waste.
        double waste = installed / 6.0 - 1.0;
        assertTrue(waste >= 0 && waste < 0.5, "waste " + waste);
    }
}
