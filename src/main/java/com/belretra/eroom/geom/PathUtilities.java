package com.belretra.eroom.geom;

import esign.PolygonRegion;
import esign.Polygon2;
import esign.Vector2d;
import esign.PolygonVertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class PathUtilities
{
	/**
	 * Creates an array of paths from given area.
	 *
	 * @param area the area that is exported to a path array.
	 * @return Array of paths, a geometrical representation of given area.
	*/
	public static Path[] fromArea(PolygonRegion area)
	{
		// Regions form a ring back to area, loops end at null, vertices ring back to head; each
		// region becomes one Path with one closed subpath per loop.
		PolygonRegion current = area;
		ArrayList paths = new ArrayList();
		do
		{
			Polygon2 loop = current.loops;
			Path path = new Path();
			do
			{
				boolean moveTo = true;
				PolygonVertex v = loop.head;
				do
				{
					Vector2d p = new Vector2d(PolygonRegion.fromFixed(v.x), PolygonRegion.fromFixed(v.y));
					if (moveTo)
					{
						path.moveTo(p);
						moveTo = false;
					} else
					{
						path.lineTo(p);
					}
				} while( (v = v.next) != loop.head);
				path.closePath();
			} while( (loop = loop.next) != null);
			paths.add(path);
		} while( (current = current.next) != area);
		return (Path[])paths.toArray(new Path[paths.size()]);
	}

	/**
	 * Creates a flat area object from given path.
	 *
	 * @param path the path to transform into a flat volume.
	 * @return The flat volume, the flat volume defined by the area enclosed by the path.
	*/
	public static PolygonRegion toArea(Path path)
	{
		return toArea(path, null);
	}

	/**
	 * Creates a flat volume from given path.
	 *
	 * @param path          the path to transform into a flat volume.
	 * @param removedVertex vector of removed vertex indices.
	 * @return The flat volume, the solid defined by the volume enclosed by the path.
	*/
	public static PolygonRegion toArea(Path path, Vector removedVertex)
	{
		PathIterator pi = path.getPathIterator();
		Vector2d[] coords = new Vector2d[3];

		PolygonRegion[] vRetArea = new PolygonRegion[1];
		Polygon2[] loop = new Polygon2[1];
		loop[0] = null;

		byte state = 0;
		int edge = 0, inserted = 0;
		PathIterator paint = pi;
		while (!pi.isDone())
		{
			switch (pi.currentSegment(coords))
			{
				case 0: // moveTo
					if (loop[0] != null)
					{
						throw new IllegalStateException("Path is already open");
					}
					Polygon2.addPoint(loop,
						PolygonRegion.toFixed(coords[0].x),
						PolygonRegion.toFixed(coords[0].y));
					inserted = 1;
					// Copy of the iterator at this moveTo, so the close case can replay this
					// subpath's points against the normalized loop.
					paint = (PathIterator)pi.clone();
					break;
				case 1: // lineTo
					if (loop[0] == null)
					{
						throw new IllegalStateException("Missing moveTo");
					}
					Polygon2.addPoint(loop,
						PolygonRegion.toFixed(coords[0].x),
						PolygonRegion.toFixed(coords[0].y));
					++inserted;
					break;
				case 2: // quadTo
					throw new IllegalStateException("quadTo is not supported");
				case 3: // cubicTo
					throw new IllegalStateException("cubeTo is not supported");
				case 4: // close
					if (loop[0] == null)
					{
						throw new IllegalStateException("Missing moveTo");
					}
					boolean inc = false;
					if (loop[0].normalize())
					{
						if (removedVertex != null)
						{
							PolygonVertex last = loop[0].head;
							paint.currentSegment(coords);
							if (last.x != PolygonRegion.toFixed(coords[0].x)
							|| last.y != PolygonRegion.toFixed(coords[0].y))
							{
								loop[0].head = last.prev;
							}
							last = loop[0].head;
							for (int i = 0; i < inserted; ++i, paint.next(), paint.currentSegment(coords))
							{
								if (last.x == PolygonRegion.toFixed(coords[0].x)
								&& last.y == PolygonRegion.toFixed(coords[0].y))
								{
									if (loop[0].head != last.prev)
									{
										last = last.prev;
									}
								} else
								{
									// Indices are global: edge counts every vertex inserted by
									// earlier subpaths, including rejected ones, so index 0 of the
									// second subpath follows the last index of the first.
									removedVertex.addElement(new Integer(edge + i));
								}
							}
						}
						// The first loop that survives normalize() is left inverted; every later
						// loop is left non-inverted, so their order in the path decides
						// orientation.
						if (state == 0)
						{
							state = 1;
							if (!loop[0].isInverted())
							{
								loop[0].invert();
							}
						} else if (loop[0].isInverted())
						{
							loop[0].invert();
						}
						inc = PolygonRegion.includeLoop(vRetArea, loop[0]);
					}
					if ((!inc) && removedVertex != null)
					{
						// A loop that was not included reports all its vertices as removed;
						// remove-then-add keeps each index once, at the end.
						for (int i = 0; i < inserted; ++i)
						{
							Integer index = new Integer(edge + i);
							removedVertex.remove(index);
							removedVertex.addElement(index);
							paint.next();
						}
					}

					// Resetting allows the next moveTo; a subpath never closed is dropped, and
					// with no included loop the result is null.
					loop[0] = null;
					edge += inserted;

					break;
				default:
					throw new Error();
			}
			pi.next();
		}
		return vRetArea[0];
	}

	public static Vector getPoints(Path path)
	{
		Vector ret = new Vector();
		getPoints(path, ret);
		return ret;
	}

	/**
	 * Clears buf, then keeps only each segment's end point; control points and close add nothing.
	 */
	public static void getPoints(Path path, Vector buf)
	{
		buf.clear();
		buf.ensureCapacity(path.getEdgeCount());
		PathIterator pi = path.getPathIterator();
		Vector2d[] coords = new Vector2d[3];

		while (!pi.isDone())
		{
			switch (pi.currentSegment(coords))
			{
				case 4: // close
					break;
				case 1: // lineTo
				case 0: // moveTo
					buf.add(coords[0]);
					break;
				case 3: // cubicTo
					buf.add(coords[2]);
					break;
				case 2: // quadTo
					buf.add(coords[1]);
					break;
				default:
					throw new Error();
			}
			pi.next();
		}
	}

	public static int[] findCoincidentEdges(Path from, Path to)
	{
		int[] ret = new int[from.getEdgeCount()];

		PathIterator pi = from.getPathIterator();
		Vector2d[] coords = new Vector2d[3];
		Vector2d last = null;
		Vector2d start = null;
		int edge = -1;
		while (!pi.isDone())
		{
			int type = pi.currentSegment(coords);
			if (type != 0)
			{
				++edge;
			}
			// a close segment is treated as a line back to the start
			if (type == 4)
			{
				Arrays.fill(coords, null);
				coords[0] = start;
				type = 1;
			}
			if (edge != -1 && last != null)
			{
				ret[edge] = findEdges(to, last, type, coords);
			}
			switch (type)
			{
				case 4: // close
					last = null;
					break;
				case 0: // moveTo
					// Falls through so a moveTo also sets last.
					start = coords[0];
				case 1: // lineTo
					last = coords[0];
					break;
				case 3: // cubicTo
					last = coords[2];
					break;
				case 2: // quadTo
					last = coords[1];
					break;
				default:
					throw new Error();
			}
			// Clearing stops control points of a longer segment from lingering in coords, which
			// would break the Arrays.equals match in findEdges.
			Arrays.fill(coords, null);
			pi.next();
		}
		return ret;
	}

	/**
	 * Returns the first edge of from with the same type, start point and coordinates, counted as
	 * in findCoincidentEdges, or -1; a reversed edge does not match.
	 */
	public static int findEdges(Path from, Vector2d vBegin, int bg, Vector2d[] vSrc)
	{
		PathIterator pi = from.getPathIterator();
		Vector2d[] coords = new Vector2d[3];


		Vector2d last = null;
		Vector2d start = null;
		int edge = -1;
		while (!pi.isDone())
		{
			int type = pi.currentSegment(coords);
			if (type != 0)
			{
				++edge;
			}
			// a close segment is treated as a line back to the start
			if (type == 4)
			{
				Arrays.fill(coords, null);
				coords[0] = start;
				type = 1;
			}
			if (type == bg
			&& last != null
			&& last.equals(vBegin)
			&& Arrays.equals(coords, vSrc))
			{
				return edge;
			}
			switch (type)
			{
				case 4: // close
					last = null;
					break;
				case 0: // moveTo
					start = coords[0];
				case 1: // lineTo
					last = coords[0];
					break;
				case 3: // cubicTo
					last = coords[2];
					break;
				case 2: // quadTo
					last = coords[1];
					break;
				default:
					throw new Error();
			}
			Arrays.fill(coords, null);
			pi.next();
		}
		return -1;
	}
}
