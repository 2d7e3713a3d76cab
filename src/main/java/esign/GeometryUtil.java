/*
 * Gives a connection's start and end points in scene coordinates by copying them into one shared
 * static Position per end. The added and removed callbacks of the handler do nothing.
 */
package esign;

/**
 * Functions for connections geometry.
 * 
 */
public abstract class GeometryUtil implements Handler2 {
 
  /**
   * Shared by every sourcePoint call, and each call copies into it anew.
   */
  private static final Position sourceScratch = new Position();

  private static final Position targetScratch = new Position();

  public static Position targetPoint(Connection2 connection) {
    return targetScratch.copyFrom(connection.getEndPoint().getScene());
  }

  public static Position sourcePoint(Connection2 connection) {
    return sourceScratch.copyFrom(connection.getStartPoint().getScene());
  }

  @Override
public final void connectionAdded(Connection2 connection) {
  }

  @Override
public final void connectionRemoved(Connection2 connection) {
  }
}
