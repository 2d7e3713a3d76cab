/*
 * Figure whose geometry is a java.awt Shape: it fills and outlines the shape, hit-tests against it
 * and its children, and caches integer bounds derived from it. Polygons convert to and from the
 * shape. An optional decoration is drawn at the end of the outline, oriented by its last segment.
 */
package esign;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.List;

/**
 * Visual-custom-Element for handled shapes.
 */
public class ShapeElement extends Widget
{
 /**
  * Starts as an empty CoordinatePath. Replace it through setShape so the bounds cache and property
  * listeners stay in step.
  */
 public Shape        shape = new CoordinatePath();
 private FigureDecoration decoration;

 public ShapeElement()
 {
  new ShapeDefaults();
  boundsCache = null;
 }

 /**
  * @see Figure#hitTest(int, int)
  */
 @Override
 public final boolean hitTest( int x, int y )
 {
  // The bounds check rejects points cheaply first, so children lying outside these bounds are
  // never hit.
  if( !getBounds().contains( x, y ) )
  {
   return false;
  }
  if( shape.contains( x, y ) )
  {
   return true;
  }
  List children = this.children;
  for( int i = 0; i < children.size(); i++ )
  {
   if( ((Figure)children.get( i )).hitTest( x, y ) )
   {
    return true;
   }
  }
  return false;
 }

 /**
  * @see Widget#getBounds()
  */
 @Override
 public final IntRect getBounds()
 {
  // Kept until setShape or refreshBounds clears it; changing the shape in place without
  // refreshBounds leaves stale bounds.
  if( boundsCache == null )
  {
   Rectangle b = shape.getBounds();
   // Shape bounds of (10, 20, 30, 40) become (10, 20, 31, 41), one extra pixel in width and
   // height.
   boundsCache = new IntRect( b.x, b.y, b.width + 1, b.height + 1 );
  }
  return boundsCache;
 }

 @Override
 public final void drawFront( Graphics2 g )
 {
  g.fill( shape );
 }

 @Override
 public void drawOutline( Graphics2 g )
 {
  g.draw( shape );
  Element2 points;
  // A decoration needs at least two points; it receives the last point and the one before it.
  if( decoration != null && (points = getPolygon()).size > 1 )
  {
   decoration.paint( g, points.pointAt( points.size - 1 ), points.pointAt( points.size - 2 ) );
  }
 }

 /** Draws the decoration at the end of the outline. */
 @Override
 public final void addDecoration( FigureDecoration decoration )
 {
  this.decoration = decoration;
  repaint();
 }

 /**
  * Moving leaves the shape untouched here.
  */
 @Override
 public final void onMove( int dx, int dy )
 {
 }

 /** Computes the bounds from the shape again and repaints. */
 public final void refreshBounds()
 {
  boundsCache = null;
  repaint();
 }

 public void setShape( Shape s )
 {
  // Invalidating before the swap marks the old area for repaint.
  invalidateArea();
  shape = s;
  boundsCache = null;
  firePropertyChange( "shape", null, shape );
  repaint();
 }

 /**
  * @return Returns the polygon.
  */
 public final Element2 getPolygon()
 {
  return toPolygon( shape );
 }

 /**
  * @param polygon The polygon to set.
  */
 public void setPolygon( Element2 polygon )
 {
  setShape( toShape( polygon ) );
 }

 /**
  * Flattens the shape and returns its first sub-path as polygon.
  */
 public static Element2 toPolygon( Shape shape )
 {
  Element2 pc = null;
  // Flattening with a tolerance of 5.0 replaces curves by straight segments.
  PathIterator i = shape.getPathIterator( null, 5.0 );
  double[][] bs;
  double[] b;
  // Only the first polyline is read, so later sub-paths are dropped.
  int nPoly = 1;
  bs = BoundsCodec.toPolylines( i );
  for( int i0 = 0; i0 < nPoly; i0++ )
  {
   b = bs[i0];
   int npoints = b.length / 2;
   pc = new Element2( npoints );
   for( int i1 = 0; i1 < b.length; )
   {
    // Values come in x, y pairs and are truncated to int, so a 6-value polyline gives 3 points.
    pc.addPoint( (int)b[i1++], (int)b[i1++] );
   }
  }
  return pc;
 }

 public static Shape toShape( Element2 polygon )
 {
  GeneralPath p = new GeneralPath();
  // An empty polygon yields an empty path. Otherwise the path is closed, joining the last point
  // back to the first.
  if( polygon.size > 0 )
  {
   Position p0 = new Position();
   polygon.getPoint( p0, 0 );
   p.moveTo( p0.x, p0.y );
   for( int i = 1; i < polygon.size; i++ )
   {
    polygon.getPoint( p0, i );
    p.lineTo( p0.x, p0.y );
   }
   p.closePath();
  }
  return p;
 }

}
