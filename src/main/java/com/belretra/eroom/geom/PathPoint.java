package com.belretra.eroom.geom;

import static java.awt.geom.PathIterator.SEG_MOVETO;

import esign.Vector2d;

/**
 * A cursor on the points of a Path (point i starts edge i): moves through the whole path, or around the
 * subpath it is on.
 */
public final class PathPoint
{
   private Path path;
   private int position;

   public PathPoint()
   {
   }

   public PathPoint(Path path)
   {
      set(path);
   }

   public void set(Path path)
   {
      this.path = path;
      this.position = 0;
   }

   public void set(PathPoint point)
   {
      this.path = point.path;
      this.position = point.position;
   }

   public void goTo(int position)
   {
      this.position = position;
   }

   public int getPosition()
   {
      return position;
   }

   public Vector2d getPoint()
   {
      return path.points[position];
   }

   /** Moves to the next point of the path; false at its last point. */
   public boolean next()
   {
      if (position + 1 >= path.pointCount)
         return false;
      position++;
      return true;
   }

   /** Moves to the next point, from the last point of the subpath back to its first. */
   public void nextInSubpath()
   {
      int[] range = subpath();
      position = position + 1 < range[1] ? position + 1 : range[0];
   }

   public void previousInSubpath()
   {
      int[] range = subpath();
      position = position > range[0] ? position - 1 : range[1] - 1;
   }

   // first point and end of the subpath holding the position
   private int[] subpath()
   {
      int start = 0, point = 0;
      for (int t = 0; t < path.typeCount; t++) {
         if (path.types[t] == SEG_MOVETO) {
            if (point > position)
               return new int[] { start, point };
            start = point;
         }
         point += path.coordCount(path.types[t]);
      }
      return new int[] { start, path.pointCount };
   }
}
