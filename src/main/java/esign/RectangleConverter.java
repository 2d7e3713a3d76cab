/*
 * Writes a java.awt.Rectangle as the integer attributes x, y, width and height, and builds a new
 * Rectangle from those four attributes when reading. No child nodes are written or read.
 */
package esign;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Rectangle;

/**
 * Writes a rectangle as the attributes x, y, width and height.
 */
public final class RectangleConverter implements Converter
{
   public final boolean canConvert(Class type)
   {
      // The class must be exactly Rectangle: equals rejects subclasses.
      return type.equals(Rectangle.class);
   }

   public final void marshal(Object source,HierarchicalStreamWriter writer,MarshallingContext context)
   {
      Rectangle r = (Rectangle) source;
      writer.addAttribute("x",Integer.toString(r.x));
      writer.addAttribute("y",Integer.toString(r.y));
      writer.addAttribute("width",Integer.toString(r.width));
      writer.addAttribute("height",Integer.toString(r.height));
   }

   public final Object unmarshal(HierarchicalStreamReader reader,UnmarshallingContext context)
   {
      // A missing attribute reaches Integer.parseInt(null), which throws NumberFormatException,
      // and so does a non-integer value.
      return new Rectangle(Integer.parseInt(reader.getAttribute("x")),Integer.parseInt(reader.getAttribute("y")),
         Integer.parseInt(reader.getAttribute("width")),Integer.parseInt(reader.getAttribute("height")));
   }
}
