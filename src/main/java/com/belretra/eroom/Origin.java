/*
 * Holds the room's movable origin as a 2D position and exposes its coordinates as unit values
 * through the `LengthUnits` converter. Both setters convert to internal doubles and go through
 * `move`, which re-applies the room grid and refreshes representations. The origin is hidden while
 * selected.
 */
package com.belretra.eroom;

import com.belretra.unit.UnitValue;

import esign.Vector2d;
import esign.LengthUnits;

import java.math.BigDecimal;

/**
 * Represents the origin point of the room, which can be moved.
 */
public class Origin extends RoomObject {
    /** position */
    public Vector2d position = new Vector2d(0.0, 0.0);

    /**
     * This is a 2x1 column buffer reused by `getPoint`; every call returns the same array and
     * overwrites it, so callers must copy it if they keep it.
     */
    private double[][] pointBuffer = new double[2][1];

    /**
     * These are reused result holders: `getX` and `getY` refill and return the same instances on
     * each call.
     */
    public UnitValue xValue = new UnitValue(LengthUnits.getUnitSystem());
    public UnitValue yValue = new UnitValue(LengthUnits.getUnitSystem());

    public Origin() {
       ParameterGroup pg = new ParameterGroup("ParameterGroup");
       pg.setPrefix("Origin.param.");
       pg.setControllType(2);
       parameters.add(pg);
       pg.add(new Parameter("X"));
       pg.add(new Parameter("Y"));
    }

    public String getXMLTagName() {
        return "Origin";
    }

    /**
     * Selection hides the origin; deselection shows it again.
     */
    public void captureRepresentations(boolean selected) {
        if (selected) {
            setVisible(false);
        } else {
           setVisible(true);
        }
    }

    public double[][] getPoint() {
        this.pointBuffer[0][0] = this.position.x;
        this.pointBuffer[1][0] = this.position.y;
        return pointBuffer;
    }
    
    /**
     * Moves the item.
     */
    public void move(double x, double y) {
       this.position.x = x;
       this.position.y = y;
       // The room's current grid settings are passed back unchanged to refresh the grid after the
       // move; this requires the origin to belong to a room.
       room.setGrid(room.gridVisible, room.gridSnap, room.gridSpacing);
       updateRepresentations();
    }

    public UnitValue getX() {
       // `new BigDecimal(double)` takes the exact binary value of the coordinate before converting
       // it to the display unit.
       LengthUnits.getConverter().toUnitValue(new BigDecimal(position.x), xValue);
       return xValue;
    }

    public void setX(UnitValue xp) {
       double x = LengthUnits.getConverter().fromUnitValue(xp).doubleValue();
       // Only x changes; the current y is passed through so `move` still runs the grid and
       // representation refresh.
       move(x, position.y);
    }
    
    public UnitValue getY() {
       LengthUnits.getConverter().toUnitValue(new BigDecimal(position.y), yValue);
       return yValue;
    }
    
    public void setY(UnitValue yp) {
       double y = LengthUnits.getConverter().fromUnitValue(yp).doubleValue();
       move(position.x, y);
    }
}
