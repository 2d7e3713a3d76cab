/*
 * Writes a Window as XML and rebuilds it, adding four appearance properties (window and frame
 * texture, window and frame colour) on top of the component nodes handled by
 * WallComponentConverter. marshal lets the superclass write the shared nodes, then writes each of
 * the four only when it is non-null. unmarshal creates a Window with representations and
 * dispatches each child node by name to unmarshalField. There, textures are kept only when their
 * file exists, colours are parsed from packed RGB ints, and any other name goes to
 * readComponentField.
 */
package com.belretra.eroom.xml;

import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.Window;
import com.belretra.util.Log;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Color;
import java.io.File;

/**
 * Converts Windows to XML.
 */
public class WindowConverter extends WallComponentConverter
{
    /* Overrides Converter. */
    public boolean canConvert(Class inClass)
    {
        // Exact class match, so a subclass of Window is not handled here.
        return inClass.equals(Window.class);
    }

    /* Overrides Converter. */
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        // Shared wall-component nodes come first, followed by the window-specific ones.
        super.marshal(source, writer, context);

        Window window = (Window)source;
        // A null property produces no node, so on reading its setter is never called and the
        // Window keeps the default from new Window().
        if (window.getWindowTexture() != null)
        {
            writer.startNode("window-texture");
            writer.setValue(window.getWindowTexture());
            writer.endNode();
        }

        if (window.getWindowColor() != null)
        {
            writer.startNode("window-color");
            // Same packed int as the wall colour; alpha is written but is dropped when new
            // Color(int) reads it back.
            writer.setValue(Integer.toString(window.getWindowColor().getRGB()));
            writer.endNode();
        }

        if (window.getFrameTexture() != null)
        {
            writer.startNode("frame-texture");
            writer.setValue(window.getFrameTexture());
            writer.endNode();
        }

        if (window.getFrameColor() != null)
        {
            writer.startNode("frame-color");
            writer.setValue(Integer.toString(window.getFrameColor().getRGB()));
            writer.endNode();
        }
    }

    /* Overrides Converter. */
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        // Starts from defaults, which any absent or skipped node leaves in place.
        Window window = new Window();

        // Runs before the child loop, so setters in unmarshalField act on a Window that already
        // has its representations.
        RepresentationFactory.getInstance().createRepresentations(window);

        // moveDown and moveUp stay paired so each child is visited once and the reader ends back
        // on the window node.
        while (reader.hasMoreChildren())
        {
            reader.moveDown();
            // The result is ignored, so an unrecognised name does not stop the remaining children
            // from being read.
            unmarshalField(window, reader.getNodeName(), reader, context);
            reader.moveUp();
        }

        return window;
    }

    /**
     * Parses one field of Window.
     *
     * @param  target         the Window that is parsed.
     * @param  name           the name of the field that is parsed.
     * @param  reader         the reader which contains hierarchical stream information about the target.
     * @param  context        the unmarshalling context used for nested objects.
     * @return <CODE>true</CODE> if the unmarshalling succeeded, otherwise <CODE>false</CODE>.
     */
    public final boolean unmarshalField(Window target, String name, HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        // Only the fallback branch can change this from true.
        boolean retval = true;

        if (name.equals("window-texture"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                // before using the texture, check whether the texture file actually exists
                File textureFile = new File(value);
                // A relative path is resolved against the working directory; when no file exists,
                // only a log line is written and the default texture stays.
                if (textureFile.exists())
                {
                    target.setWindowTexture(value);
                }
                else
                {
                    Log.log("Window: windowTexture file " + textureFile + " cannot be opened, ignoring.");
                }
            }
        }
        else if (name.equals("window-color"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                int rgb = Integer.parseInt(value);
                // Example: "-256" is 0xFFFFFF00, giving opaque yellow (255, 255, 0); non-numeric
                // text throws NumberFormatException out of unmarshal.
                target.setWindowColor(new Color(rgb));
            }
        }
        else if (name.equals("frame-texture"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                // before using the texture, check whether the texture file actually exists
                File textureFile = new File(value);
                // Same existence check as the window texture, applied separately, so one texture
                // can load while the other is skipped.
                if (textureFile.exists())
                {
                    target.setFrameTexture(value);
                }
                else
                {
                    Log.log("Window: frameTexture file " + textureFile + " cannot be opened, ignoring.");
                }
            }
        }
        else if (name.equals("frame-color"))
        {
            String value = reader.getValue();
            if (value != null)
            {
                int rgb = Integer.parseInt(value);
                // Parsed the same way as window-color, e.g. "-16777216" gives opaque black.
                target.setFrameColor(new Color(rgb));
            }
        }
        else
        {
            // Remaining names are passed to the wall-component reader together with the context,
            // and its result is returned.
            retval = super.readComponentField(target, name, reader, context);
        }

        return retval;
    }
}
