package esign;

public final class Polygon2
{
   public Polygon2 next;          /* next contour boundary in polygon */

   public PolygonVertex head;               /* first point in the contour */

   public int count;                 /* number of vertices in the contour */
   public int flags;                 /* flags to describe the contour attributes */
   
   /* bounding rectangle of the contour boundary */

   public int minX, minY, maxX, maxY ; 
   
   private Polygon2 (int x, int y)
   {
      head = new PolygonVertex (x, y);
      maxX = x; minX = x; maxY = y; minY = y; count = 1;
   }
   public boolean isInverted() { return ((flags & 0x100) == 0x100); } 
	
   public void delete ()
   {
      PolygonVertex ptr;

      while ((ptr = head.next) != head)
        ptr.unlink ();
   }

   public Polygon2 copy (boolean useTag)
   {
      Polygon2 polygon_ptr = null;
      Polygon2 [] ptr = {null};
      PolygonVertex firstpt = head, currentpt = head;
      
      do 
      {
        addPoint (ptr, currentpt.x, currentpt.y);
        currentpt = currentpt.next;
        polygon_ptr = ptr[0];
      } while (firstpt != currentpt);
        
      /* Copy the field values of root polygon to polygon_ptr */

      polygon_ptr.count = count;
      polygon_ptr.flags = flags;
      polygon_ptr.minX = minX;
      polygon_ptr.maxX = maxX;
      polygon_ptr.minY = minY;
      polygon_ptr.maxY = maxY;

      /* return the contour pointer */
      return (polygon_ptr);
   }

   public static void addPoint (Polygon2 [] ptr, int x, int y)
   {
      /* 
         If there is no current contour, create
         one and link it in, otherwise add to
         existing contour boundaries.
      */

      if (ptr[0] == null)
      {
        ptr[0] = new Polygon2(x, y);
      }
      else
        ptr[0].addVertex (new PolygonVertex(x, y));
   }

   private void addVertex (PolygonVertex vertex)
   {
      /* insert before head, i.e. at the end of the contour */
      vertex.insertAfter (head.prev);
      count++;
      updateBounds (vertex.x, vertex.y);
   }

   private boolean inBounds (int x, int y)
   {
      if (x > minX && y > minY && x < maxX && y < maxY)
        return (true);
      return (false);
   }

   /*

     This algorithm WINDS the polygon w.r.t a point X,Y,
     If the number of times a ray from the test point
     crosses the polygons boundaries is odd then the
     test point is WITHIN the polygon, otherwise the
     test point is OUTSIDE of the polygon (evenly wound).

   */
	
   public boolean contains (int x, int y)
   {
      boolean insection = false;
      PolygonVertex currentpt=head, prevpt;

      if (!inBounds (x, y)) /* point not in polygon in smallest bounding rectangle */
        return (false); 

      do  /* check if the ray crosses the segment */
      {
        prevpt = currentpt.prev;

        if (currentpt.y <= y && y < prevpt.y 
            && ( (long)(prevpt.y - currentpt.y)*(x - currentpt.x) < 
                  (long)(y - currentpt.y)*(prevpt.x - currentpt.x)))
          insection = !insection;
		else if (prevpt.y <= y && y < currentpt.y 
                 && ( (long)(prevpt.y - currentpt.y)*(x - currentpt.x) > 
                       (long)(y - currentpt.y)*(prevpt.x - currentpt.x)))
          insection = !insection;   
  
        currentpt = currentpt.next;
      } while (currentpt != head);

      return (insection);
   }

   private boolean boundsContain (Polygon2 poly)
   {
      if (poly.minX < minX || poly.minY < minY || 
          poly.maxX > maxX || poly.maxY > maxY)
        return (false);
      return (true);
   }
	
   public boolean containsPolygon (Polygon2 poly)
   {
      PolygonVertex curpt; 

      if (!boundsContain (poly)) /* test if smallest bounding rect containment */
        return (false);
      curpt = poly.head;
      do  /* for every vertex determine containment */
      {
        if (!contains (curpt.x, curpt.y))
          return (false);
        curpt = curpt.next; 
      } while (curpt != poly.head);

      return (true);
   }

   private void updateBounds (int x, int y)
   {
      if (minX > x) minX = x;
      if (minY > y) minY = y;
		
      if (maxX < x) maxX = x;
      if (maxY < y) maxY = y;
   }

   public boolean normalize ()
   {
      PolygonVertex prev, current, next;
      long dir1, dir2, area;
      int i, numverts;
      
      minX = head.x; maxX = head.x ;
      minY = head.y; maxY = head.y ;
      prev = head; current = prev.next ;

      /*
        Eliminate COLINEAR vertices
      */

      numverts = count;
      for (i = 0; i < numverts; i++)
      {
        next = current.next;
        dir1 = (long) (current.x - prev.x) * (next.y - current.y);
        dir2 = (long) (current.y - prev.y) * (next.x - current.x);
        if (dir1 != dir2)
        {
          prev = current;
          current = next;
        }
        else
        {
          numverts++;
          if (next == head)
            numverts++;
          count--;
          if (count < 3)
            return (false);
          if (current == head)
            head = prev;
          current.unlink ();
          current =  prev;
          prev = prev.prev;
        }
      }

      /* Calculate the area and update the bounding rectangle */
      current = head;
      prev = current.prev;
      area = 0;
      do 
      {
        area += (long) (prev.x - current.x) * (prev.y + current.y);
        updateBounds (current.x, current.y);
        prev = current;
        current = current.next;
      } while (current != head);

      if (area == 0) /* if area is zero line is colinear */
        return (false);

      /*
        Mark the contour as inverted unless the area is negative
      */

      setFlagBits (0x100, (area < 0) ? 0 : 0x100); 

      return (true);
   }

   public void setFlagBits (int mask, int bits)
   {
      flags = (flags & ~mask) | (bits & mask);
   }

   public void setDirection (int value)
   {
      setFlagBits (3, value);
   }
	
   public int getDirection ()
   {
      return (flags & 3);
   }

   public void invert ()
   {
      PolygonVertex current_ptr, next_ptr;

      current_ptr = head;
      
      do
      {
        next_ptr = current_ptr.next;
        current_ptr.next = current_ptr.prev;
        current_ptr.prev = next_ptr;
        current_ptr = next_ptr;
      } while (next_ptr != head);

      flags ^= 0x100; /* toggle polygon contour direction */
   }   

   /** Adds this contour to the holes of the region if inverted, otherwise to the polygon list. */

   public void release (PolygonRegion [] region, Polygon2 [] polygon_ptr)
   {
      //  If contour is inverted then it is a hole and add to linked Loops of the current polygon region
      
      if (isInverted ())
		PolygonRegion.includeLoop(region, this);
      else 
	  {
		// If its contour not inverted then it belong to linked polygons of the region 
	    this.next = polygon_ptr[0]; // Store current reference
        polygon_ptr[0] = this; // Move back-link
	  }
   }
   
   @Override
   public String toString ()
   {
      String nx;
      if(next == null)
        nx = null;
      else
        nx = next.defaultString();

      return ("Line(" + defaultString() +"): next=" + nx +
		", head=" + head.identityString() + 
		", Count=" + count + 
		", Flags=" +(flags) +
		", x_min=" +(minX)+ 
		", y_min"+(minY)+
		", x_max="+(maxX)+
		", y_max="+(maxY)) ; 
   }
   private String defaultString ()
   {
      return super.toString ();
   }
}
