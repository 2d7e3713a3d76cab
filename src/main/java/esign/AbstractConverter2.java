/*
 * Turns a shape's id, bounds and flags into XML attributes, and for polylines also its points and
 * outline path, then reads the same attributes back; child nodes go to the inherited readChildren.
 * Reading expects the formats that writing produces, such as bounds as "x,y,width,height".
 */
package esign;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base of the XStream converters of the shape model: writes the attributes of a shape
 * (id, bounds, flags, points and outline) and reads them back.
 */
public abstract class AbstractConverter2 extends ChildrenConverter
{
	public AbstractConverter2(Mapper mapper)
	{
		super(mapper);
	}

	public final void writeAttributes(DiagramShape shape, HierarchicalStreamWriter writer)
	{
		if (shape.id != null) writer.addAttribute("id", shape.id);
		Position p = shape.getPosition();
		Dimension2 d = shape.getSize();
		// Position (10,20) with size 30x40 gives "10,20,30,40", which readAttributes splits in
		// this same order.
		writer.addAttribute("bounds", p.x + "," + p.y + "," + d.width + "," + d.height);
		writer.addAttribute("opaque", String.valueOf(shape.opaque));
		writer.addAttribute("refSegment", String.valueOf(shape.referenceSegment));
		writer.addAttribute("autoAlign", String.valueOf(shape.automaticAlignment));
		if (shape instanceof PolylineModel)
		{
			PolylineModel model = (PolylineModel)shape;
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < model.points.size; i++)
			{
				Position pt = model.points.pointAt(i);
				// A space goes before every pair except the first, so points (1,2) and (3,4) give
				// "1,2 3,4".
				buf.append(i > 0 ? " " : "").append(pt.x).append(',').append(pt.y);
			}
			writer.addAttribute("points", buf.toString());
			if (model.shape != null) writer.addAttribute("shape", BoundsCodec.formatPath(model.shape));
		}
	}

	public final void readAttributes(DiagramShape shape, HierarchicalStreamReader reader)
	{
		// A missing id sets id to null, while each other attribute leaves the shape's current
		// value when it is absent.
		shape.id = reader.getAttribute("id");
		String s = reader.getAttribute("bounds");
		if (s != null)
		{
			StringTokenizer st = new StringTokenizer(s, ",");
			// Exactly four comma-separated integers are expected; with fewer, nextToken throws
			// NoSuchElementException.
			shape.setPosition(new Position(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken())));
			shape.setSize(new Dimension2(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken())));
		}
		if ((s = reader.getAttribute("opaque")) != null) shape.opaque = Boolean.parseBoolean(s);
		if ((s = reader.getAttribute("refSegment")) != null) shape.referenceSegment = Integer.parseInt(s);
		if ((s = reader.getAttribute("autoAlign")) != null) shape.automaticAlignment = Boolean.parseBoolean(s);
		if (shape instanceof PolylineModel)
		{
			PolylineModel model = (PolylineModel)shape;
			if ((s = reader.getAttribute("points")) != null)
			{
				model.points = new PointList();
				// Splitting on both comma and space turns "1,2 3,4" into the tokens 1, 2, 3, 4,
				// which are read as x, y pairs.
				StringTokenizer st = new StringTokenizer(s, ", ");
				while (st.hasMoreTokens())
					model.points.addPoint(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
			}
			if ((s = reader.getAttribute("shape")) != null) model.shape = parsePath(s);
		}
	}

	/** Reads a child node of a shape: its sub shapes. */
	public final void readChild(DiagramShape shape, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		readChildren(shape, nodeName, reader, context);
	}

	/** Parses the polygon loops of a path written by BoundsCodec.formatPath. */
	private static java.awt.Shape parsePath(String s)
	{
		List loops = new ArrayList();
		List loop = null;
		// Delimiters are returned as tokens: spaces are skipped, each M opens a new loop, L and Z
		// are dropped, and every other token is a coordinate of the current loop.
		StringTokenizer st = new StringTokenizer(s, "MLZ ", true);
		while (st.hasMoreTokens())
		{
			String t = st.nextToken();
			if (t.equals(" ")) continue;
			if (t.equals("M")) loops.add(loop = new ArrayList());
			else if (!t.equals("L") && !t.equals("Z")) loop.add(Double.valueOf(t));
		}
		// Each loop becomes one row of flat coordinates, so "M 0 0 L 1 0 Z" gives {{0, 0, 1, 0}}
		// for BoundsCodec.toShape.
		double[][] result = new double[loops.size()][];
		for (int i = 0; i < result.length; i++)
		{
			loop = (List)loops.get(i);
			result[i] = new double[loop.size()];
			for (int j = 0; j < result[i].length; j++)
				result[i][j] = ((Double)loop.get(j)).doubleValue();
		}
		return BoundsCodec.toShape(result);
	}
}
