package com.belretra.eroom.geom;

import esign.Vector2d;

/**
 * Iterates over the segments of a {@link Path Path} object and allows to
 * remove or replace segments while iterating.
 */
public class PathIterator implements Cloneable
{
   public int typeIndex;
   public int pointIndex;
   public Path path;

   public PathIterator(Path path)
   {
      this.typeIndex = 0;
      this.pointIndex = 0;
      this.path = path;
   }

   public int getWindingRule()
   {
      return this.path.windingRule;
   }

   public boolean isDone()
   {
      if (this.typeIndex >= this.path.typeCount) {
         return true;
      }
      return false;
   }

   public void next()
   {
      if (this.typeIndex >= 0) {
         int type = this.path.types[this.typeIndex++];
         this.pointIndex += coordCounts[type];
      }
      else {
         this.typeIndex = 0;
         this.pointIndex = 0;
      }
   }

   /**
    * Returns the current segment at {@link #typeIndex}. The points of the
    * segment will be filled into the given array. The return value of this
    * method is the type of the segment. This method assumes that the given
    * point buffer is large enough for the number of coordinates that are needed.
    * 
    * @param c
    *           The coordinate buffer.
    * @return The type of the segment
    */
   public int currentSegment(Vector2d[] c)
   {
      int type = this.path.types[this.typeIndex];
      int numCoords = coordCounts[type];
      for (int i = 0; i < numCoords; i++) {
         c[i] = this.path.points[this.pointIndex + i];
      }
      return type;
   }

   /**
    * Returns the location of the ending point. This's useful when two line
    * segments are to be joined together.
    * 
    * @return A vector of the 'to' point, or null for a close segment.
    */
   public Vector2d currentSegmentTo()
   {
      int type = this.path.types[this.typeIndex];
      int numCoords = coordCounts[type];
      if (numCoords > 0) {
         return path.points[this.pointIndex + numCoords - 1];
      }
      else {
         return null;
      }
   }

   /**
    * Removes the segment pointed by the {@link #typeIndex} and
    * {@link #pointIndex} pair from the path and steps back to the previous
    * segment.
    */
   public void removeSegment()
   {
      path.remove(this.typeIndex, this.pointIndex);
      this.typeIndex--;
      if (this.typeIndex >= 0) {
         int type = this.path.types[this.typeIndex];
         this.pointIndex -= coordCounts[type];
      }
   }

   /**
    * Replaces the current point coordinates at the {@link #pointIndex}
    * index. This will allow users to 'move' the segment points while iterating
    * through each point.
    * 
    * @param c
    *           the replacement coordinates at the {@link #pointIndex}
    */
   public void replaceSegmentPoints(Vector2d[] c)
   {
      int type = this.path.types[this.typeIndex];
      int numCoords = coordCounts[type];
      for (int i = 0; i < numCoords; i++) {
         this.path.points[this.pointIndex + i] = c[i];
      }
   }

   // -- Clone --
   public Object clone()
   {
      try {
         return super.clone();
      }
      catch (CloneNotSupportedException e) {
         // this should never happen, since we are cloneable
         throw new InternalError();
      }
   }

   /**
    * Number of points used by each segment type: moveto 1, lineto 1,
    * quadto 2, cubicto 3, close 0.
    */
   public static final int coordCounts[] = {
      1, 1, 2, 3, 0
   };
}
