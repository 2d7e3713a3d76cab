package esign;

/**
 * Functions for connections geometry.
 * 
 */
public abstract class GeometryUtil implements Handler2 {
 
  private static final Position sourceScratch = new Position();

  private static final Position targetScratch = new Position();

  public static Position targetPoint(Tool3 connection) {
    return targetScratch.setFrom(connection.getEndPoint().toPoint());
  }

  public static Position sourcePoint(Tool3 connection) {
    return sourceScratch.setFrom(connection.getStartPoint().toPoint());
  }

  @Override
public final void connectionAdded(Tool3 connection) {
  }

  @Override
public final void connectionRemoved(Tool3 connection) {
  }
}
