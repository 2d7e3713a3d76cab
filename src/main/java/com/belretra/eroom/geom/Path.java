package com.belretra.eroom.geom;

import static java.awt.geom.PathIterator.SEG_CLOSE;
import static java.awt.geom.PathIterator.SEG_CUBICTO;
import static java.awt.geom.PathIterator.SEG_LINETO;
import static java.awt.geom.PathIterator.SEG_MOVETO;
import static java.awt.geom.PathIterator.SEG_QUADTO;
import static java.awt.geom.PathIterator.WIND_EVEN_ODD;
import static java.awt.geom.PathIterator.WIND_NON_ZERO;

import esign.Vector2d;

import java.awt.geom.IllegalPathStateException;

/**
 * A geometric path made of moveto, lineto, quadto, cubicto and close segments
 * whose points are kept as {@link Vector2d} references.
 */
public final class Path implements Cloneable
{
   private static final int INIT_SIZE = 20;
   private static final int EXPAND_MAX = 500;
   /**
    * Only the first typeCount entries of types and the first pointCount entries of points are
    * live. Each segment owns coordCount(type) consecutive points, in segment order.
    */
   public byte[] types;
   public Vector2d[] points;
   public int windingRule;
   public int typeCount;
   public int pointCount;

   /**
    * Constructs a path object with the default winding rule of NON_ZERO.
    */
   public Path()
   {
      this(WIND_NON_ZERO, INIT_SIZE, INIT_SIZE);
   }

   /**
    * Constructs a new path object with the specified winding rule to control
    * operations that require the interior of the path to be defined.
    * 
    * @param rule
    *           the winding rule
    * @see PathIterator
    */
   public Path(int rule)
   {
      this(rule, INIT_SIZE, INIT_SIZE);
   }

   /**
    * Constructs a new path object with the specified winding rule and the
    * specified initial capacities to store path coordinates.
    * <p>
    * Applications should use this constructor if they have an estimate on the
    * maximum number of coordinates that this path needs to store since it
    * avoids reallocation of the storage arrays during insertion of the
    * coordinates.
    * 
    * @param rule
    *           the winding rule
    * @param initialCapacity
    *           the estimate for the number of path segment coordinate pairs
    *           that this path contains
    * @see PathIterator
    */
   public Path(int rule, int initialCapacity)
   {
      this(rule, initialCapacity, initialCapacity);
   }

   private Path(int rule, int initialTypes, int initialPoints)
   {
      // The rule is validated before the arrays are allocated, so a bad rule throws without
      // allocating.
      setWindingRule(rule);
      this.types = new byte[initialTypes];
      this.points = new Vector2d[initialPoints];
   }

   /**
    * Ensures that the arrays used to store the path data can hold
    * newTypeSize more segment type entries and newCoordSize more points.
    * 
    * @param newTypeSize
    *           the number of segment type entries to be added
    * @param newCoordSize
    *           the number of points to be added
    * @param moveToRequired
    *           whether the path must already contain a segment
    * @exception IllegalPathStateException
    *               if moveToRequired is set and the path is empty
    */
   private void ensureCapacity(int newTypeSize, int newCoordSize, boolean moveToRequired)
   {
      // This check runs before any growth, so a rejected call leaves the arrays untouched.
      if (moveToRequired && this.typeCount == 0)
         throw new IllegalPathStateException("missing initial moveto in path definition");
      // Growth adds the current length, capped at EXPAND_MAX, but never less than the amount
      // requested. Example: 20 full slots plus one point give 40 slots, 1000 slots grow to 1500,
      // and a zero initial capacity grows to exactly the requested count.
      int grow = this.points.length;
      if (this.pointCount + newCoordSize > grow) {
         if (grow > EXPAND_MAX) {
            grow = EXPAND_MAX;
         }
         if (grow < newCoordSize) {
            grow = newCoordSize;
         }
         Vector2d[] arr = new Vector2d[this.points.length + grow];
         System.arraycopy(this.points, 0, arr, 0, this.pointCount);
         this.points = arr;
      }
      grow = this.types.length;
      if (this.typeCount + newTypeSize > grow) {
         if (grow > EXPAND_MAX) {
            grow = EXPAND_MAX;
         }
         if (grow < newTypeSize) {
            grow = newTypeSize;
         }
         byte[] arr = new byte[this.types.length + grow];
         System.arraycopy(this.types, 0, arr, 0, this.typeCount);
         this.types = arr;
      }
   }

   /**
    * Adds a point to the path by moving to the specified point.
    * 
    * @param vec
    *           the point to move to
    * @see GeneralPath#moveTo
    */
   public final synchronized void moveTo(Vector2d vec)
   {
      // Consecutive movetos collapse: the last one replaces the pending start point instead of
      // adding a segment.
      if (this.typeCount > 0 && this.types[this.typeCount - 1] == SEG_MOVETO) {
         this.points[this.pointCount - 1] = vec;
      }
      else {
         ensureCapacity(1, 1, false);
         this.types[typeCount++] = SEG_MOVETO;
         this.points[pointCount++] = vec;
      }
   }

