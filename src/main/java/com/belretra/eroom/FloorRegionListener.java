/*
 * Callback contract: one method reports an indexed point moving from start to current coordinates,
 * the other an old and new vector pair.
 */
package com.belretra.eroom;

import esign.Vector2d;

public interface FloorRegionListener {
    void pointMoved(int point, double startX, double startY, double x, double y);
    void floorSnappingChanging(Vector2d oldPoint, Vector2d newPoint);
}
