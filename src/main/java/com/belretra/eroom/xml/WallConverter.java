/*
 * Writes a Wall as XML child nodes and rebuilds one from them, acting as an XStream converter for
 * the Wall class alone. marshal lets the superclass write the shared room-object nodes first. It
 * then writes neighbour ids, both end points, height, depth, the fixed flag, front texture and
 * colour, and a nested component list only when that list is non-empty. unmarshal creates a fresh
 * Wall, gives it representations, and hands each child node by name to unmarshalField, which sets
 * the matching property and sends unknown names to RoomObjectConverter.readObjectField. Because
 * dispatch is by name, child nodes may arrive in any order, and missing nodes leave the new Wall's
 * defaults.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.Wall;
import com.belretra.eroom.WallComponent;
import com.belretra.util.Log;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import esign.PointCodec;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

/**
 * Converts Walls to XML.
 */
public class WallConverter extends RoomObjectConverter
{
    /* Overrides Converter. */
    public boolean canConvert(Class inClass)
    {
        // Uses equals rather than isAssignableFrom, so a subclass of Wall is not handled by this
        // converter.
        return inClass.equals(Wall.class);
    }

    /* Overrides Converter. */
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        // Shared room-object nodes are written before the wall-specific ones; unmarshalField
        // passes those names back through readObjectField.
        super.marshal(source, writer, context);
        Wall     wall;

        wall = (Wall)source;
        {
            // -1 marks a missing neighbour; on reading it goes to setNeighbourId unchanged,
            // because nothing filters it out.
            int leftId = -1;
            {
                // Index 0 is the left neighbour, matching setNeighbourId(0, ...) in
                // unmarshalField; only the id is written, so the neighbour wall is not nested
                // here.
                Wall neighbor = wall.getNeighbour(0);
                if (neighbor != null)
                {
                    leftId = neighbor.getID();
                }
            }

            writer.startNode("left-wall");
            writer.setValue(Integer.toString(leftId));
            writer.endNode();
        }

        {
            int rightId = -1;
            {
                // Index 1 is the right neighbour, matching setNeighbourId(1, ...) when reading.
                Wall neighbor = wall.getNeighbour(1);
                if (neighbor != null)
                {
                    rightId = neighbor.getID();
                }
            }

            writer.startNode("right-wall");
            writer.setValue(Integer.toString(rightId));
            writer.endNode();
        }

        writer.startNode("p1");
        // PointCodec.format here and PointCodec.parse in unmarshalField must stay symmetric for
        // the point to round-trip.
        writer.setValue(PointCodec.format(wall.getPoint(0)));
        writer.endNode();

        writer.startNode("p2");
        writer.setValue(PointCodec.format(wall.getPoint(1)));
        writer.endNode();

        writer.startNode("height");
        // Double.toString output is read back by Double.parseDouble, so the exact double value
        // round-trips.
        writer.setValue(Double.toString(wall.getHeightInternal()));
        writer.endNode();

        writer.startNode("depth");
        writer.setValue(Double.toString(wall.getDepthInternal()));
        writer.endNode();

        writer.startNode("fixed");
        writer.setValue(Boolean.toString(wall.getFixed()));
        writer.endNode();

        writer.startNode("texture");
        // The path is stored as text; on reading it is applied only if a file exists at that path.
        writer.setValue(wall.getFrontTexture());
        writer.endNode();

        writer.startNode("color");
        // getRGB packs alpha and RGB into one int, e.g. opaque red gives -65536 (0xFFFF0000);
        // reading uses new Color(int), which ignores the alpha bits and always yields an opaque
        // colour.
        writer.setValue(Integer.toString(wall.getFrontColor().getRGB()));
        writer.endNode();

        // Only write wall components when there are any.
        if (wall.getWallComponents().size() > 0)
        {
            writer.startNode("wall-components");
            {
                // The list goes to whatever converter XStream has registered for its class, and
                // each element is written by the converter for that element's class.
                context.convertAnother(wall.getWallComponents());
            }

            writer.endNode();
        }
    }

    /* Overrides Converter. */
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        // Starts from default values, so any field whose node is absent keeps its default.
        Wall    wall = new Wall();

        // Runs before the child loop, so every setter called from unmarshalField acts on a Wall
        // that already has its representations.
        RepresentationFactory.getInstance().createRepresentations(wall);

        // moveDown and moveUp must stay paired so the reader returns to the wall node before the
        // next hasMoreChildren check.
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            // The boolean result is ignored, so a false return for an unknown name does not stop
            // reading.
            unmarshalField(wall, reader.getNodeName(), reader, context);
            reader.moveUp();
        }

        return wall;
    }

    /**
     * Parses one field of Wall.
     *
     * @param  target         the Wall that is parsed.
     * @param  name           the name of the field that is parsed.
     * @param  reader         the reader which contains hierarchical stream information about the target.
     * @param  context        the unmarshalling context used for nested objects.
     * @return <CODE>true</CODE> if the unmarshalling succeeded, otherwise <CODE>false</CODE>.
     */
    public final boolean unmarshalField(Wall target, String name, HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        // Stays true for every wall-specific name; only the fallback branch can set it to false.
        boolean retval = true;

        if (name.equals("left-wall"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                // Integer.parseInt throws NumberFormatException on non-numeric text, and that
                // exception propagates out of unmarshal.
                target.setNeighbourId(0, Integer.parseInt(value));
            }
        }
        else if (name.equals("right-wall"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                target.setNeighbourId(1, Integer.parseInt(value));
            }
        }
        else if (name.equals("p1"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                target.setPoint(0, PointCodec.parse(value));
            }
        }
        else if (name.equals("p2"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                target.setPoint(1, PointCodec.parse(value));
            }
        }
        else if (name.equals("height"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                target.setHeightInternal(Double.parseDouble(value));
            }
        }
        else if (name.equals("depth"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                target.setDepthInternal(Double.parseDouble(value));
            }
        }
        else if (name.equals("fixed"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                // new Boolean(String) is true only for "true", ignoring case; any other text, e.g.
                // "yes", sets the flag to false.
                target.setFixedInternal(new Boolean(value).booleanValue());
            }
        }
        else if (name.equals("texture"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                // before using the texture, check whether the texture file actually exists
                File textureFile = new File(value);
                // A relative path is resolved against the working directory; when no file exists,
                // the wall keeps its default texture and loading continues.
                if (textureFile.exists())
                {
                    target.setFrontTexture(value);
                }
                else
                {
                    Log.log("Wall: texture file " + textureFile + " cannot be opened, ignoring.");
                }
            }
        }
        else if (name.equals("color"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                // Example: "-16711936" is 0xFF00FF00, which new Color turns into opaque green (0,
                // 255, 0).
                int rgb = Integer.parseInt(value);
                target.setFrontColor(new Color(rgb));
            }
        }
        else if (name.equals("wall-components"))
        {
            // Reads the nested list node back as a Vector, with each element built by its own
            // converter.
            Vector componentVector = (Vector)context.convertAnother(target, Vector.class);
            for (int i = 0; i < componentVector.size(); i++)
            {
                WallComponent component = (WallComponent)componentVector.get(i);
                // Each component is re-added at the x of its own front shape, so its horizontal
                // placement comes from the component's stored data.
                target.add(component, component.getFrontShape().x);
            }
        }
        else
        {
            // Names not handled above are treated as shared room-object fields, and that result
            // becomes this method's return value.
            retval = RoomObjectConverter.readObjectField(target, name, reader);
        }

        return retval;
    }
}