   /**
    * Adds a point to the path by drawing a straight line from the current
    * point to the specified point.
    * 
    * @param vec
    *           the end point of the line
    * @exception IllegalPathStateException
    *               if the curPath is empty to begin with (in other words, if
    *               there has not been at least one previous call to
    *               <code>moveTo</code>.
    * @see GeneralPath #lineTo
    */
   public final synchronized void lineTo(Vector2d vec)
   {
      ensureCapacity(1, 1, true);
      this.types[typeCount++] = SEG_LINETO;
      this.points[pointCount++] = vec;
   }

   /**
    * Adds a curved segment, defined by two new points, to the path by drawing a
    * Quadratic curve that intersects both the current point and
    * <code>vec2</code>, using <code>vec1</code> as a quadratic parametric
    * control point.
    * 
    * @param vec1
    *           the quadratic control point
    * @param vec2
    *           the final end point
    * @exception IllegalPathStateException
    *               if the curPath is empty to begin with (in other words, if
    *               there has not been at least one previous call to
    *               <code>moveTo</code>.
    * @see GeneralPath #lineTo
    */
   public final synchronized void quadTo(Vector2d vec1, Vector2d vec2)
   {
      ensureCapacity(1, 2, true);
      this.types[typeCount++] = SEG_QUADTO;
      this.points[pointCount++] = vec1;
      this.points[pointCount++] = vec2;
   }

   /**
    * Adds a curved segment, defined by three new points, to the path by drawing
    * a Bezier curve that intersects both the current point and
    * <code>vec3</code>, using <code>vec1</code> and <code>vec2</code> as
    * Bezier control points.
    * 
    * @param vec1
    *           the first Bezier control point
    * @param vec2
    *           the second Bezier control point
    * @param vec3
    *           the final end point
    * @exception IllegalPathStateException
    *               if the curPath is empty to begin with (in other words, if
    *               there has not been at least one previous call to
    *               <code>moveTo</code>.
    * @see GeneralPath #lineTo
    */
   public final synchronized void curveTo(Vector2d vec1, Vector2d vec2, Vector2d vec3)
   {
      ensureCapacity(1, 3, true);
      this.types[typeCount++] = SEG_CUBICTO;
      this.points[pointCount++] = vec1;
      this.points[pointCount++] = vec2;
      this.points[pointCount++] = vec3;
   }

   /**
    * Closes the current sub-curPath by drawing a straight line back to the
    * coordinates of the last <code>moveTo</code>. If the curPath is already
    * closed then this method has no effect.
    * 
    * @exception IllegalPathStateException
    *               if the curPath is empty to begin with (in other words, if
    *               there has not been at least one previous call to
    *               <code>moveTo</code>.
    */
   public final synchronized void closePath()
   {
      // A second close in a row is a no-op. On an empty path, the capacity check throws.
      if (this.typeCount == 0 || this.types[this.typeCount - 1] != SEG_CLOSE) {
         ensureCapacity(1, 0, true);
         this.types[typeCount++] = SEG_CLOSE;
      }
   }

   /**
    * Copies the iterator's segments onto this path. The connect flag affects only the first
    * segment, because it is cleared after every step. The cds array is reused, and only the
    * Vector2d references it holds are stored.
    */
   public final void append(PathIterator p, boolean connect)
   {
      Vector2d[] cds = new Vector2d[3];
      while (!p.isDone()) {
         switch (p.currentSegment(cds)) {
            case SEG_MOVETO:
               if (!connect || this.typeCount < 1 || this.pointCount < 1) {
                  moveTo(cds[0]);
                  break;
               }
               // With connect set on a non-empty path, the first moveto is dropped when it equals
               // the current end point and the path does not end in a close. Otherwise it falls
               // through and becomes a lineto.
               if (this.types[this.typeCount - 1] != SEG_CLOSE && this.points[this.pointCount - 1]
                  .equals(cds[0]))
                  break;
               // Fall into lineTo case if types[typeCount - 1] not equal
               // CLOSE and point[size-1] != from[0]
            case SEG_LINETO:
               lineTo(cds[0]);
               break;
            case SEG_QUADTO:
               quadTo(cds[0], cds[1]);
               break;
            case SEG_CUBICTO:
               curveTo(cds[0], cds[1], cds[2]);
               break;
            case SEG_CLOSE:
               closePath();
               break;
         }
         p.next();
         connect = false;
      }
   }

