/*
 * Builds a niche wall component whose width, back and front niche depths and niche height start
 * from fixed defaults that application properties can override. It exposes five editable
 * parameters in one group. When resizing, niche heights taller than the wall are rejected, and
 * `frontShape.y` is kept equal to the niche height before the superclass applies the new sizes.
 */
package com.belretra.eroom;

import com.belretra.eroom.undoable.ReshapeWallComponentUndoableEdit;
import com.belretra.util.ApplicationConfig;

import java.awt.Color;

/**
 * Class Niche is a WallComponent with a front and a back niche depth
 * and a niche height.
 */
public class Niche extends WallComponent {
    public Niche() {
       // The width constructor runs first with 1.0, so the "Niche.width" property, when present,
       // replaces the width afterwards; a malformed value throws NumberFormatException out of this
       // constructor.
       this(1.0);
       String pw = ApplicationConfig.getProperty("Niche.width");
       if (pw != null) {
          frontShape.width = Double.valueOf(pw).doubleValue();
       }
    }

    public Niche(double width) {
        super(width, 0.0, Color.darkGray);
        nicheDepths[0] = 0.05; // depth of the back niche
        nicheDepths[1] = 0.05; // depth of the front niche
        nicheHeightInternal = 0.6; // niche height

        // Each property overrides its default only when present; any value that is not a valid
        // double throws NumberFormatException.
        String nd = ApplicationConfig.getProperty("Niche.frontNiche");
        if (nd != null) {
            this.nicheDepths[1] = Double.valueOf(nd).doubleValue();
        }
        nd = ApplicationConfig.getProperty("Niche.backNiche");
        if (nd != null) {
            this.nicheDepths[0] = Double.valueOf(nd).doubleValue();
        }
        nd = ApplicationConfig.getProperty("Niche.nicheHeight");
        if (nd != null) {
            this.nicheHeightInternal = Double.valueOf(nd).doubleValue();
        }
        // This is assigned after the property overrides, so the shape's y always starts equal to
        // the configured niche height.
        frontShape.y = nicheHeightInternal;

        ParameterGroup pg = new ParameterGroup("ParameterGroup");
        pg.setPrefix("Niche.param.");
        pg.setControllType(2);
        parameters.add(pg);
        pg.add(new Parameter("PositionX"));
        // Of the five parameters, only Width names an undoable edit class.
        pg.add(new Parameter("Width", ReshapeWallComponentUndoableEdit.class));
        pg.add(new Parameter("FrontNiche"));
        pg.add(new Parameter("BackNiche"));
        pg.add(new Parameter("NicheHeight"));
    }

    /**
     * @see RoomObject#getXMLTagName()
     */
    public String getXMLTagName() {
        return "Niche";
    }

    /**
     * @see WallComponent#resizeNiches(double, double, double)
     */
    public void resizeNiches(double backNiche, double frontNiche, double nicheHeight) {
        // A height above the wall's internal height is ignored entirely, so the depths stay
        // unchanged too; e.g. wall height 2.5 with nicheHeight 3.0 returns at once. A component
        // not yet attached to a wall would fail here.
        if (nicheHeight > this.wall.getHeightInternal()) {
            return;
        }
        // This is set before delegating, so the shape stays in step with the accepted niche
        // height.
        this.frontShape.y = (nicheHeight);
        super.resizeNiches(backNiche, frontNiche, nicheHeight);
    }
}
