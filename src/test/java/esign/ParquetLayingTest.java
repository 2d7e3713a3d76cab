/*
 * Lays parquet patterns into a 3 m by 2 m room through ParquetModel and checks the areas and waste
 * it reports, with and without a frieze, and how LayingSummary adds counts. getInstallError is
 * called before any area is read, and laidArea sums the pieces the model placed.
 */
package esign;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class ParquetLayingTest {
    static ParquetModel room(String main, String frieze, double friezeWidth) {
        ItemGroup group = new ItemGroup();
        Settings field = new Settings();
        field.primary = new Appearance2();
        field.primary.setPattern(PatternInstaller.instance.findPattern(main));
        field.primary.setItem(0, PatternConditionTest.bar(1.0, 0.1));
        group.addPrimaryItem(field);
        if (frieze != null) {
            Settings border = new Settings();
            border.primary = new Appearance2();
            border.primary.setPattern(PatternInstaller.instance.findPattern(frieze));
            border.primary.setItem(0, PatternConditionTest.bar(0.5, 0.1));
            group.addSecondaryItem(border);
        }
        ParquetModel model = new ParquetModel();
        // The group has to pass accepts before the model gets its area and borders.
        assertTrue(model.accepts(group));
        // a 3 m x 2 m room, 1 cm expansion joint on every wall
        model.area = PolygonRegion.fromPolygon(new double[][] {{0, 0}, {3, 0}, {3, 2}, {0, 2}});
        model.borders = new double[] {0.01, 0.01, 0.01, 0.01};
        model.setFriezeWidth(friezeWidth);
        return model;
    }

    static double laidArea(ParquetModel model) {
        double covered = 0;
        // patternRegions holds one Vector per group of laid pieces, and each piece adds its own
        // area.
        for (Object group : model.patternRegions)
            for (Object bar : (Vector) group)
                covered += ((PatternRegion) bar).getArea();
        return covered;
    }

    @Test
    void regionLaidInBarBondIsCoveredAndGivesWaste() {
        ParquetModel model = room("regular_1_2", null, 0);
        assertEquals(0, model.getInstallError());
        // Each wall gives up its 0.01 joint: 3 − 0.02 = 2.98 and 2 − 0.02 = 1.98.
        double area = 2.98 * 1.98;
        assertEquals(area, model.parquetArea, 1e-6);
        assertEquals(area, laidArea(model), 0.01);
        double installed = 0;
        for (InstallStats stats : (List<InstallStats>) model.getInstalledItems())
            installed += stats.getTotalA() + stats.getTotalB();
        // Installed material over the laid area, minus one, is the waste share; for example 6.5
        // installed on 5.9 gives about 0.10.
        double waste = installed / area - 1.0;
        assertTrue(waste >= 0 && waste < 0.5, "waste " + waste);
    }

    @Test
    void summariesAddedUpLeaveTheirSourcesAlone() {
        LayingSummary first = new LayingSummary(), second = new LayingSummary(), total = new LayingSummary();
        first.pieceCounts = new int[] {1, 2, 3, 4};
        first.wasteAmounts = new double[4];
        second.pieceCounts = new int[] {10, 10, 10, 10};
        second.wasteAmounts = new double[4];
        total.add(first);
        total.add(second);
        // Adding must leave the added summary alone: first keeps 1, 2, 3, 4 while total gets 1 +
        // 10 up to 4 + 10.
        assertArrayEquals(new int[] {1, 2, 3, 4}, first.pieceCounts);
        assertArrayEquals(new int[] {11, 12, 13, 14}, total.pieceCounts);
    }

    @Test
    void friezeIsLaidAroundTheField() {
        ParquetModel model = room("regular_1_2", "regular_1_1", 0.1);
        model.getInstallError();
        // A 0.1 frieze on both ends takes 0.2 from each side: 2.98 − 0.2 = 2.78 and 1.98 − 0.2 =
        // 1.78, and the frieze is the ring between.
        assertEquals(2.78 * 1.78, model.getMainArea(), 1e-6);
        assertEquals(2.98 * 1.98 - 2.78 * 1.78, model.getFriezeArea(), 1e-6);
        assertEquals(2.98 * 1.98, laidArea(model), 0.02);
    }
}