   /**
    * Returns the fill style winding rule.
    * 
    * @return an integer representing the current winding rule of this geom.
    * @see GeneralPath#WIND_EVEN_ODD
    * @see GeneralPath#WIND_NON_ZERO
    * @see GeneralPath#setWindingRule
    */
   public final synchronized int getWindingRule()
   {
      return windingRule;
   }

   /**
    * Sets the winding rule for this curPath to the specified value.
    * 
    * @param rule
    *           an integer representing the specified winding rule
    * @exception IllegalArgumentException
    *               if <code>rule</code> is not either
    *               <code>WIND_EVEN_ODD</code> or <code>WIND_NON_ZERO</code>.
    * @see GeneralPath#getWindingRule
    */
   public final void setWindingRule(int rule)
   {
      if (rule != WIND_EVEN_ODD && rule != WIND_NON_ZERO) {
         throw new IllegalArgumentException("winding rule must be "
            + "WIND_EVEN_ODD or " + "WIND_NON_ZERO");
      }
      windingRule = rule;
   }

   /**
    * Returns the point most recently added to the end of the curPath as a
    * {@link Vector2d} object.
    * 
    * @return a <code>Vector2d</code> object containing the ending coordinates of
    *         the curPath or <code>null</code> if there are no points in the
    *         curPath.
    */
   public final synchronized Vector2d getCurrentPoint()
   {
      if (this.typeCount < 1 || this.pointCount < 1) {
         return null;
      }
      int index = this.pointCount;
      if (this.types[typeCount - 1] == SEG_CLOSE) {
         // After a close, the current point is the start of the closed subpath, so step back over
         // each segment's points until its moveto. Example: types M,L,Z,M,L,Z with points a,b,c,d
         // start at index 4. The lineto makes it 3, the moveto stops the walk, and c is returned.
         // Index 0 is never visited; that is enough, because index already sits just past that
         // moveto's point. Close segments subtract nothing.
         loop: for (int i = this.typeCount - 2; i > 0; i--) {
            switch (this.types[i]) {
               case SEG_MOVETO:
                  break loop;
               case SEG_LINETO:
                  index--;
                  break;
               case SEG_QUADTO:
                  index -= 2;
                  break;
               case SEG_CUBICTO:
                  index -= 3;
                  break;
            }
         }
      }
      return this.points[index - 1];
   }

   /**
    * Resets the curPath to empty.
    */
   public final synchronized void reset()
   {
      // Capacity is kept. Old entries past the counts stay in the arrays until overwritten.
      this.pointCount = this.typeCount = 0;
   }

   /**
    * Returns an iteration object that traverses the segments of this curPath.
    * The iterator is not multi-thread safe and it reflects later
    * modifications of this path.
    * 
    * @return a new <code>PathIterator</code> object for this path.
    */
   public final PathIterator getPathIterator()
   {
      return new PathIterator(this);
   }

   /**
    * Returns the number of segments of the path that are not moveto segments.
    * 
    * @return the number of edges
    */
   public final int getEdgeCount()
   {
      int edgeCount = 0;
      int tc = this.typeCount;
      // Close segments count as edges; only movetos are skipped.
      for (int t = 0; t < tc; t++) {
         if (this.types[t] != SEG_MOVETO) {
            edgeCount++;
         }
      }
      return edgeCount;
   }

   /**
    * Replaces every reference to oldCoord by newCoord.
    * 
    * @return the number of replaced points
    */
   public final int replaceCoord(Vector2d oldCoord, Vector2d newCoord)
   {
      int count = 0;
      int cc = this.pointCount;
      for (int p = 0; p < cc; p++) {
         // Matches by identity, not equals, so only slots holding that exact object change; equal
         // but distinct points stay.
         if (this.points[p] == oldCoord) {
            this.points[p] = newCoord;
            count++;
         }
      }
      return count;
   }

