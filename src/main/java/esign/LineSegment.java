/*
 * Holds a 2D line as two points plus a slope, with steep lines folded into the vertical marker.
 * ptLineDistSq serves both distance methods. solveIntersection gives the parameter pair that
 * intersectLines, intersectRay, intersectionParam and intersectSegments filter with different
 * range checks.
 */
package esign;

public final class LineSegment {
  public double slope;
  public Vector2d p1;
  public Vector2d p2;

  // a slope of 1.0000000200408773E21 marks a vertical line
  private LineSegment(double m, Vector2d p) {
    this.slope = m;
    this.p1 = p;
    // The second point lies one x unit along the slope, or 10 units up for a vertical line.
    this.p2 = m == 1.0000000200408773E21 ? new Vector2d(this.p1.x, this.p1.y + 10.0) : new Vector2d(this.p1.x + 1.0, this.p1.y + m);
  }
  public LineSegment(Vector2d p, Vector2d p2) {
    this.p1 = p;
    this.p2 = p2;
    this.slope = 1.0000000200408773E21;
    if (p.x != p2.x) this.slope = (p2.y - p.y) / (p2.x - p.x);
    // Slopes steeper than 100000 are treated as vertical as well.
    if (Math.abs(this.slope) > 100000.0) this.slope = 1.0000000200408773E21;
  }
  @Override
  public final String toString() {
    return new String("m: " + this.slope + "    p1: " + this.p1 + "     p2: " + this.p2);
  }

  public final double distanceTo(Vector2d p) {
    double d = ptLineDistSq(this.p1.x, this.p1.y, this.p2.x, this.p2.y, p.x, p.y);
    return Math.sqrt(d);
  }
  public final double distanceToSegment(Vector2d p) {
    double lx = this.p2.x - this.p1.x;
    double ly = this.p2.y - this.p1.y;
    double length = lx * lx + ly * ly;
    // Returns -1 for a zero-length line or for a point that projects before p1. Beyond p2, the
    // distance is still taken to the infinite line.
    if (length == 0.0) return -1.0;
    double r = -((this.p1.x - p.x) * lx + (this.p1.y - p.y) * ly) / length;
    if (r < 0.0) return -1.0;
    double d = ptLineDistSq(this.p1.x, this.p1.y, this.p2.x, this.p2.y, p.x, p.y);
    // Rounding can make the squared distance slightly negative, so zero is returned.
    if (d < 0.0) return 0.0;
    return Math.sqrt(d);
  }
  public final double parameterOf(Vector2d p) {
    double lx = this.p2.x - this.p1.x;
    double ly = this.p2.y - this.p1.y;
    double length = lx * lx + ly * ly;
    if (length == 0.0) return -1.0;
    // r is 0 at p1 and 1 at p2. For example, p1 (0,0), p2 (10,0) and p (5,3) give r = 0.5.
    double r = -((this.p1.x - p.x) * lx + (this.p1.y - p.y) * ly) / length;
    return r;
  }

  private static double ptLineDistSq(double x1, double y1, double x2, double y2, double px, double py) {
    double dx = x2 - x1;
    double dy = y2 - y1;
    double vx = px - x1;
    double vy = py - y1;
    double dot = vx * dx + vy * dy;
    // Squared distance is |v|² minus (v·d)²/|d|². With the same points, 34 - 2500/100 = 9, so the
    // distance is 3.
    return vx * vx + vy * vy - dot * dot / (dx * dx + dy * dy);
  }
  public static Vector2d intersectLines(LineSegment line1, LineSegment line2) {
    double lx = line1.p2.x - line1.p1.x;
    double ly = line1.p2.y - line1.p1.y;
    Vector2d b = solveIntersection(line1, line2);
    if (b == null) return null;
    // b.y is the parameter along line1, so the point is built on line1.
    return new Vector2d(line1.p1.x + b.y * lx, line1.p1.y + b.y * ly);
  }
  public static Vector2d intersectRay(LineSegment line1, LineSegment line2) {
    double lx = line1.p2.x - line1.p1.x;
    double ly = line1.p2.y - line1.p1.y;
    Vector2d b = solveIntersection(line1, line2);
    // The point must lie within line1 (0 to 1) and on line2 at or after its p1.
    if (
      b == null 
      || b.x < 0.0 || b.y < 0.0 || b.y > 1.0
    ) return null;
    return new Vector2d(line1.p1.x + b.y * lx, line1.p1.y + b.y * ly);
  }
  public static double intersectionParam(LineSegment line1, LineSegment line2) {
    Vector2d b = solveIntersection(line1, line2);
    if (
      b == null 
      || b.x < 0.0 || b.y < 0.0  || b.y > 1.0
    ) return -1.0;
    return b.x;
  }
  public static Vector2d intersectSegments(LineSegment line1, LineSegment line2) {
    double lx = line1.p2.x - line1.p1.x;
    double ly = line1.p2.y - line1.p1.y;
    Vector2d b = solveIntersection(line1, line2);
    if (
      b == null 
      || b.x < 0.0 || b.x > 1.0 
      || b.y < 0.0 || b.y > 1.0
    ) return null;
    return new Vector2d(line1.p1.x + b.y * lx, line1.p1.y + b.y * ly);
  }
  public static Vector2d solveIntersection(LineSegment a, LineSegment b) {
    double A1 = a.p2.x - a.p1.x;
    double B1 = a.p2.y - a.p1.y;
    double A2 = b.p2.x - b.p1.x;
    double B2 = b.p2.y - b.p1.y;
    double C1 = a.p1.x - b.p1.x;
    double C2 = a.p1.y - b.p1.y;
    double det = B2 * A1 - A2 * B1;
    // Parallel or degenerate lines have no single crossing, so null is returned.
    if (det == 0.0) return null;
    // alpha is the parameter along b and beta the parameter along a. For example, a (0,0)-(2,0)
    // and b (1,-1)-(1,1) give det 4 and both parameters 0.5, which is the point (1,0).
    double alpha = (-B1 * C1 + A1 * C2) / det;
    double beta = (-B2 * C1 + A2 * C2) / det;
    return new Vector2d(alpha, beta);
  }
  public static LineSegment offsetLine(Vector2d p1, Vector2d p2, double offset) {
    double len = Math.sqrt(Math.pow(p2.x - p1.x, 2.0) + Math.pow(p2.y - p1.y, 2.0));
    double nx = -(p2.x - p1.x) / len;
    double shiftX = -offset * (-(p2.y - p1.y) / len);
    // p1 moves by offset along (dy, -dx)/len. For example, (0,0)-(10,0) with offset 2 starts at
    // (0,-2) with slope 0.
    Vector2d shifted = new Vector2d(p1.x + shiftX, p1.y + offset * nx);
    double m = 1.0000000200408773E21;
    if (p1.x != p2.x) m = (p2.y - p1.y) / (p2.x - p1.x);
    if (Math.abs(m) > 100000.0) m = 1.0000000200408773E21;
    return new LineSegment(m, shifted);
  }
}
