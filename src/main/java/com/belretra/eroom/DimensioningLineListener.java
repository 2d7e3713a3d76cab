/*
 * Callbacks reporting a line point's move, with new and old coordinates, or its link to another
 * object's point.
 */
package com.belretra.eroom;

public interface DimensioningLineListener {
    void pointMoved(int pointIndex, double x, double y, double oldX, double oldY);

    void disconnected(RoomObject target, int targetPointIndex, int pointIndex);

    void connected(RoomObject target, int targetPointIndex, int pointIndex);
}
