/*
 * Converts a KeyedNode to and from XML: the category key goes into a key attribute and each linked
 * item key becomes the text of an item child node. On reading, each string goes through
 * internString before it is wrapped in an Identifier.
 */
package esign;

import com.belretra.xml.CachingConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;

/**
 * Writes the keys of the items linked to a category.
 */
public final class CategoryItemsConverter extends CachingConverter implements Converter
{
   public final void marshal(Object source,HierarchicalStreamWriter writer,MarshallingContext context)
   {
      KeyedNode node = (KeyedNode) source;
      // XStream needs attributes written before any child node is started.
      writer.addAttribute("key",node.key.value);
      for (Iterator i = node.children.iterator(); i.hasNext(); )
      {
         writer.startNode("item");
         writer.setValue(((Identifier) i.next()).value);
         writer.endNode();
      }
   }

   public final Object unmarshal(HierarchicalStreamReader reader,UnmarshallingContext context)
   {
      KeyedNode node = new KeyedNode(new Identifier(internString(reader.getAttribute("key"))));
      // Every child node is read as an item, whatever its name.
      while (reader.hasMoreChildren())
      {
         reader.moveDown();
         node.addChild(new Identifier(internString(reader.getValue())));
         reader.moveUp();
      }
      return node;
   }

   public final boolean canConvert(Class clazz)
   {
      return clazz.equals(KeyedNode.class);
   }
}
