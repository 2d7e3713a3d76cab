/*
 * Parses SVG attribute text into geometry. Transform lists become a Vector of AffineTransform2D
 * objects in source order, and point lists become a 2×n coordinate array by way of a Vector of
 * Vector2d. When a document starts, the parser's document is set to a new SvgDocument carrying
 * m_url. Wrong argument counts and unknown names are logged and parsing continues, but a
 * non-numeric argument throws NumberFormatException out of the method.
 */
package esign;

import com.belretra.util.Log;
import com.belretra.xml.Parser;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public final class SvgParser extends Parser
{
  public static Vector parseTransforms(String transformsString)
  {
    if(transformsString == null)
      return null;
    transformsString = transformsString.trim();
    Vector result = new Vector();
    // Splitting on both parentheses makes the tokens alternate between name and arguments.
    // "translate(10,20) scale(2)" yields "translate", "10,20", " scale", "2", hence the trims. A
    // trailing name with no argument token ends the loop; null input returns null and blank input
    // returns an empty Vector.
    StringTokenizer st = new StringTokenizer(transformsString, "()", false);
    do
    {
      if(!st.hasMoreTokens())
        break;
      String transformName = st.nextToken().trim();
      if(!st.hasMoreTokens())
        break;
      String argString = st.nextToken().trim();
      if(transformName.equals("matrix"))
      {
        // Six numbers are taken in SVG order a b c d e f; any other count logs an error and adds
        // nothing.
        StringTokenizer st2 = new StringTokenizer(argString, ", ", false);
        int nargs = st2.countTokens();
        if(nargs == 6)
        {
          double sx = Double.valueOf(st2.nextToken()).doubleValue();
          double shy = Double.valueOf(st2.nextToken()).doubleValue();
          double shx = Double.valueOf(st2.nextToken()).doubleValue();
          double sy = Double.valueOf(st2.nextToken()).doubleValue();
          double tx = Double.valueOf(st2.nextToken()).doubleValue();
          double ty = Double.valueOf(st2.nextToken()).doubleValue();
          AffineTransform2D m = new AffineTransform2D(sx, shy, shx, sy, tx, ty);
          result.addElement(m);
        } else
        {
          Log.error("wrong number of args for matrix transform: matrix(" + argString + ")");
        }
      } else
      if(transformName.equals("translate"))
      {
        StringTokenizer st2 = new StringTokenizer(argString, ", ", false);
        int nargs = st2.countTokens();
        double tx = 0.0D;
        double ty = 0.0D;
        // One argument leaves ty at 0. With no arguments, translate(0,0) is still added; with
        // extra arguments, an error is logged and only the first two are used.
        if(nargs == 1)
        {
          tx = Double.valueOf(st2.nextToken()).doubleValue();
        } else
        if(nargs == 2)
        {
          tx = Double.valueOf(st2.nextToken()).doubleValue();
          ty = Double.valueOf(st2.nextToken()).doubleValue();
        } else
        {
          Log.error("wrong number of args for translate transform: translate(" + argString + ")");
          if(nargs > 2)
          {
            tx = Double.valueOf(st2.nextToken()).doubleValue();
            ty = Double.valueOf(st2.nextToken()).doubleValue();
          }
        }
        AffineTransform2D m = AffineTransform2D.getTranslateInstance(tx, ty);
        result.addElement(m);
      } else
      if(transformName.equals("scale"))
      {
        StringTokenizer st2 = new StringTokenizer(argString, ", ", false);
        int nargs = st2.countTokens();
        double sx = 0.0D;
        double sy = 0.0D;
        // A single factor scales both axes, e.g. scale(2) gives 2 by 2. With no arguments both
        // factors stay 0; beyond two, only the first two are used after logging.
        if(nargs == 1)
        {
          sx = Double.valueOf(st2.nextToken()).doubleValue();
          sy = sx;
        } else
        if(nargs == 2)
        {
          sx = Double.valueOf(st2.nextToken()).doubleValue();
          sy = Double.valueOf(st2.nextToken()).doubleValue();
        } else
        {
          Log.error("wrong number of args for scale transform: scale(" + argString + ")");
          if(nargs > 2)
          {
            sx = Double.valueOf(st2.nextToken()).doubleValue();
            sy = Double.valueOf(st2.nextToken()).doubleValue();
          }
        }
        AffineTransform2D m = AffineTransform2D.getScaleInstance(sx, sy);
        result.addElement(m);
      } else
      if(transformName.equals("rotate"))
      {
        StringTokenizer st2 = new StringTokenizer(argString, ", ", false);
        int nargs = st2.countTokens();
        double theta = 0.0D;
        double cx = 0.0D;
        double cy = 0.0D;
        // Angles arrive in degrees and are converted to radians, e.g. 90 becomes about 1.5708. The
        // centre defaults to the origin; two arguments keep only the angle, and more than three
        // keep the first three.
        if(nargs == 1)
        {
          theta = (Double.valueOf(st2.nextToken()).doubleValue() * 3.1415926535897931D) / 180D;
        } else
        if(nargs == 3)
        {
          theta = (Double.valueOf(st2.nextToken()).doubleValue() * 3.1415926535897931D) / 180D;
          cx = Double.valueOf(st2.nextToken()).doubleValue();
          cy = Double.valueOf(st2.nextToken()).doubleValue();
        } else
        {
          Log.error("wrong number of args for rotate transform: rotate(" + argString + ")");
          if(nargs == 2)
          {
            theta = (Double.valueOf(st2.nextToken()).doubleValue() * 3.1415926535897931D) / 180D;
          } else
          if(nargs > 3)
          {
            theta = (Double.valueOf(st2.nextToken()).doubleValue() * 3.1415926535897931D) / 180D;
            cx = Double.valueOf(st2.nextToken()).doubleValue();
            cy = Double.valueOf(st2.nextToken()).doubleValue();
          }
        }
        AffineTransform2D m = AffineTransform2D.getRotateInstance(theta, cx, cy);
        result.addElement(m);
      } else
      if(transformName.equals("skewX"))
      {
        // The whole argument text is parsed as one number and passed unconverted to
        // getSkewInstance, so a list such as "10,5" throws NumberFormatException.
        double skewx = Double.valueOf(argString).doubleValue();
        AffineTransform2D m = AffineTransform2D.getSkewInstance(skewx, 0.0D);
        result.addElement(m);
      } else
      if(transformName.equals("skewY"))
      {
        double skewy = Double.valueOf(argString).doubleValue();
        AffineTransform2D m = AffineTransform2D.getSkewInstance(0.0D, skewy);
        result.addElement(m);
      } else
      {
        Log.error("Invavid transform: " + transformName + "(" + argString + ")");
      }
    } while(true);
    return result;
  }

  private static Vector constructPointListV(String points)
  {
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer(points, " ,", false);
    do
    {
      if(!st.hasMoreTokens())
        break;
      // Coordinates are read in pairs. An odd trailing value makes the second nextToken throw,
      // which ends the loop and drops that value, e.g. "1,2 3,4 5" gives two points.
      try
      {
        double x = Double.valueOf(st.nextToken()).doubleValue();
        double y = Double.valueOf(st.nextToken()).doubleValue();
        v.addElement(new Vector2d(x, y));
      }
      catch(NoSuchElementException e)
      {
        break;
      }
    } while(true);
    return v;
  }

  public static double[][] parsePoints(String points)
  {
    // Row 0 holds x values and row 1 holds y values; for "1,2 3,4" the result is {{1,3},{2,4}}.
    // With no complete point, null is returned rather than an empty array.
    double coords[][] = (double[][])null;
    Vector ptsV = constructPointListV(points);
    int npts = ptsV.size();
    if(npts > 0)
    {
      coords = new double[2][npts];
      for(int i = 0; i < npts; i++)
      {
        Vector2d p = (Vector2d)ptsV.elementAt(i);
        coords[0][i] = p.x;
        coords[1][i] = p.y;
      }

    }
    return coords;
  }

  public final void startDocument()
  {
    SvgDocument solutionBuilder = new SvgDocument();
    solutionBuilder.url = m_url;
    document = solutionBuilder;
  }

  public SvgParser()
  {
  }
}
