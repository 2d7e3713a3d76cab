package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;

/**
 * Bars of one size in a bar bond ("Stabverband" 1:1 to 1:4, 4: 1:24) as a course of a frieze or a row of
 * the English bond: lays them with a {@link BarBondPattern} of the bond's index.
 */
public final class IndexedTile extends BarLayout {
    private int bondIndex;
    private int returnRows;
    private boolean halfStart;
    private boolean alternating;
    /** Shift of the start point. */
    public Vector2d startOffset = new Vector2d(0.0, 0.0);

    public IndexedTile(int bondIndex, int returnRows, X3DBrowser browser, InstallableItem item) {
        super(browser, item);
        this.bondIndex = bondIndex;
        this.returnRows = returnRows;
    }

    public void initBar(double length, double width, BoundaryHolder[] specs, String[] names, String type, Color color) {
        addBar(length, width, specs, names, type, color);
    }

    /** Starts half a bar further on (every other course). */
    public void setHalfStart() {
        halfStart = true;
    }

    /** Rows laid in alternating direction. */
    public void setAlternating(boolean alternating) {
        this.alternating = alternating;
    }

    @Override
    public TransformNode2 createGroup(ProgressMonitor progress) {
        BarBondPattern bond = new BarBondPattern(bondIndex, returnRows, browser, item);
        bond.addBar(barLength[0], barWidth[0], barSets[0], barNames[0], typeNames[0], barColors[0]);
        bond.setBarData(barSets[0], barNames[0], null, -1, -1, -1, -1, typeNames[0], barColors[0]);
        bond.setMode(!alternating);
        bond.setRegion(region);
        if (refSegment >= 0)
            bond.setRefEdge(refPolygon, refSegment);
        bond.angle = angle;
        bond.angleOffset = angleOffset;
        bond.hasCap = hasCap;
        bond.useBordered = useBordered;
        bond.minRemainder = minRemainder;
        bond.roundFlag = roundFlag;
        bond.sketch = sketch;
        bond.remainders = remainders;
        bond.setNudge(nudgeEnabled, nudgeStep);
        if (startPoint != null)
            bond.setStart(new Vector2d(startPoint.x + startOffset.x + (halfStart ? barLength[0] / 2 : 0),
                    startPoint.y + startOffset.y), false);
        TransformNode2 group = bond.createGroup(progress);
        label = bond.label;
        barCounts = bond.barCounts;
        usedLength = bond.usedLength;
        drawables = bond.drawables;
        drawnItems = bond.drawnItems;
        remainders = bond.remainders;
        startPoint = bond.startPoint;
        return group;
    }
}