   /**
    * Removes segment typeIndex, whose first point must be at pointIndex, and keeps the remaining
    * segments' point counts consistent. The next segment takes over the removed segment's role. A
    * removed moveto makes the next segment a moveto, and anything else makes it a lineto. Points
    * the next segment no longer needs are dropped together with this segment's own points.
    */
   public final void remove(int typeIndex, int pointIndex)
   {
      int type = this.types[typeIndex];
      // note Path: If the typeIndex is the last of the segments, make
      // sure we eliminate both the type and points at the same time
      if (typeIndex == this.typeCount - 1) {
         // With this type what is the number of points? use coordCount
         // to get point count
         int numPoints = coordCount(type);

         // A trailing segment has no successor to rewrite, so this branch can remove even a
         // trailing close, whose coordCount is 0.
         removeTypeRange(typeIndex, typeIndex + 1);
         removePointRange(pointIndex, pointIndex + numPoints);
         return;
      }

      int newNextType = SEG_LINETO;
      int deltaPoints = 0;
      if (type == SEG_CLOSE) {
         // If visible type is a close, we are NOT going to remove this
         throw new RuntimeException("Path: don't know how to delete a closed segment");
      }
      else if ((type == SEG_MOVETO)) {
         newNextType = SEG_MOVETO;
      }
      // note Path: Careful when the next type reaches the CLOSE point
      // (this is because there maybe a section structure with a last
      // visible type)
      if (this.types[typeIndex + 1] != SEG_CLOSE) {
         // Example: removing a lineto whose point is at k, followed by a cubicto, turns that
         // cubicto into a lineto. deltaPoints is 3 - 1 = 2, so points k to k+2 are removed and the
         // cubic's end point becomes the new line's end.
         int oldNextType = this.types[typeIndex + 1];
         this.types[typeIndex + 1] = (byte) newNextType;
         // Calculate how many points were reduced
         deltaPoints = coordCount(oldNextType) - coordCount(newNextType);
      }

      // Eliminate this coordinate and the type.
      int numPoints = deltaPoints + coordCount(type);

      // When the next segment is a close it keeps its type and deltaPoints stays 0, so only this
      // segment's own points are removed.
      removeTypeRange(typeIndex, typeIndex + 1);
      // note: Path the pointCount could be equal to pointIndex in cases
      // where there is an unaccounted close segment at the end, which is
      // ok as long as there are no points to remove.
      removePointRange(pointIndex, pointIndex + numPoints);
   }

   /**
    * Types other than the five segment kinds count as 0 points, the same as close.
    */
   public final int coordCount(int type)
   {
      int numCoords = 0;
      switch (type) {
         case SEG_MOVETO:
            numCoords = 1;
            break;
         case SEG_LINETO:
            numCoords = 1;
            break;
         case SEG_QUADTO:
            numCoords = 2;
            break;
         case SEG_CUBICTO:
            numCoords = 3;
            break;
         case SEG_CLOSE:
            numCoords = 0;
            break;
      }
      return numCoords;
   }

   private void removeTypeRange(int from, int to)
   {
      int remain = this.typeCount - to;
      System.arraycopy(this.types, to, this.types, from, remain);
      int newSize = this.typeCount - (to - from);
      while (this.typeCount != newSize) {
         // Requires from <= to <= typeCount. Freed slots are zeroed while typeCount drops to
         // newSize.
         this.types[--this.typeCount] = 0;
      }
   }

   private void removePointRange(int from, int to)
   {
      int remain = this.pointCount - to;
      System.arraycopy(this.points, to, this.points, from, remain);
      int newSize = this.pointCount - (to - from);
      while (this.pointCount != newSize) {
         // Nulling the freed slots drops the references to removed points.
         this.points[--this.pointCount] = null;
      }
   }

   /**
    * Creates a new object of the same class and with the same contents as this
    * object.
    * 
    * @return a clone of this instance.
    * @see java.lang.Cloneable
    */
   public final synchronized Object clone()
   {
      try {
         Path copy = (Path) super.clone();
         // The arrays are copied, but the Vector2d objects are shared. Mutating a point changes
         // both paths, while replaceCoord or remove on one path leaves the other unchanged.
         copy.types = types.clone();
         copy.points = points.clone();
         return copy;
      }
      catch (CloneNotSupportedException e) {
         // this should never happen, since we are cloneable
         throw new InternalError();
      }
   }

   /**
    * Returns the geometry as a string of points and commands
    */
   public final String toString()
   {
      final StringBuffer sb = new StringBuffer("");
      final PathIterator i = getPathIterator();
      final Vector2d[] c = new Vector2d[3];
      int type;
      while (!i.isDone()) {
         type = i.currentSegment(c);

         switch (type) {
            case SEG_CLOSE:
               sb.append("Z");
               break;
            case SEG_CUBICTO:
               sb.append("C");
               appendPoint(sb, c[0]);
               appendPoint(sb, c[1]);
               appendPoint(sb, c[2]);
               break;
            case SEG_LINETO:
               sb.append("L");
               appendPoint(sb, c[0]);
               break;
            case SEG_MOVETO:
               sb.append("M");
               appendPoint(sb, c[0]);
               break;
            case SEG_QUADTO:
               sb.append("Q");
               appendPoint(sb, c[0]);
               appendPoint(sb, c[1]);
               break;
            default:
               // Any type outside the five segment kinds is treated as a broken path.
               throw new Error();
         }
         i.next();
      }

      if (sb.length() > 0) {
         // trim drops the space appendPoint leaves after the last point. A path ending in Z has no
         // such trailing space.
         return sb.toString().trim();
      }
      else {
         return "";
      }
   }

   private static void appendPoint(StringBuffer sb, Vector2d pt)
   {
      sb.append(pt.x);
      sb.append(" ");
      sb.append(pt.y);
      sb.append(" ");
   }
}
